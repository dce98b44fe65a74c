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

    public void setBagAttribute(
        DERObjectIdentifier oid,
        DEREncodable        attribute)
    {
        if (pkcs12Attributes.containsKey(oid))
        {
            // replace the value, keep the original position
            pkcs12Attributes.put(oid, attribute);
        }
        else
        {
            pkcs12Attributes.put(oid, attribute);
            pkcs12Ordering.addElement(oid);
        }
    }

    public DEREncodable getBagAttribute(
        DERObjectIdentifier oid)
    {
        return (DEREncodable)pkcs12Attributes.get(oid);
    }

    public Enumeration getBagAttributeKeys()
    {
        return pkcs12Ordering.elements();
    }
}
