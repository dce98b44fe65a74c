// Stands in for the PKCS#11 wrapper the toolkit vendor bundled (com.eldelor.pkcs11): no hardware token is present here.
package com.eldelor.pkcs11.objects;

/**
 * A byte array attribute of a token object (CKA_ID, CKA_VALUE ...).
 */
public class ByteArrayAttribute
{
    private byte[] value;

    public byte[] getByteArrayValue()
    {
        return value;
    }

    public void setByteArrayValue(byte[] value)
    {
        this.value = value;
    }
}
