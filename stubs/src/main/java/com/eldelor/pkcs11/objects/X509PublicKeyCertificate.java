// Stands in for the PKCS#11 wrapper the toolkit vendor bundled (com.eldelor.pkcs11): no hardware token is present here.
package com.eldelor.pkcs11.objects;

/**
 * An X.509 certificate object (or search template): CKA_ID and the DER in CKA_VALUE.
 */
public class X509PublicKeyCertificate extends Object
{
    private final ByteArrayAttribute id = new ByteArrayAttribute();
    private final ByteArrayAttribute value = new ByteArrayAttribute();

    public ByteArrayAttribute getId()
    {
        return id;
    }

    public ByteArrayAttribute getValue()
    {
        return value;
    }
}
