/*
 * Subclass of the com.novell.ldap control that exposes it under the org.ietf.ldap API. The copy
 * constructor builds a new control from another control's ID, criticality and value.
 */
package org.ietf.ldap;

public class LDAPControl extends com.novell.ldap.LDAPControl {
    public LDAPControl(String oid, boolean critical, byte[] values) {
        super(oid, critical, values);
    }

    public LDAPControl(com.novell.ldap.LDAPControl ctrl) {
        super(ctrl.getID(), ctrl.isCritical(), ctrl.getValue());
    }

    public Object clone() {
        return super.clone();
    }

    public void setValue(byte[] value) {
        super.setValue(value);
    }
}
