/*
 * Adapts a Bouncy Castle asymmetric block cipher to the JCE CipherSpi contract for RSA.
 * engineSetPadding only records a padding name. engineInit, which must run after it, then picks
 * the matching encoding over a blinded RSA engine, converts the JCA key into Bouncy Castle key
 * parameters and clears the input buffer. Calls to engineUpdate only collect bytes, and
 * engineDoFinal feeds everything collected to the engine as a single block. Wrap and unwrap reuse
 * that same single-block doFinal, so their size limit is the padding's input block size.
 */
package eldelor.jce.provider.cipher;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * RSA cipher SPI: PKCS#1 v1.5 padding (default, "RSA" / "RSA/ECB/PKCS1Padding"), OAEP with SHA-1
 * and MGF1-SHA-1 ("RSA/ECB/OAEPPadding", asked as "RSA/OAEP") or no padding. One block per doFinal.
 */
public class EldeLorRSACipher extends CipherSpi
{
	/**
	 * Read only in engineInit, so a padding change takes effect at the next init. It starts as
	 * "PKCS1", which gives plain "RSA" PKCS#1 v1.5 padding.
	 */
	private String padding = "PKCS1";
	/**
	 * Built anew by each engineInit and null before the first one, so init must precede any
	 * doFinal, wrap or unwrap.
	 */
	private AsymmetricBlockCipher cipher;
	/**
	 * Collects all input between init and doFinal. It is reset on init and on every doFinal, so
	 * data from one message never leaks into the next block.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	/**
	 * Modulus length in bytes, set by engineInit; engineGetOutputSize reports it whatever the
	 * input length.
	 */
	private int keyBytes;

	/**
	 * Both accepted names mean the same single-block operation, so the mode is only checked and
	 * never stored; the comparison ignores case.
	 */
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException
	{
		String m = mode.toUpperCase();
		if (!m.equals("ECB") && !m.equals("NONE"))
		{
			throw new NoSuchAlgorithmException("(EldeLor) RSA can't support mode " + mode);
		}
	}

	protected void engineSetPadding(String padding) throws NoSuchPaddingException
	{
		// Upper-casing makes the match case-insensitive. All three OAEP spellings select the same
		// SHA-1 OAEP.
		String p = padding.toUpperCase();
		if (p.equals("PKCS1PADDING"))
		{
			this.padding = "PKCS1";
		}
		else if (p.equals("OAEPPADDING") || p.equals("OAEPWITHSHA1ANDMGF1PADDING") || p.equals("OAEPWITHSHA-1ANDMGF1PADDING"))
		{
			this.padding = "OAEP";
		}
		else if (p.equals("NOPADDING"))
		{
			this.padding = "NONE";
		}
		else
		{
			throw new NoSuchPaddingException("(EldeLor) RSA padding " + padding + " unknown.");
		}
	}

	protected int engineGetBlockSize()
	{
		// Zero tells the JCE that this cipher has no symmetric block size to align input to.
		return 0;
	}

	protected int engineGetOutputSize(int inputLen)
	{
		return keyBytes;
	}

	protected byte[] engineGetIV()
	{
		return null;
	}

	protected AlgorithmParameters engineGetParameters()
	{
		return null;
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
	{
		// WRAP_MODE counts as encryption, and every other mode (decrypt, unwrap) as decryption,
		// because wrap and unwrap run through the same doFinal.
		boolean forEncryption = (opmode == javax.crypto.Cipher.ENCRYPT_MODE || opmode == javax.crypto.Cipher.WRAP_MODE);
		CipherParameters param;
		// Key types are tried in order: a public key first, then a CRT private key whose prime P
		// is present and positive, then a plain private key with modulus and private exponent
		// only. A CRT key whose P is zero, as EldeLorRSAPrivateKey's encoding yields, falls
		// through to the plain branch.
		if (key instanceof RSAPublicKey)
		{
			RSAPublicKey k = (RSAPublicKey)key;
			param = new RSAKeyParameters(false, k.getModulus(), k.getPublicExponent());
		}
		else if (key instanceof RSAPrivateCrtKey && ((RSAPrivateCrtKey)key).getPrimeP() != null
			&& ((RSAPrivateCrtKey)key).getPrimeP().signum() > 0)
		{
			RSAPrivateCrtKey k = (RSAPrivateCrtKey)key;
			param = new RSAPrivateCrtKeyParameters(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
				k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient());
		}
		else if (key instanceof RSAPrivateKey)
		{
			RSAPrivateKey k = (RSAPrivateKey)key;
			param = new RSAKeyParameters(true, k.getModulus(), k.getPrivateExponent());
		}
		else
		{
			throw new InvalidKeyException("(EldeLor) RSA cipher needs an RSA key");
		}
		// Rounds the bit length up to whole bytes: 2048 bits give (2048+7)/8 = 256, 2049 bits give
		// 2056/8 = 257.
		keyBytes = (((RSAKey)key).getModulus().bitLength() + 7) / 8;

		if (padding.equals("OAEP"))
		{
			// With only one digest given, OAEPEncoding uses SHA-1 both for the label hash and for
			// MGF1.
			cipher = new OAEPEncoding(new RSABlindedEngine(), new SHA1Digest());
		}
		else if (padding.equals("NONE"))
		{
			cipher = new RSABlindedEngine();
		}
		else
		{
			cipher = new PKCS1Encoding(new RSABlindedEngine());
		}
		// A new SecureRandom is made when the caller gives none; both the blinding and the padding
		// draw on it.
		cipher.init(forEncryption, new ParametersWithRandom(param, random != null ? random : new SecureRandom()));
		// Drops bytes left over from an earlier, unfinished use, so re-initialising starts a fresh
		// message.
		buffer.reset();
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// The parameters are ignored, so a spec passed here cannot change OAEP away from SHA-1 and
		// MGF1-SHA-1.
		engineInit(opmode, key, random);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		engineInit(opmode, key, random);
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
	{
		// Only buffers the input. No output is ever produced before doFinal, hence the empty
		// result.
		buffer.write(input, inputOffset, inputLen);
		return new byte[0];
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
	{
		buffer.write(input, inputOffset, inputLen);
		return 0;
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
		throws IllegalBlockSizeException, BadPaddingException
	{
		// Null input is allowed so that a doFinal with no arguments processes only the buffered
		// bytes.
		if (input != null)
		{
			buffer.write(input, inputOffset, inputLen);
		}
		byte[] data = buffer.toByteArray();
		// The buffer is reset before processing, so a block that is too large or badly padded
		// still leaves it empty for the next call.
		buffer.reset();
		// The limit comes from the chosen encoding. For example, PKCS#1 v1.5 encryption with a
		// 2048-bit key accepts at most 256 - 11 = 245 bytes.
		if (data.length > cipher.getInputBlockSize())
		{
			throw new IllegalBlockSizeException("(EldeLor) too much data for RSA block");
		}
		try
		{
			return cipher.processBlock(data, 0, data.length);
		}
		catch (InvalidCipherTextException e)
		{
			// A padding check that fails (for example with a wrong key) surfaces as
			// InvalidCipherTextException and is reported as the JCE's BadPaddingException.
			throw new BadPaddingException(e.getMessage());
		}
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
	{
		byte[] out = engineDoFinal(input, inputOffset, inputLen);
		// This check runs after the RSA operation, so the buffered input is already used up when
		// ShortBufferException is thrown.
		if (outputOffset + out.length > output.length)
		{
			throw new ShortBufferException("(EldeLor) output buffer too short");
		}
		System.arraycopy(out, 0, output, outputOffset, out.length);
		return out.length;
	}

	protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException
	{
		// Wrapping encrypts the key's encoded bytes as one block, so an encoding longer than the
		// block limit fails with IllegalBlockSizeException.
		byte[] encoded = key.getEncoded();
		if (encoded == null)
		{
			throw new InvalidKeyException("(EldeLor) Cannot wrap key, null encoding.");
		}
		try
		{
			return engineDoFinal(encoded, 0, encoded.length);
		}
		catch (BadPaddingException e)
		{
			// engineWrap cannot declare BadPaddingException, so that exception is converted.
			throw new IllegalBlockSizeException(e.getMessage());
		}
	}

	protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
		throws InvalidKeyException, NoSuchAlgorithmException
	{
		try
		{
			byte[] encoded = engineDoFinal(wrappedKey, 0, wrappedKey.length);
			// Only SECRET_KEY results are rebuilt, from the raw decrypted bytes and the given
			// algorithm name. Other key types are rejected after decryption.
			if (wrappedKeyType == javax.crypto.Cipher.SECRET_KEY)
			{
				return new javak.crypto.spec.SecretKeySpec(encoded, wrappedKeyAlgorithm);
			}
			throw new InvalidKeyException("(EldeLor) only secret keys can be unwrapped");
		}
		catch (IllegalBlockSizeException e)
		{
			// Decryption failures become InvalidKeyException, the key-related exception that
			// unwrap declares.
			throw new InvalidKeyException(e.getMessage());
		}
		catch (BadPaddingException e)
		{
			throw new InvalidKeyException(e.getMessage());
		}
	}
}
