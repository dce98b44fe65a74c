/*
 * Holds the settings RSAKeyPairGenerator passes on: randomness and strength go to the base class,
 * while the exponent and certainty stay here.
 */
package eldelor.jce.rsa.params;

import java.math.BigInteger;
import java.security.SecureRandom;

import eldelor.jce.crypto.common.KeyGenerationParameters;

/**
 * Public exponent, randomness, modulus size in bits and prime test certainty for RSA key
 * generation.
 */
public class RSAKeyGenerationParameters extends KeyGenerationParameters
{
    private BigInteger publicExponent;
    private int        certainty;

    public RSAKeyGenerationParameters(
        BigInteger   publicExponent,
        SecureRandom random,
        int          strength,
        int          certainty)
    {
        super(random, strength);

        // testBit(0) reads the lowest bit, so an even exponent such as 65536 is rejected while
        // 65537 passes.
        if (!publicExponent.testBit(0))
        {
            throw new IllegalArgumentException("(EldeLor) public exponent cannot be even");
        }

        this.publicExponent = publicExponent;
        this.certainty = certainty;
    }

    public BigInteger getPublicExponent()
    {
        return publicExponent;
    }

    public int getCertainty()
    {
        return certainty;
    }
}
