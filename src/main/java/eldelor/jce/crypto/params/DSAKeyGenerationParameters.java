package eldelor.jce.crypto.params;

import java.security.SecureRandom;

import eldelor.jce.crypto.common.KeyGenerationParameters;

/**
 * Randomness and domain parameters for DSA key pair generation; strength is the bit length of p.
 */
public class DSAKeyGenerationParameters extends KeyGenerationParameters
{
    private DSAParameters params;

    public DSAKeyGenerationParameters(
        SecureRandom  random,
        DSAParameters params)
    {
        super(random, params.getP().bitLength());

        this.params = params;
    }

    public DSAParameters getParameters()
    {
        return params;
    }
}
