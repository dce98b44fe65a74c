// Stands in for the PKCS#11 wrapper the toolkit vendor bundled (com.eldelor.pkcs11): no hardware token is present here.
package com.eldelor.pkcs11;

/**
 * The token in a slot. None is ever present, so opening a session fails.
 */
public class Token
{
    private final TokenInfo info = new TokenInfo();

    public long getTokenID()
    {
        return 0L;
    }

    public TokenInfo getTokenInfo()
    {
        return info;
    }

    public Session openSession(boolean serialSession, boolean rwSession, Object application, Object notify)
    {
        throw new IllegalStateException("no PKCS#11 token present");
    }
}
