// Stands in for the toolkit vendor's javax.crypto twin (javak.crypto): same shapes as javax.crypto, no checked exceptions.
package javak.crypto;

/**
 * Key generator SPI of the twin: a JCA KeyGeneratorSpi whose keys are twin SecretKeys.
 */
public abstract class KeyGeneratorSpi extends javax.crypto.KeyGeneratorSpi
{
    public KeyGeneratorSpi()
    {
    }

    protected abstract SecretKey engineGenerateKey();
}
