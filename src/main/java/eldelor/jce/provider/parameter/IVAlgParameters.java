/*
 * Holds an initialisation vector as algorithm parameters. It accepts the IV either from an
 * IvParameterSpec or from raw bytes, and hands it back as a copied byte array or as a new
 * IvParameterSpec. "RAW" is the only recognised format.
 */
package eldelor.jce.provider.parameter;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javak.crypto.spec.IvParameterSpec;

/**
 * 
 * IV 알고리즘 파라메터 클래스
 */
public class IVAlgParameters extends EldeLorAlgParameters {
	/* IV 값 */
	private byte[] iv;

	@Override
	public byte[] engineGetEncoded() {
		// Returns a copy, so callers cannot alter the stored IV. iv stays null until an engineInit
		// call, so one must run first.
		byte[] tmp = new byte[iv.length];
		System.arraycopy(iv, 0 , tmp, 0 , iv.length);
		return tmp;
	}

	@Override
	public byte[] engineGetEncoded(String format) {
		if (format.equals("RAW")) {
			return engineGetEncoded();
		}

		// Any format other than "RAW", including a differently cased one, yields null rather than
		// an exception.
		return null;
	}

	@Override
	public AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
			throws InvalidParameterSpecException {
		// Only the exact IvParameterSpec class is accepted; a subclass is rejected.
		if (paramSpec != IvParameterSpec.class) {
			throw new InvalidParameterSpecException(
					"unknown parameter spec passed to IV parameters object.");
		}

		return new IvParameterSpec(iv);
	}

	@Override
	public void engineInit(AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException {
		if (paramSpec instanceof IvParameterSpec) {
			iv = ((IvParameterSpec) paramSpec).getIV();
			return;
		}

		throw new InvalidParameterSpecException(
				"IvParameterSpec required to initialise a IV parameters algorithm parameters object");
	}

	@Override
	public void engineInit(byte[] params) {
		this.iv = new byte[params.length];

		System.arraycopy(params, 0, iv, 0, params.length);
	}

	@Override
	public void engineInit(byte[] params, String format) throws IOException {
		if (format.equals("RAW")) {
			engineInit(params);
			return;
		}

		throw new IOException("Unknown parameters format in IV parameters object");
	}

	@Override
	public String engineToString() {
		return "IV Algorithm Parameters.";
	}
}
