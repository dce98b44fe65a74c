// Stands in for the PKCS#11 wrapper the toolkit vendor bundled (com.eldelor.pkcs11): no hardware token is present here.
package com.eldelor.pkcs11;

/**
 * A session with a token (never opened here: Token.openSession fails). Searches find nothing.
 */
public class Session
{
    private final Module module = new Module();

    public Module getModule()
    {
        return module;
    }

    public void login(boolean userType, char[] pin)
    {
        throw new IllegalStateException("no PKCS#11 token present");
    }

    public void findObjectsInit(com.eldelor.pkcs11.objects.Object template)
    {
    }

    public com.eldelor.pkcs11.objects.Object[] findObjects(int maxObjectCount)
    {
        return new com.eldelor.pkcs11.objects.Object[0];
    }

    public void findObjectsFinal()
    {
    }

    public void closeSession()
    {
    }
}
