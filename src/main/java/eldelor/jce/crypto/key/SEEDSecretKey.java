/*
 * Holds raw SEED key bytes without copying them. getEncoded returns a fresh copy of the first 16
 * bytes, so keyBytes must hold at least 16.
 */
package eldelor.jce.crypto.key;

import javak.crypto.SecretKey;

public class SEEDSecretKey implements SecretKey
{
	private int			SEED_LEN = 16;
	private byte[]      keyBytes;

	public SEEDSecretKey(
	byte[] keyBytes)
	{
		this.keyBytes = keyBytes;
	}

	public String getAlgorithm()
	{
		return new String("SEED");
	}

	public byte[] getEncoded()
	{
		byte[] b = new byte[SEED_LEN];

		System.arraycopy(keyBytes, 0, b, 0, SEED_LEN);

	return b;
	}

	public String getFormat()
	{
		return new String("RAW");
	}

}
