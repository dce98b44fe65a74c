/*
 * Wraps a com.novell.ldap auth provider behind the org.ietf.ldap API and forwards the DN and
 * password reads to it. getWrappedObject exposes the wrapped instance.
 */
package org.ietf.ldap;

public class LDAPAuthProvider {
    public com.novell.ldap.LDAPAuthProvider auth;

    public LDAPAuthProvider(String dn, byte[] ldappw) {
        auth = new com.novell.ldap.LDAPAuthProvider(dn, ldappw);
    }

    public String getDN() {
        return auth.getDN();
    }

    public byte[] getPassword() {
        return auth.getPassword();
    }

    public com.novell.ldap.LDAPAuthProvider getWrappedObject() {
        return auth;
    }
}
