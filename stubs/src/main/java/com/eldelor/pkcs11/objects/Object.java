// Stands in for the PKCS#11 wrapper the toolkit vendor bundled (com.eldelor.pkcs11): no hardware token is present here.
package com.eldelor.pkcs11.objects;

/**
 * An object on a token, known by its handle.
 */
public class Object
{
    protected long objectHandle = -1;

    public long getObjectHandle()
    {
        return objectHandle;
    }
}
