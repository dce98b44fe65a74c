/*
 * Implements a JCA Signature engine for RSA-PSS that leaves padding, hashing and the RSA operation
 * to a PSSSigner built from the given block cipher and digest. The salt length starts at the
 * digest size and can be replaced through a PSSParameterSpec. Each init builds a fresh PSSSigner
 * from the current salt length, so the spec must be set before init to take effect. Update, sign
 * and verify all use the PSSSigner from the latest init and fail with a NullPointerException if
 * none has run.
 */
package eldelor.jce.provider.signer;

import com.eldelor.KCaseLogging;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import eldelor.jce.crypto.common.EldeLorDigest;
import eldelor.jce.crypto.exception.CryptoException;
import eldelor.jce.crypto.params.ParametersWithRandom;
import eldelor.jce.crypto.signers.PSSSigner;
import eldelor.jce.rsa.common.AsymBlockCipher;
import eldelor.jce.rsa.params.RSAKeyParameters;
import eldelor.jce.rsa.params.RSAPrivateCrtKeyParameters;
import eldelor.jce.rsa.spec.PSSParameterSpec;

public class EldeLorPSSSigner extends Signature {

	private AsymBlockCipher signer;
	private EldeLorDigest digest;
	/**
	 * Salt length in bytes, by default the digest output size, e.g. 32 for a 32-byte digest.
	 */
	private int saltLength;
	private PSSSigner pss;

	public EldeLorPSSSigner(String algorithm, AsymBlockCipher signer, EldeLorDigest digest) {
		super(algorithm);

		this.signer = signer;
		this.digest = digest;
		this.saltLength = digest.getDigestSize();
	}

	public Object engineGetParameter(String param) {
		throw new UnsupportedOperationException("engineGetParameter unsupported");
	}

	/**
	 * Only the salt length is taken from the spec; any other spec type throws
	 * InvalidParameterException.
	 */
	public void engineSetParameter(AlgorithmParameterSpec params) {
		if (!(params instanceof PSSParameterSpec)) {
			throw new InvalidParameterException(
					"Only PSSParameterSpec supported");
		}

		this.saltLength = ((PSSParameterSpec) params).getSaltLength();		
	}

	public void engineSetParameter(String param, Object value) {
		throw new UnsupportedOperationException("engineSetParameter unsupported");
	}

	public void engineInitSign(PrivateKey key) throws InvalidKeyException {
		if (!(key instanceof RSAPrivateKey)) {
			throw new InvalidKeyException("Supplied key is not a RSAPrivateKey instance");
		}
		// A new PSSSigner per init drops data from any earlier session and picks up the current
		// salt length.
		pss = new PSSSigner(signer, digest, saltLength);

		RSAKeyParameters params = 
			generatePrivateKeyParameter((RSAPrivateKey)key);

		pss.init(true, params);
	}

	/**
	 * Same as the one-argument form, except the caller's random source is passed to the PSSSigner
	 * along with the key parameters.
	 */
	public void engineInitSign(PrivateKey key, SecureRandom random) throws InvalidKeyException {
		if (!(key instanceof RSAPrivateKey)) {
			throw new InvalidKeyException(
					"Supplied key is not a RSAPrivateKey instance");
		}
		pss = new PSSSigner(signer, digest, saltLength);
		ParametersWithRandom params = 
			new ParametersWithRandom(
					generatePrivateKeyParameter((RSAPrivateKey)key), random);

		pss.init(true, params);
	}

	public void engineInitVerify(PublicKey key) throws InvalidKeyException {
		if (!(key instanceof RSAPublicKey)) {
			throw new InvalidKeyException(
					"Supplied key is not a RSAPublicKey instance");
		}
		pss = new PSSSigner(signer, digest, saltLength);
		RSAKeyParameters params = 
			generatePublicKeyParameter((RSAPublicKey)key);

		pss.init(false, params);
	}

	public byte[] engineSign() throws SignatureException {
		try {
			// A CryptoException is logged and rethrown as a SignatureException with the same
			// message.
			byte[] sig = pss.generateSignature();

			return sig;
		} catch (CryptoException e) {
			KCaseLogging.print(e);
			throw new SignatureException(e.getMessage());
		}
	}

	public void engineUpdate(byte b) {
		pss.update(b);
	}

	public void engineUpdate(byte[] b, int off, int len) {
		pss.update(b, off, len);
	}

	public boolean engineVerify(byte[] sigBytes) {
		return pss.verifySignature(sigBytes);
	}

	/**
	 * Builds non-private parameters from the modulus and public exponent.
	 */
	public static RSAKeyParameters generatePublicKeyParameter(
			RSAPublicKey key) {

		return new RSAKeyParameters(
				false,
				key.getModulus(),
				key.getPublicExponent());
	}

	public static RSAKeyParameters generatePrivateKeyParameter(
			RSAPrivateKey key){

		// CRT keys keep all eight CRT components; any other RSA private key becomes plain
		// parameters flagged private, with only the modulus and private exponent.
		if (key instanceof RSAPrivateCrtKey) {
			RSAPrivateCrtKey k = (RSAPrivateCrtKey)key;
			return new RSAPrivateCrtKeyParameters(
					k.getModulus(),
					k.getPublicExponent(),
					k.getPrivateExponent(),
					k.getPrimeP(),
					k.getPrimeQ(),
					k.getPrimeExponentP(),
					k.getPrimeExponentQ(),
					k.getCrtCoefficient());
		} else {
			RSAPrivateKey k = (RSAPrivateKey)key;
			return new RSAKeyParameters(
					true,
					k.getModulus(),
					k.getPrivateExponent());
		}		
	}
}
