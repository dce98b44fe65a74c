/*
 * Implements the JCA CipherSpi for the provider's block ciphers by wrapping a BouncyCastle
 * BlockCipher engine in a mode and a buffered, optionally padded cipher. engineSetMode and
 * engineSetPadding only record choices. engineInit then builds a fresh mode wrapper and buffered
 * cipher from them, chooses or generates the IV and initialises everything, so changes take effect
 * on the next init. The update and doFinal methods all go through the buffered cipher and turn
 * BouncyCastle exceptions into JCE ones, and the nested subclasses bind a name to an engine.
 */
package eldelor.jce.provider.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Block cipher SPI of the provider (SEED, ARIA, DES, DESede): ECB, CBC or OFB mode, PKCS#5 padding
 * or none. The default is CBC with PKCS#5 padding. Without an IV, encryption in CBC/OFB makes a
 * random one (read back with getIV); decryption needs one.
 */
public class EldeLorBlockCipher extends CipherSpi
{
	/**
	 * Used in error messages and as the name for looking up AlgorithmParameters in this provider.
	 */
	protected String algorithmName;
	/**
	 * The same engine instance is reused by every init, wrapped anew each time.
	 */
	protected BlockCipher engine;
	protected String mode = "CBC";
	protected boolean padding = true;
	/**
	 * Rebuilt by every engineInit; update and doFinal need an init first.
	 */
	protected BufferedBlockCipher cipher;
	/**
	 * IV in use, null in ECB mode or before any CBC/OFB init.
	 */
	protected byte[] iv;

	public EldeLorBlockCipher(String algorithmName, BlockCipher engine)
	{
		this.algorithmName = algorithmName;
		this.engine = engine;
	}

	protected void engineSetMode(String mode) throws NoSuchAlgorithmException
	{
		// The mode is upper-cased, so cbc also matches; only ECB, CBC and OFB are accepted.
		String m = mode.toUpperCase();
		if (!m.equals("ECB") && !m.equals("CBC") && !m.equals("OFB"))
		{
			throw new NoSuchAlgorithmException("(EldeLor) " + algorithmName + " can't support mode " + mode);
		}
		this.mode = m;
	}

	protected void engineSetPadding(String padding) throws NoSuchPaddingException
	{
		String p = padding.toUpperCase();
		// PKCS5 and PKCS7 both select PKCS7Padding; for these 8- and 16-byte blocks the two
		// schemes give the same bytes.
		if (p.equals("NOPADDING"))
		{
			this.padding = false;
		}
		else if (p.equals("PKCS5PADDING") || p.equals("PKCS7PADDING"))
		{
			this.padding = true;
		}
		else
		{
			throw new NoSuchPaddingException("(EldeLor) Padding " + padding + " unknown.");
		}
	}

	protected int engineGetBlockSize()
	{
		return engine.getBlockSize();
	}

	protected int engineGetOutputSize(int inputLen)
	{
		// Before init this is an estimate of input plus one block, for example 20 + 16 = 36 for
		// SEED. After init the buffered cipher also counts bytes it holds and the padding.
		return cipher == null ? inputLen + engine.getBlockSize() : cipher.getOutputSize(inputLen);
	}

	protected byte[] engineGetIV()
	{
		// Returns a copy, so callers can't change the IV this cipher holds.
		return iv == null ? null : (byte[])iv.clone();
	}

	protected AlgorithmParameters engineGetParameters()
	{
		// Gives no parameters in ECB mode or before an IV exists, and also returns null if
		// building them fails instead of throwing.
		if (iv == null) return null;
		try
		{
			AlgorithmParameters params = AlgorithmParameters.getInstance(algorithmName, "Eldelor");
			params.init(new javak.crypto.spec.IvParameterSpec(iv));
			return params;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
	{
		try
		{
			// A null spec means encryption in CBC/OFB generates a random IV and decryption fails.
			// That failure is rethrown as InvalidKeyException because this overload can't throw
			// InvalidAlgorithmParameterException.
			engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			throw new InvalidKeyException(e.getMessage());
		}
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// A null params object leaves spec null, giving the same IV rules as the key-only init.
		AlgorithmParameterSpec spec = null;
		if (params != null)
		{
			try
			{
				spec = params.getParameterSpec(javak.crypto.spec.IvParameterSpec.class);
			}
			catch (Exception e)
			{
				spec = null;
			}
			try
			{
				// Reached only when the first extraction gave nothing; a failure here is reported
				// as InvalidAlgorithmParameterException.
				if (spec == null) spec = params.getParameterSpec(IvParameterSpec.class);
			}
			catch (Exception e)
			{
				throw new InvalidAlgorithmParameterException("(EldeLor) can't handle parameter " + params.toString());
			}
		}
		engineInit(opmode, key, spec, random);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// A key with no encoded form is rejected as well, since its raw bytes become the
		// KeyParameter.
		if (key == null || key.getEncoded() == null)
		{
			throw new InvalidKeyException("(EldeLor) " + algorithmName + " key is null");
		}
		// WRAP_MODE counts as encryption; any other opmode, including UNWRAP_MODE, decrypts.
		boolean forEncryption = (opmode == javax.crypto.Cipher.ENCRYPT_MODE || opmode == javax.crypto.Cipher.WRAP_MODE);

		BlockCipher modeCipher;
		if (mode.equals("CBC"))
		{
			modeCipher = CBCBlockCipher.newInstance(engine);
		}
		else if (mode.equals("OFB"))
		{
			// Feedback is a full block in bits, for example 8 * 16 = 128 for SEED.
			modeCipher = new OFBBlockCipher(engine, 8 * engine.getBlockSize());
		}
		else
		{
			modeCipher = engine;
		}
		// A new buffered cipher on every init discards anything buffered by an earlier operation.
		cipher = padding ? new PaddedBufferedBlockCipher(modeCipher, new PKCS7Padding()) : new DefaultBufferedBlockCipher(modeCipher);

		KeyParameter keyParam = new KeyParameter(key.getEncoded());
		// ECB needs no IV, so any params given are ignored and iv is cleared.
		if (mode.equals("ECB"))
		{
			iv = null;
			cipher.init(forEncryption, keyParam);
			return;
		}

		if (params instanceof IvParameterSpec)
		{
			// IvParameterSpec.getIV returns a copy, so later changes to the caller's array don't
			// reach this cipher.
			iv = ((IvParameterSpec)params).getIV();
		}
		else if (params != null)
		{
			throw new InvalidAlgorithmParameterException("(EldeLor) " + algorithmName + " needs an IvParameterSpec");
		}
		else if (forEncryption)
		{
			// Random IV of one block, for example 8 bytes for DES; callers read it back through
			// engineGetIV or engineGetParameters to decrypt.
			iv = new byte[engine.getBlockSize()];
			(random != null ? random : new SecureRandom()).nextBytes(iv);
		}
		else
		{
			throw new InvalidAlgorithmParameterException("(EldeLor) " + algorithmName + " decryption needs an IV");
		}
		// Applies to caller-supplied IVs; for example, a 16-byte IV with DES's 8-byte block is
		// rejected.
		if (iv.length != engine.getBlockSize())
		{
			throw new InvalidAlgorithmParameterException("(EldeLor) IV must be " + engine.getBlockSize() + " bytes long.");
		}
		try
		{
			// BouncyCastle reports bad key lengths as IllegalArgumentException, which becomes
			// InvalidKeyException here.
			cipher.init(forEncryption, new ParametersWithIV(keyParam, iv));
		}
		catch (IllegalArgumentException e)
		{
			throw new InvalidKeyException("(EldeLor) " + e.getMessage());
		}
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
	{
		// processBytes may write less than the estimate; when decrypting with padding the last
		// full block is held back. The array is therefore trimmed to len.
		byte[] out = new byte[cipher.getUpdateOutputSize(inputLen)];
		int len = cipher.processBytes(input, inputOffset, inputLen, out, 0);
		if (len == out.length) return out;
		byte[] tmp = new byte[len];
		System.arraycopy(out, 0, tmp, 0, len);
		return tmp;
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException
	{
		try
		{
			// A DataLengthException from a too-small output array becomes ShortBufferException.
			return cipher.processBytes(input, inputOffset, inputLen, output, outputOffset);
		}
		catch (DataLengthException e)
		{
			throw new ShortBufferException(e.getMessage());
		}
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
		throws IllegalBlockSizeException, BadPaddingException
	{
		// getOutputSize is an upper bound. When decrypting with padding the true length is known
		// only after doFinal strips it; for example, 32 bytes ending in 5 padding bytes give 27,
		// hence the trim below.
		byte[] out = new byte[cipher.getOutputSize(inputLen)];
		int len = 0;
		try
		{
			// Empty input skips processBytes; doFinal still flushes whatever earlier updates left
			// buffered.
			if (inputLen != 0)
			{
				len = cipher.processBytes(input, inputOffset, inputLen, out, 0);
			}
			len += cipher.doFinal(out, len);
		}
		catch (DataLengthException e)
		{
			// Without padding, input that isn't a block multiple ends up here as
			// IllegalBlockSizeException; bad padding arrives below as InvalidCipherTextException.
			throw new IllegalBlockSizeException(e.getMessage());
		}
		catch (InvalidCipherTextException e)
		{
			throw new BadPaddingException(e.getMessage());
		}
		if (len == out.length) return out;
		byte[] tmp = new byte[len];
		System.arraycopy(out, 0, tmp, 0, len);
		return tmp;
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
	{
		// If the buffer can't hold the upper bound, the result goes to a temporary array first,
		// because the exact length may still fit after padding is stripped. ShortBufferException
		// is thrown only if even that overflows.
		if (outputOffset + engineGetOutputSize(inputLen) > output.length)
		{
			byte[] out = engineDoFinal(input, inputOffset, inputLen);
			if (outputOffset + out.length > output.length)
			{
				throw new ShortBufferException("(EldeLor) output buffer too short for doFinal()");
			}
			System.arraycopy(out, 0, output, outputOffset, out.length);
			return out.length;
		}
		try
		{
			int len = 0;
			if (inputLen != 0)
			{
				len = cipher.processBytes(input, inputOffset, inputLen, output, outputOffset);
			}
			return len + cipher.doFinal(output, outputOffset + len);
		}
		catch (DataLengthException e)
		{
			throw new IllegalBlockSizeException(e.getMessage());
		}
		catch (InvalidCipherTextException e)
		{
			throw new BadPaddingException(e.getMessage());
		}
	}

	/**
	 * Each subclass creates its own engine: SEED and ARIA use 16-byte blocks, DES and DESede
	 * 8-byte blocks, which fixes the IV length checked in engineInit.
	 */
	public static class SEED extends EldeLorBlockCipher
	{
		public SEED()
		{
			super("SEED", new SEEDEngine());
		}
	}

	public static class ARIA extends EldeLorBlockCipher
	{
		public ARIA()
		{
			super("ARIA", new ARIAEngine());
		}
	}

	public static class DES extends EldeLorBlockCipher
	{
		public DES()
		{
			super("DES", new DESEngine());
		}
	}

	public static class DESede extends EldeLorBlockCipher
	{
		public DESede()
		{
			super("DESede", new DESedeEngine());
		}
	}
}
