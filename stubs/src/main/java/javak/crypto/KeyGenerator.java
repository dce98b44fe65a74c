// Stands in for the toolkit vendor's javax.crypto twin (javak.crypto): same shapes as javax.crypto, no checked exceptions.
package javak.crypto;

import java.security.SecureRandom;

/**
 * javax.crypto.KeyGenerator without checked exceptions; keys come back as twin SecretKeys.
 */
public class KeyGenerator
{
    private final javax.crypto.KeyGenerator generator;

    protected KeyGenerator(javax.crypto.KeyGenerator generator)
    {
        this.generator = generator;
    }

    public static KeyGenerator getInstance(String algorithm, String provider)
    {
        try
        {
            return new KeyGenerator(javax.crypto.KeyGenerator.getInstance(algorithm, provider));
        }
        catch (Exception e)
        {
            throw Unchecked.wrap(e);
        }
    }

    public void init(int keysize, SecureRandom random)
    {
        generator.init(keysize, random);
    }

    public SecretKey generateKey()
    {
        return Unchecked.secretKey(generator.generateKey());
    }
}
