/*
 * Derives key bytes from the inherited password, salt and iteration count with PBKDF2, using an
 * HMAC built on SHA1EldeLorDigest. generateDerivedParameters turns bit sizes into byte counts.
 * generatePBKDF2DerivedKey works out how many HMAC-sized blocks it needs, and PBKDF2 fills each
 * block. The single Hmac instance is re-keyed and reused by every call.
 */
package eldelor.jce.crypto.generators;

import eldelor.jce.crypto.common.EldeLorCipherParameters;
import eldelor.jce.crypto.common.EldeLorMac;
import eldelor.jce.crypto.common.PBEParametersGenerator;
import eldelor.jce.crypto.digests.SHA1EldeLorDigest;
import eldelor.jce.crypto.macs.GeneralEldeLorHMac;
import eldelor.jce.crypto.params.KeyParameter;
import eldelor.jce.crypto.params.KeyParameterWithIV;

public class PKCS5S2ParametersGenerator extends PBEParametersGenerator {
	private EldeLorMac Hmac = new GeneralEldeLorHMac(new SHA1EldeLorDigest());

	
	public PKCS5S2ParametersGenerator()
	{
	}


	/**
	 * Writes the one-based block index as four big-endian bytes, so block 1 becomes 00 00 00 01.
	 */
	private void writeBigEndianInt(
		int i, 
		byte[] bytes)
	{
		bytes[0] = (byte)(i >>> 24);
		bytes[1] = (byte)(i >>> 16);
		bytes[2] = (byte)(i >>> 8);
		bytes[3] = (byte)i;
	}

	private void PBKDF2(
		byte[]	P,
		byte[]	S,
		int			c,
		byte[]	DK,
		byte[]	iBytes,
		int						dkOff)
	{
		int     hLen = Hmac.getMacSize();
		byte[] temp = new byte[hLen];

		KeyParameter iterPswd = new KeyParameter(P, 0, P.length);
		
		Hmac.init(iterPswd);
		
		if (S != null)
		{
			Hmac.update(S, 0, S.length);
		}
		
		Hmac.update(iBytes, 0, iBytes.length);

		Hmac.doFinal(temp, 0);
		System.arraycopy(temp, 0, DK, dkOff, hLen);

		// The first output is copied straight into DK. Each further iteration hashes the previous
		// output held in temp and XORs the result in, so a count of 1 or less yields only that
		// first output.
		for (int count = 1; count < c; count++)
		{
			Hmac.init(iterPswd);
			Hmac.update(temp, 0, temp.length);
			Hmac.doFinal(temp, 0);

			for (int j = 0; j < hLen; j++)
			{
				DK[dkOff + j] ^= temp[j];
			}
		}
	}

	private byte[] generatePBKDF2DerivedKey(int dkLen)
	{
		int hLen = Hmac.getMacSize();
		// Ceiling division: dkLen 32 with a 20-byte MAC gives 2 blocks, so 40 bytes are computed
		// and the first 32 are kept.
		int   l = (dkLen + hLen - 1) / hLen;
		byte[] iBuf = new byte[4];
		byte[] tmp = new byte[l * hLen];
		byte[] dk = new byte[dkLen];

		for (int i = 1; i <= l; i++)
		{
			writeBigEndianInt(i, iBuf);
			PBKDF2(password, salt, iterationCount, tmp, iBuf, (i - 1) * hLen);
		}

		System.arraycopy(tmp, 0, dk, 0, dk.length);

		return dk;
	}

	public EldeLorCipherParameters generateDerivedMacParameters(int keySize)
	{
		return generateDerivedParameters(keySize);
	}


	public EldeLorCipherParameters generateDerivedParameters(int keySize)
	{
		keySize = keySize / 8;

		byte[] dk = generatePBKDF2DerivedKey(keySize);
		
		return new KeyParameter(dk, 0, dk.length);
	}


	public EldeLorCipherParameters generateDerivedParameters(int keySize, int ivSize)
	{
		keySize = keySize / 8;
		ivSize = ivSize / 8;

		byte[] dk = generatePBKDF2DerivedKey(keySize + ivSize);
	
		return new KeyParameterWithIV(new KeyParameter(dk, 0, keySize), dk, keySize, ivSize);
	}	
}
