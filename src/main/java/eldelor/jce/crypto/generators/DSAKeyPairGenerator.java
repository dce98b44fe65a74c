/*
 * Makes DSA key pairs by handing the stored randomness and domain parameters to BouncyCastle's DSA
 * generator, then rewrapping its y and x in this package's key types. init must come before
 * generateKeyPair, which otherwise fails on the null param.
 */
package eldelor.jce.crypto.generators;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;

import eldelor.jce.crypto.common.AsymCipherKeyPair;
import eldelor.jce.crypto.params.DSAKeyGenerationParameters;
import eldelor.jce.crypto.params.DSAParameters;
import eldelor.jce.crypto.params.DSAPrivateKeyParameters;
import eldelor.jce.crypto.params.DSAPublicKeyParameters;

/**
 * DSA key pairs over given domain parameters: x random in [1, q-1], y = g^x mod p.
 */
public class DSAKeyPairGenerator
{
	private DSAKeyGenerationParameters param;

	public DSAKeyPairGenerator()
	{
	}

	public void init(
		DSAKeyGenerationParameters param)
	{
		this.param = param;
	}

	public AsymCipherKeyPair generateKeyPair()
	{
		DSAParameters dsaParams = param.getParameters();

		org.bouncycastle.crypto.generators.DSAKeyPairGenerator engine =
			new org.bouncycastle.crypto.generators.DSAKeyPairGenerator();
		// dsaParams goes in as it is, because this package's DSAParameters extends BouncyCastle's.
		// A fresh engine is built on each call.
		engine.init(new org.bouncycastle.crypto.params.DSAKeyGenerationParameters(param.getSecureRandom(), dsaParams));

		AsymmetricCipherKeyPair pair = engine.generateKeyPair();

		// Both keys refer to the same dsaParams object that was passed to init.
		return new AsymCipherKeyPair(
			new DSAPublicKeyParameters(((org.bouncycastle.crypto.params.DSAPublicKeyParameters)pair.getPublic()).getY(), dsaParams),
			new DSAPrivateKeyParameters(((org.bouncycastle.crypto.params.DSAPrivateKeyParameters)pair.getPrivate()).getX(), dsaParams));
	}
}
