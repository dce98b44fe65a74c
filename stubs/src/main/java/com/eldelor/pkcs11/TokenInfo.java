// Stands in for the PKCS#11 wrapper the toolkit vendor bundled (com.eldelor.pkcs11): no hardware token is present here.
package com.eldelor.pkcs11;

/**
 * Flags of a token.
 */
public class TokenInfo
{
    public boolean isLoginRequired()
    {
        return true;
    }

    public boolean isProtectedAuthenticationPath()
    {
        return false;
    }
}
