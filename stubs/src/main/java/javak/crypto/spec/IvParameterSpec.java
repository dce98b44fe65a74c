// Stands in for the toolkit vendor's javax.crypto twin (javak.crypto): same shapes as javax.crypto, no checked exceptions.
package javak.crypto.spec;

/**
 * An initialisation vector; the JCA IvParameterSpec, so providers accept it.
 */
public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec
{
    public IvParameterSpec(byte[] iv)
    {
        super(iv);
    }

    public IvParameterSpec(byte[] iv, int offset, int len)
    {
        super(iv, offset, len);
    }
}
