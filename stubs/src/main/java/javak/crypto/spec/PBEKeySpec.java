// Stands in for the toolkit vendor's javax.crypto twin (javak.crypto): same shapes as javax.crypto, no checked exceptions.
package javak.crypto.spec;

/**
 * A password for PBE; the JCA PBEKeySpec, so providers accept it.
 */
public class PBEKeySpec extends javax.crypto.spec.PBEKeySpec
{
    public PBEKeySpec(char[] password)
    {
        super(password);
    }

    public PBEKeySpec(char[] password, byte[] salt, int iterationCount)
    {
        super(password, salt, iterationCount);
    }
}
