// Stands in for the toolkit vendor's javax.crypto twin (javak.crypto): same shapes as javax.crypto, no checked exceptions.
package javak.crypto;

import java.security.spec.KeySpec;

/**
 * javax.crypto.SecretKeyFactory without checked exceptions; keys come back as twin SecretKeys.
 */
public class SecretKeyFactory
{
    private final javax.crypto.SecretKeyFactory factory;

    protected SecretKeyFactory(javax.crypto.SecretKeyFactory factory)
    {
        this.factory = factory;
    }

    public static SecretKeyFactory getInstance(String algorithm, String provider)
    {
        try
        {
            return new SecretKeyFactory(javax.crypto.SecretKeyFactory.getInstance(algorithm, provider));
        }
        catch (Exception e)
        {
            throw Unchecked.wrap(e);
        }
    }

    public SecretKey generateSecret(KeySpec keySpec)
    {
        try
        {
            return Unchecked.secretKey(factory.generateSecret(keySpec));
        }
        catch (Exception e)
        {
            throw Unchecked.wrap(e);
        }
    }
}
