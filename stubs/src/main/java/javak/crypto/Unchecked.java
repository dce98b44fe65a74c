// Stands in for the toolkit vendor's javax.crypto twin (javak.crypto): same shapes as javax.crypto, no checked exceptions.
package javak.crypto;

import javax.crypto.spec.SecretKeySpec;

/**
 * Shared helpers of the twin: checked JCA exceptions leave as unchecked ones, foreign keys are wrapped.
 */
final class Unchecked
{
    private Unchecked()
    {
    }

    static RuntimeException wrap(Exception e)
    {
        if (e instanceof RuntimeException)
        {
            return (RuntimeException)e;
        }
        return new IllegalStateException(e.getMessage(), e);
    }

    /** A key of the twin type: returned as is when it already is one, else its bytes under its name. */
    static SecretKey secretKey(javax.crypto.SecretKey key)
    {
        if (key == null || key instanceof SecretKey)
        {
            return (SecretKey)key;
        }
        return new javak.crypto.spec.SecretKeySpec(key.getEncoded(), key.getAlgorithm());
    }
}
