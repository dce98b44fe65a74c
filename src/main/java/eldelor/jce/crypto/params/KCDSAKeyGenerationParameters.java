package eldelor.jce.crypto.params;

import java.security.SecureRandom;

import eldelor.jce.crypto.common.KeyGenerationParameters;

/**
 * Randomness and domain parameters for KCDSA key pair generation; strength is the bit length of p.
 */
public class KCDSAKeyGenerationParameters extends KeyGenerationParameters
{
    private KCDSAParameters params;

    public KCDSAKeyGenerationParameters(
        SecureRandom    random,
        KCDSAParameters params)
    {
        super(random, params.getP().bitLength());

        this.params = params;
    }

    public KCDSAParameters getParameters()
    {
        return params;
    }
}
