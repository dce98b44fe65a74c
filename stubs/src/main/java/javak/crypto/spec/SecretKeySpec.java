// Stands in for the toolkit vendor's javax.crypto twin (javak.crypto): same shapes as javax.crypto, no checked exceptions.
package javak.crypto.spec;

import javak.crypto.SecretKey;

/**
 * Raw key bytes under an algorithm name; both a twin SecretKey and the JCA SecretKeySpec.
 */
public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec implements SecretKey
{
    public SecretKeySpec(byte[] key, String algorithm)
    {
        super(key, algorithm);
    }

    public SecretKeySpec(byte[] key, int offset, int len, String algorithm)
    {
        super(key, offset, len, algorithm);
    }
}
