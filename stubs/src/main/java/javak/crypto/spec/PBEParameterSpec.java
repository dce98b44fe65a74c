// Stands in for the toolkit vendor's javax.crypto twin (javak.crypto): same shapes as javax.crypto, no checked exceptions.
package javak.crypto.spec;

/**
 * Salt and iteration count for PBE; the JCA PBEParameterSpec, so providers accept it.
 */
public class PBEParameterSpec extends javax.crypto.spec.PBEParameterSpec
{
    public PBEParameterSpec(byte[] salt, int iterationCount)
    {
        super(salt, iterationCount);
    }
}
