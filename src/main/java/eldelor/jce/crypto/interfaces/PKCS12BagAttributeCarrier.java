package eldelor.jce.crypto.interfaces;

import java.util.Enumeration;

import com.eldelor.asn1.DEREncodable;
import com.eldelor.asn1.DERObjectIdentifier;

/**
 * A key or certificate that carries PKCS#12 bag attributes (friendly name, local key id ...).
 */
public interface PKCS12BagAttributeCarrier
{
    public void setBagAttribute(DERObjectIdentifier oid, DEREncodable attribute);

    public DEREncodable getBagAttribute(DERObjectIdentifier oid);

    public Enumeration getBagAttributeKeys();
}
