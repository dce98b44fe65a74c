/*
 * Produces a random SEED key from the inherited random source. Any strength other than 16 bytes is
 * rejected after error code 30027 is recorded.
 */
package eldelor.jce.crypto.generators;

import eldelor.jce.crypto.common.CipherKeyGenerator;
import eldelor.jce.util.JCEUtil;

public class SEEDKeyGenerator
	extends CipherKeyGenerator
{
	public int		keyLength = 128;

	public byte[] generateKey()
	{
		if (strength != 16)
		{
			JCEUtil.setErrorcode("30027");
			throw new IllegalArgumentException("(EldeLor)SEED must be 16 bytes!!!!");
		}

		byte[] newKey = new byte[strength];
		random.nextBytes(newKey);
		return newKey;
	}
}
