package eldelor.jce.crypto.generators;

import eldelor.jce.crypto.common.CipherKeyGenerator;
import eldelor.jce.crypto.common.KeyGenerationParameters;

/**
 * Triple-DES keys: strength 192 (or 168, or 0) gives 24 bytes, 128 (or 112) gives 16 bytes; each
 * byte gets odd parity and weak or degenerate keys are drawn again (BouncyCastle's generator).
 */
public class DESedeKeyGenerator
	extends CipherKeyGenerator
{
	private org.bouncycastle.crypto.generators.DESedeKeyGenerator engine =
		new org.bouncycastle.crypto.generators.DESedeKeyGenerator();

	public void init(
		KeyGenerationParameters param)
	{
		super.init(param);
		engine.init(param);
	}

	public byte[] generateKey()
	{
		return engine.generateKey();
	}
}
