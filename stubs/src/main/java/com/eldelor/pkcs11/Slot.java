// Stands in for the PKCS#11 wrapper the toolkit vendor bundled (com.eldelor.pkcs11): no hardware token is present here.
package com.eldelor.pkcs11;

/**
 * A reader slot of a module.
 */
public class Slot
{
    private final Token token = new Token();

    public Token getToken()
    {
        return token;
    }
}
