/*
 * Makes KCDSA key pairs in plain BigInteger arithmetic from the randomness and domain parameters
 * stored by init. init must come first.
 */
package eldelor.jce.crypto.generators;

import java.math.BigInteger;
import java.security.SecureRandom;

import eldelor.jce.crypto.common.AsymCipherKeyPair;
import eldelor.jce.crypto.params.KCDSAKeyGenerationParameters;
import eldelor.jce.crypto.params.KCDSAParameters;
import eldelor.jce.crypto.params.KCDSAPrivateKeyParameters;
import eldelor.jce.crypto.params.KCDSAPublicKeyParameters;

/**
 * KCDSA key pairs over given domain parameters: x random in [1, q-1], y = g^(x^-1 mod q) mod p.
 */
public class KCDSAKeyPairGenerator
{
	private KCDSAKeyGenerationParameters param;

	public KCDSAKeyPairGenerator()
	{
	}

	public void init(
		KCDSAKeyGenerationParameters param)
	{
		this.param = param;
	}

	public AsymCipherKeyPair generateKeyPair()
	{
		KCDSAParameters kcdsaParams = param.getParameters();
		BigInteger q = kcdsaParams.getQ();
		SecureRandom random = param.getSecureRandom();

		BigInteger x;
		do
		{
			// This is rejection sampling: a candidate lies in [0, 2^bits) and is drawn again until
			// it is in [1, q-1]. For a 160-bit q, q is at least 2^159, so on average at least half
			// of the draws are kept.
			x = new BigInteger(q.bitLength(), random);
		}
		while (x.signum() == 0 || x.compareTo(q) >= 0);

		// modInverse needs x to be coprime to q. With q prime, every x in [1, q-1] qualifies.
		BigInteger y = kcdsaParams.getG().modPow(x.modInverse(q), kcdsaParams.getP());

		return new AsymCipherKeyPair(
			new KCDSAPublicKeyParameters(y, kcdsaParams),
			new KCDSAPrivateKeyParameters(x, kcdsaParams));
	}
}
