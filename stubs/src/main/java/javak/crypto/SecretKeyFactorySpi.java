// Stands in for the toolkit vendor's javax.crypto twin (javak.crypto): same shapes as javax.crypto, no checked exceptions.
package javak.crypto;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Secret-key factory SPI of the twin: a JCA SecretKeyFactorySpi whose methods take and give twin SecretKeys.
 * JCA calls with other keys reach them as a twin SecretKeySpec of the same bytes and name.
 */
public abstract class SecretKeyFactorySpi extends javax.crypto.SecretKeyFactorySpi
{
    public SecretKeyFactorySpi()
    {
    }

    protected abstract SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException;

    protected abstract KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException;

    protected abstract SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException;

    protected final KeySpec engineGetKeySpec(javax.crypto.SecretKey key, Class keySpec) throws InvalidKeySpecException
    {
        return engineGetKeySpec(Unchecked.secretKey(key), keySpec);
    }

    protected final javax.crypto.SecretKey engineTranslateKey(javax.crypto.SecretKey key) throws InvalidKeyException
    {
        return engineTranslateKey(Unchecked.secretKey(key));
    }
}
