// Stands in for the PKCS#11 wrapper the toolkit vendor bundled (com.eldelor.pkcs11): no hardware token is present here.
package com.eldelor.pkcs11;

import com.eldelor.pkcs11.objects.PrivateKey;
import com.eldelor.pkcs11.objects.X509PublicKeyCertificate;

/**
 * A private key object of a token with its certificate object.
 */
public class KeyAndCertificate
{
    private final PrivateKey key;
    private final X509PublicKeyCertificate certificate;

    public KeyAndCertificate(PrivateKey key, X509PublicKeyCertificate certificate)
    {
        this.key = key;
        this.certificate = certificate;
    }

    public PrivateKey getKey()
    {
        return key;
    }

    public X509PublicKeyCertificate getCertificate()
    {
        return certificate;
    }
}
