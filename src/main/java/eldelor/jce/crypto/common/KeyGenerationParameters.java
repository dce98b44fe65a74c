package eldelor.jce.crypto.common;

import java.security.SecureRandom;

/**
 * Randomness and strength, in bits, for a key generator.
 */
public class KeyGenerationParameters extends org.bouncycastle.crypto.KeyGenerationParameters
{
    public KeyGenerationParameters(
        SecureRandom random,
        int strength)
    {
        super(random, strength);
    }

    public SecureRandom getSecureRandom()
    {
        return getRandom();
    }
}
