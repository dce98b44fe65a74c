// Stands in for the toolkit vendor's com.eldelor.asn1.cms.IssuerAndSerialNumber (BouncyCastle 1.46's class plus getInstance(tagged, explicit)); replaces the relocated 1.46 class.
package com.eldelor.asn1.cms;

import java.math.BigInteger;

import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.ASN1TaggedObject;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DERObject;
import com.eldelor.asn1.DERSequence;
import com.eldelor.asn1.x500.X500Name;
import com.eldelor.asn1.x509.X509Name;

/**
 * IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber CertificateSerialNumber }
 */
public class IssuerAndSerialNumber
    extends ASN1Encodable
{
    private X500Name   name;
    private DERInteger serialNumber;

    public static IssuerAndSerialNumber getInstance(
        Object obj)
    {
        if (obj == null || obj instanceof IssuerAndSerialNumber)
        {
            return (IssuerAndSerialNumber)obj;
        }
        if (obj instanceof ASN1Sequence)
        {
            return new IssuerAndSerialNumber((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException("Illegal object in IssuerAndSerialNumber: " + obj.getClass().getName());
    }

    /**
     * From a tagged object: explicit true when the tag wraps the sequence, false when it
     * replaces the sequence tag.
     */
    public static IssuerAndSerialNumber getInstance(
        ASN1TaggedObject obj,
        boolean          explicit)
    {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public IssuerAndSerialNumber(
        ASN1Sequence seq)
    {
        this.name = X500Name.getInstance(seq.getObjectAt(0));
        this.serialNumber = (DERInteger)seq.getObjectAt(1);
    }

    public IssuerAndSerialNumber(
        X500Name   name,
        BigInteger serialNumber)
    {
        this.name = name;
        this.serialNumber = new DERInteger(serialNumber);
    }

    public IssuerAndSerialNumber(
        X509Name   name,
        BigInteger serialNumber)
    {
        this(name, new DERInteger(serialNumber));
    }

    public IssuerAndSerialNumber(
        X509Name   name,
        DERInteger serialNumber)
    {
        this.name = X500Name.getInstance(name.getDERObject());
        this.serialNumber = serialNumber;
    }

    public X500Name getName()
    {
        return name;
    }

    public DERInteger getSerialNumber()
    {
        return serialNumber;
    }

    public DERObject toASN1Object()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(name);
        v.add(serialNumber);

        return new DERSequence(v);
    }
}
