package eldelor.jce.crypto.generators;

import eldelor.jce.crypto.common.EldeLorCipherParameters;
import eldelor.jce.crypto.common.PBEParametersGenerator;
import eldelor.jce.crypto.digests.GeneralEldeLorDigest;
import eldelor.jce.crypto.params.KeyParameter;
import eldelor.jce.crypto.params.KeyParameterWithIV;

/**
 * PKCS#5 scheme 1 (PBKDF1): DK = H^c(password || salt). When key and IV fit into DK they are
 * taken from it in that order (DES: 8 + 8 bytes). When they do not (SEED under SHA-1: 16 + 16
 * bytes from 20), the Korean NPKI key-file rule applies: the key is the start of DK and the IV
 * is the start of H(the rest of DK).
 */
public class PKCS5S1ParametersGenerator extends PBEParametersGenerator {
	private GeneralEldeLorDigest digest;

	public PKCS5S1ParametersGenerator(GeneralEldeLorDigest digest)
	{
		this.digest = digest;
	}

	private byte[] generateDerivedKey()
	{
		byte[] digestBytes = new byte[digest.getDigestSize()];

		digest.update(password, 0, password.length);
		digest.update(salt, 0, salt.length);
		digest.doFinal(digestBytes, 0);

		for (int i = 1; i < iterationCount; i++)
		{
			digest.update(digestBytes, 0, digestBytes.length);
			digest.doFinal(digestBytes, 0);
		}

		return digestBytes;
	}

	public EldeLorCipherParameters generateDerivedParameters(int keySize)
	{
		// Sizes are in bits.
		keySize = keySize / 8;

		if (keySize > digest.getDigestSize())
		{
			throw new IllegalArgumentException("(EldeLor) Can't generate a derived key " + keySize + " bytes long.");
		}

		byte[] dk = generateDerivedKey();

		return new KeyParameter(dk, 0, keySize);
	}

	public EldeLorCipherParameters generateDerivedParameters(int keySize, int ivSize)
	{
		keySize = keySize / 8;
		ivSize = ivSize / 8;

		byte[] dk = generateDerivedKey();

		if (keySize + ivSize <= dk.length)
		{
			return new KeyParameterWithIV(new KeyParameter(dk, 0, keySize), dk, keySize, ivSize);
		}

		if (keySize >= dk.length || ivSize > digest.getDigestSize())
		{
			throw new IllegalArgumentException("(EldeLor) Can't generate a derived key " + (keySize + ivSize) + " bytes long.");
		}

		// NPKI: IV = H(DK[keySize..]) cut to ivSize, e.g. SHA1(DK[16..20])[0..16] for SEED.
		byte[] ivSource = new byte[digest.getDigestSize()];
		digest.update(dk, keySize, dk.length - keySize);
		digest.doFinal(ivSource, 0);

		return new KeyParameterWithIV(new KeyParameter(dk, 0, keySize), ivSource, 0, ivSize);
	}

	public EldeLorCipherParameters generateDerivedMacParameters(int keySize)
	{
		return generateDerivedParameters(keySize);
	}
}
