package support;

import eldelor.jce.provider.pkcs.PKCS7Exception;
import eldelor.jce.util.JCEUtil;

/**
 * Small builders shared by the toolkit's PKCS#7 classes.
 */
public final class StringBuilderHelper {

	private StringBuilderHelper() {
	}

	/** Records the error code, then gives the exception for the caller to throw. */
	public static PKCS7Exception errorWithCode(String code, String msg) {
		JCEUtil.setErrorcode(code);
		return new PKCS7Exception(msg);
	}

	/** Appends both parts to the builder and returns its text. */
	public static String concat(StringBuilder sb, String first, String second) {
		return sb.append(first).append(second).toString();
	}
}
