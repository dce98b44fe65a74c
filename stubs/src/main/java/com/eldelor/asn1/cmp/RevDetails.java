// Stands in for the toolkit vendor's com.eldelor.asn1.cmp.RevDetails (BouncyCastle 1.46's class plus the RFC 2510 revocationReason form); replaces the relocated 1.46 class.
package com.eldelor.asn1.cmp;

import java.util.Enumeration;

import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.DERBitString;
import com.eldelor.asn1.DERGeneralizedTime;
import com.eldelor.asn1.DERObject;
import com.eldelor.asn1.DERSequence;
import com.eldelor.asn1.crmf.CertTemplate;
import com.eldelor.asn1.x509.ReasonFlags;
import com.eldelor.asn1.x509.X509Extensions;

/**
 * RevDetails ::= SEQUENCE {
 *     certDetails         CertTemplate,
 *     revocationReason    ReasonFlags      OPTIONAL,   -- RFC 2510
 *     badSinceDate        GeneralizedTime  OPTIONAL,   -- RFC 2510
 *     crlEntryDetails     Extensions       OPTIONAL }
 */
public class RevDetails
    extends ASN1Encodable
{
    private CertTemplate       certDetails;
    private ReasonFlags        revocationReason;
    private DERGeneralizedTime badSinceDate;
    private X509Extensions     crlEntryDetails;

    private RevDetails(
        ASN1Sequence seq)
    {
        Enumeration en = seq.getObjects();

        certDetails = CertTemplate.getInstance(en.nextElement());

        while (en.hasMoreElements())
        {
            Object o = en.nextElement();

            if (o instanceof DERBitString)
            {
                revocationReason = new ReasonFlags((DERBitString)o);
            }
            else if (o instanceof DERGeneralizedTime)
            {
                badSinceDate = (DERGeneralizedTime)o;
            }
            else
            {
                crlEntryDetails = X509Extensions.getInstance(o);
            }
        }
    }

    public static RevDetails getInstance(
        Object o)
    {
        if (o instanceof RevDetails)
        {
            return (RevDetails)o;
        }

        if (o instanceof ASN1Sequence)
        {
            return new RevDetails((ASN1Sequence)o);
        }

        throw new IllegalArgumentException("Invalid object: " + o.getClass().getName());
    }

    public RevDetails(
        CertTemplate certDetails)
    {
        this.certDetails = certDetails;
    }

    public RevDetails(
        CertTemplate   certDetails,
        X509Extensions crlEntryDetails)
    {
        this.certDetails = certDetails;
        this.crlEntryDetails = crlEntryDetails;
    }

    /**
     * RFC 2510 form: the certificate and the reason for its revocation (null for none).
     */
    public RevDetails(
        CertTemplate certDetails,
        ReasonFlags  revocationReason)
    {
        this.certDetails = certDetails;
        this.revocationReason = revocationReason;
    }

    public CertTemplate getCertDetails()
    {
        return certDetails;
    }

    public ReasonFlags getRevocationReason()
    {
        return revocationReason;
    }

    public DERGeneralizedTime getBadSinceDate()
    {
        return badSinceDate;
    }

    public X509Extensions getCrlEntryDetails()
    {
        return crlEntryDetails;
    }

    public DERObject toASN1Object()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(certDetails);

        if (revocationReason != null)
        {
            v.add(revocationReason);
        }

        if (badSinceDate != null)
        {
            v.add(badSinceDate);
        }

        if (crlEntryDetails != null)
        {
            v.add(crlEntryDetails);
        }

        return new DERSequence(v);
    }
}
