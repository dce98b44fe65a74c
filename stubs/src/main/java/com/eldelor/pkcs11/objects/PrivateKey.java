// Stands in for the PKCS#11 wrapper the toolkit vendor bundled (com.eldelor.pkcs11): no hardware token is present here.
package com.eldelor.pkcs11.objects;

/**
 * A private key object (or search template) with its CKA_ID.
 */
public class PrivateKey extends Object
{
    private final ByteArrayAttribute id = new ByteArrayAttribute();

    public ByteArrayAttribute getId()
    {
        return id;
    }
}
