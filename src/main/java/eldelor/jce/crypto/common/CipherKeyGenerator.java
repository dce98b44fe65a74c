/*
 * Fills random keys sized by the bit strength given to init, so init must run before generateKey.
 */
package eldelor.jce.crypto.common;

import java.security.SecureRandom;

public class CipherKeyGenerator
{
    public SecureRandom random;
    public int strength;

    public void init(
        KeyGenerationParameters param)
    {
        this.random = param.getSecureRandom();
        // Rounds bits up to whole bytes: 128 gives 16 and 129 gives 17.
        this.strength = (param.getStrength() + 7) / 8;
    }

    public byte[] generateKey()
    {
        byte[] key = new byte[strength];
        
        random.nextBytes(key);
        return key;
    }
}
