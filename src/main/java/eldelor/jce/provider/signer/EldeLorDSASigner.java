/*
 * Implements a JCA Signature engine for DSA and KCDSA. Bytes passed to update go into a digest; at
 * sign or verify time the finished hash goes to a DSA signer, and the (r, s) pair travels as a
 * DER-encoded KCDSASignature. The init methods turn JCA key objects into the crypto layer's
 * parameter types, reset the digest, and initialize the signer for signing or verifying. The
 * digest and signer are shared by every init, update, sign and verify call on one instance, so an
 * init must come first.
 */
package eldelor.jce.provider.signer;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1Object;
import com.eldelor.asn1.korea.KCDSASignature;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;

import eldelor.jce.crypto.common.DSA;
import eldelor.jce.crypto.common.EldeLorDigest;
import eldelor.jce.crypto.interfaces.KCDSAKey;
import eldelor.jce.crypto.interfaces.KCDSAPrivateKey;
import eldelor.jce.crypto.interfaces.KCDSAPublicKey;
import eldelor.jce.crypto.params.AsymKeyParameter;
import eldelor.jce.crypto.params.DSAParameters;
import eldelor.jce.crypto.params.DSAPrivateKeyParameters;
import eldelor.jce.crypto.params.DSAPublicKeyParameters;
import eldelor.jce.crypto.params.KCDSAParameters;
import eldelor.jce.crypto.params.KCDSAPrivateKeyParameters;
import eldelor.jce.crypto.params.KCDSAPublicKeyParameters;
import eldelor.jce.crypto.params.ParametersWithRandom;

public class EldeLorDSASigner extends Signature {

	/**
	 * When non-null, engineInitSign hands it to the signer together with the key; otherwise the
	 * signer gets the key parameters alone.
	 */
	private SecureRandom random;
	public EldeLorDigest digest;
	public DSA signer;

	public EldeLorDSASigner(String algorithm, EldeLorDigest digest, DSA signer) {
		super(algorithm);
		this.digest = digest;
		this.signer = signer;
	}

	/**
	 * Parses DER bytes as a KCDSASignature and returns {r, s}; any failure is logged and rethrown
	 * as IOException with the cause text appended.
	 */
	public BigInteger[] derDecode(byte[] encoding) throws IOException {
		try {
			KCDSASignature sig = KCDSASignature.getInstance(ASN1Object.fromByteArray(encoding));
			return new BigInteger[] { sig.getR(), sig.getS() };
			
		} catch (Exception e) {
			KCaseLogging.print(e);
			throw new IOException(SdkHelpers.appendException(e, new StringBuilder(
					"(EldeLor) sigValue Decoding Error : ")));
		}
	}

	/**
	 * Inverse of derEncode's counterpart derDecode: packs r and s into a KCDSASignature and
	 * returns its DER bytes, wrapping failures the same way.
	 */
	public byte[] derEncode(BigInteger r, BigInteger s) throws IOException {
		try {
			KCDSASignature sig = new KCDSASignature (r,s);	
			return sig.getDEREncoded();
		} catch (Exception e) {
			KCaseLogging.print(e);
			throw new IOException(SdkHelpers.appendException(e, new StringBuilder(
					"(EldeLor) sigValue Encoding Error : ")));
		}
	}

	/**
	 * Parameters are not supported by name in either direction; both the getter and the setter
	 * throw.
	 */
	public Object engineGetParameter(String param) {
		throw new UnsupportedOperationException(
				"(EldeLor) engineSetParameter unsupported");
	}

	public void engineInitSign(PrivateKey key) throws InvalidKeyException {
		AsymKeyParameter param = null;

		// DSA keys are checked before KCDSA ones; each family maps x with p, q and g into its own
		// parameter type, and a non-private key of either family, or any other key type, is
		// rejected.
		if (key instanceof DSAKey) {
			if (key instanceof DSAPrivateKey) {
				DSAPrivateKey k = (DSAPrivateKey) key;
				param = new DSAPrivateKeyParameters(k.getX(), new DSAParameters(
						k.getParams().getP(), k.getParams().getQ(), k
								.getParams().getG()));
			} else
				throw new InvalidKeyException(
						"(EldeLor) can't identify DSA private key.");
		} else if (key instanceof KCDSAKey) {
			if (key instanceof KCDSAPrivateKey) {
				KCDSAPrivateKey k = (KCDSAPrivateKey) key;
				param = new KCDSAPrivateKeyParameters(k.getX(),
						new KCDSAParameters(k.getParams().getP(), k.getParams()
								.getQ(), k.getParams().getG()));
			} else
				throw new InvalidKeyException(
						"(EldeLor) can't identify KCDSA private key.");
		} else
			throw new InvalidKeyException(
					"(EldeLor) can't identify private key.");
		// Clears bytes left from an earlier session so the hash covers only data updated after
		// this init.
		digest.reset();

		if (this.random != null) {
			signer.init(true, new ParametersWithRandom(param, this.random));
		} else {
			signer.init(true, param);
		}
	}

	public void engineInitVerify(PublicKey key) throws InvalidKeyException {
		AsymKeyParameter param = null;

		if (key instanceof DSAKey) {
			if (key instanceof DSAPublicKey) {
				DSAPublicKey k = (DSAPublicKey) key;
				param = new DSAPublicKeyParameters(k.getY(), new DSAParameters(
						k.getParams().getP(), k.getParams().getQ(),
						k.getParams().getG()));
			} else
				throw new InvalidKeyException(
						"(EldeLor) can't identify DSA public key. ");
		} else if (key instanceof KCDSAKey) {
			if (key instanceof KCDSAPublicKey) {
				KCDSAPublicKey k = (KCDSAPublicKey) key;
				param = new KCDSAPublicKeyParameters(k.getY(),
						new KCDSAParameters(k.getParams().getP(), k.getParams()
								.getQ(), k.getParams().getG()));
			} else
				throw new InvalidKeyException(
						"(EldeLor) can't identify KCDSA public key. ");
		} else
			throw new InvalidKeyException(
					"(EldeLor) can't identify public key. ");

		digest.reset();

		signer.init(false, param);
	}

	public void engineSetParameter(String param, Object value) {
		throw new UnsupportedOperationException(
				"(EldeLor) engineSetParameter unsupported");
	}

	public byte[] engineSign() throws SignatureException {
		// The buffer is sized to the digest output, e.g. 32 bytes for a 256-bit digest, and
		// doFinal fills it with the hash of all updated bytes.
		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		byte[] sig;

		try {
			// signSignature yields r at index 0 and s at index 1; any failure, including encoding,
			// becomes a SignatureException carrying only the exception text.
			BigInteger[] sigs = signer.signSignature(hash);

			sig = derEncode(sigs[0], sigs[1]);
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}

		return sig;
	}

	public void engineUpdate(byte b) {
		digest.update(b);
	}

	public void engineUpdate(byte[] b, int off, int len) {
		digest.update(b, off, len);
	}

	public boolean engineVerify(byte[] sigBytes) throws SignatureException {
		byte[] hash = new byte[digest.getDigestSize()];
		// The hash is finished before decoding, so the digest is consumed even when the signature
		// bytes prove malformed.
		digest.doFinal(hash, 0);
		BigInteger[] sigs;

		try {
			sigs = derDecode(sigBytes);
		} catch (Exception e) {
			
			throw new SignatureException(SdkHelpers.appendException(e, new StringBuilder(
					"(EldeLor) error decoding signature bytes.    ")));
		}

		return signer.verifySignature(hash, sigs[0], sigs[1]);
	}

	/**
	 * Returns the unsigned big-endian magnitude. When the bit length is a multiple of 8,
	 * toByteArray prepends a zero sign byte, which is dropped: 0x80 has bit length 8, toByteArray
	 * gives {0x00, 0x80}, and {0x80} is returned. 0x7F has bit length 7 and comes back unchanged
	 * as {0x7F}.
	 */
	public byte[] getBytes(BigInteger value) {
		byte[] array = value.toByteArray();

		if (value.bitLength() % 8 != 0) {
			return array;
		}
		int rcalLength = value.bitLength() / 8;
		byte[] rarray = new byte[rcalLength];
		System.arraycopy(array, 1, rarray, 0, rcalLength);

		return rarray;
	}
}
