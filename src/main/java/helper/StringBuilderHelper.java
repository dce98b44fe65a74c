package helper;

import eldelor.jce.provider.pkcs.PKCS7Exception;
import eldelor.jce.util.JCEUtil;

/**
 * Small builders shared by the toolkit's PKCS#7 and certificate classes.
 */
public final class StringBuilderHelper {

	private StringBuilderHelper() {
	}

	/** Records the error code, then gives the exception for the caller to throw. */
	public static PKCS7Exception newException(String code, String msg) {
		JCEUtil.setErrorcode(code);
		return new PKCS7Exception(msg);
	}

	public static StringBuilder newBuilder(String start) {
		return new StringBuilder(start);
	}

	public static StringBuffer newBuffer(String start) {
		return new StringBuffer(start);
	}
}
