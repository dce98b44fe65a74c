// Stands in for the PKCS#11 wrapper the toolkit vendor bundled (com.eldelor.pkcs11): no hardware token is present here.
package com.eldelor.pkcs11;

/**
 * Token / key store error with a numeric code (and an optional detail).
 */
public class PKCS11Exception extends Exception
{
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public PKCS11Exception(int errorCode)
    {
        super("PKCS11 error " + errorCode);
        this.errorCode = errorCode;
    }

    public PKCS11Exception(int errorCode, String detail)
    {
        super("PKCS11 error " + errorCode + " : " + detail);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
