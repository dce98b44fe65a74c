/*
 * Stores PKCS#12 bag attributes by OID in a Hashtable while a Vector records the order in which
 * each OID was first set, so getBagAttributeKeys enumerates in that order.
 */
package eldelor.jce.provider;

import com.eldelor.asn1.DEREncodable;
import com.eldelor.asn1.DERObjectIdentifier;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * PKCS#12 bag attributes (friendlyName, localKeyId ...) kept in insertion order.
 */
public class PKCS12BagAttributeCarrierImpl
{
    private Hashtable pkcs12Attributes = new Hashtable();
    private Vector    pkcs12Ordering = new Vector();

    public PKCS12BagAttributeCarrierImpl()
    {
    }

    /**
     * Setting an existing OID again replaces its value without adding it to the order twice. A
     * null oid or attribute makes Hashtable throw NullPointerException.
     */
    public void setBagAttribute(
        DERObjectIdentifier oid,
        DEREncodable        attribute)
    {
        // a replaced value keeps the original position
        if (!pkcs12Attributes.containsKey(oid))
        {
            pkcs12Ordering.addElement(oid);
        }
        pkcs12Attributes.put(oid, attribute);
    }

    public DEREncodable getBagAttribute(
        DERObjectIdentifier oid)
    {
        // An OID that was never set gives null.
        return (DEREncodable)pkcs12Attributes.get(oid);
    }

    public Enumeration getBagAttributeKeys()
    {
        return pkcs12Ordering.elements();
    }
}
