/*
 * Comparator that orders org.ietf.ldap entries by delegating to a com.novell.ldap attribute-name
 * comparator built from the same constructor arguments. compare unwraps both entries before
 * delegating, and locale settings pass straight through to the wrapped comparator.
 */
package org.ietf.ldap;

import java.util.Comparator;
import java.util.Locale;

public class LDAPCompareAttrNames implements Comparator {
    private com.novell.ldap.LDAPCompareAttrNames comp;

    public LDAPCompareAttrNames(String attrName) {
        comp = new com.novell.ldap.LDAPCompareAttrNames(attrName);
    }

    public LDAPCompareAttrNames(String attrName, boolean ascending) {
        comp = new com.novell.ldap.LDAPCompareAttrNames(attrName, ascending);
    }

    public LDAPCompareAttrNames(String[] attributeNames) {
        comp = new com.novell.ldap.LDAPCompareAttrNames(attributeNames);
    }

    /**
     * The library's checked exception is rethrown wrapped in this package's LDAPException, so
     * callers see only org.ietf.ldap types.
     */
    public LDAPCompareAttrNames(String[] attributeNames, boolean[] ascendingFlags) throws LDAPException {
        try {
            comp = new com.novell.ldap.LDAPCompareAttrNames(attributeNames, ascendingFlags);
        } catch(com.novell.ldap.LDAPException ldape) {
            throw new LDAPException(ldape);
        }
    }

    /**
     * Both arguments must be org.ietf.ldap.LDAPEntry or the cast throws ClassCastException, and a
     * null argument fails with NullPointerException at getWrappedObject.
     */
    public int compare(Object obj1, Object obj2) {
        com.novell.ldap.LDAPEntry entry1 = ((org.ietf.ldap.LDAPEntry)obj1).getWrappedObject();
        com.novell.ldap.LDAPEntry entry2 = ((org.ietf.ldap.LDAPEntry)obj2).getWrappedObject();
        return comp.compare(entry1, entry2);
    }

    /**
     * Equality is decided by the wrapped comparators. Any object of another class, including null,
     * is unequal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof LDAPCompareAttrNames)) {
            return false;
        }
        return comp.equals(((LDAPCompareAttrNames)obj).getWrappedObject());
    }

    public Locale getLocale() {
        return comp.getLocale();
    }

    public void setLocale(Locale locale) {
        comp.setLocale(locale);
    }

    public com.novell.ldap.LDAPCompareAttrNames getWrappedObject() {
        return comp;
    }
}
