// Stands in for the PKCS#11 wrapper the toolkit vendor bundled (com.eldelor.pkcs11): no hardware token is present here.
package com.eldelor.pkcs11;

/**
 * A failure reported by a token.
 */
public class TokenException extends Exception
{
    private static final long serialVersionUID = 1L;

    public TokenException(String message)
    {
        super(message);
    }
}
