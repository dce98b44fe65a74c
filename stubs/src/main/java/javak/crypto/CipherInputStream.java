// Stands in for the toolkit vendor's javax.crypto twin (javak.crypto): same shapes as javax.crypto, no checked exceptions.
package javak.crypto;

import java.io.InputStream;

/**
 * Reads through a twin Cipher; the JCA CipherInputStream does the work.
 */
public class CipherInputStream extends javax.crypto.CipherInputStream
{
    public CipherInputStream(InputStream is, Cipher c)
    {
        super(is, c.getCipher());
    }
}
