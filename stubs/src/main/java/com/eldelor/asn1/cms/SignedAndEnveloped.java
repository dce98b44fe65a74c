// Stands in for the toolkit vendor's com.eldelor.asn1.cms.SignedAndEnveloped (no BouncyCastle version has it): PKCS#7 SignedAndEnvelopedData, RFC 2315 section 11.
package com.eldelor.asn1.cms;

import java.util.Enumeration;

import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.ASN1Set;
import com.eldelor.asn1.ASN1TaggedObject;
import com.eldelor.asn1.BERSequence;
import com.eldelor.asn1.DEREncodable;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DERObject;
import com.eldelor.asn1.DERTaggedObject;

/**
 * SignedAndEnvelopedData ::= SEQUENCE {
 *     version                 Version,               -- 1
 *     recipientInfos          RecipientInfos,
 *     digestAlgorithms        DigestAlgorithmIdentifiers,
 *     encryptedContentInfo    EncryptedContentInfo,
 *     certificates        [0] IMPLICIT ExtendedCertificatesAndCertificates OPTIONAL,
 *     crls                [1] IMPLICIT CertificateRevocationLists OPTIONAL,
 *     signerInfos             SignerInfos }
 */
public class SignedAndEnveloped
    extends ASN1Encodable
{
    private DERInteger           version;
    private ASN1Set              recipientInfos;
    private ASN1Set              digestAlgorithms;
    private EncryptedContentInfo encryptedContentInfo;
    private ASN1Set              certificates;
    private ASN1Set              crls;
    private ASN1Set              signerInfos;

    public static SignedAndEnveloped getInstance(
        Object o)
    {
        if (o == null || o instanceof SignedAndEnveloped)
        {
            return (SignedAndEnveloped)o;
        }
        if (o instanceof ASN1Sequence)
        {
            return new SignedAndEnveloped((ASN1Sequence)o);
        }

        throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
    }

    public SignedAndEnveloped(
        ASN1Set              recipientInfos,
        ASN1Set              digestAlgorithms,
        EncryptedContentInfo encryptedContentInfo,
        ASN1Set              certificates,
        ASN1Set              signerInfos)
    {
        this.version = new DERInteger(1);
        this.recipientInfos = recipientInfos;
        this.digestAlgorithms = digestAlgorithms;
        this.encryptedContentInfo = encryptedContentInfo;
        this.certificates = certificates;
        this.signerInfos = signerInfos;
    }

    public SignedAndEnveloped(
        ASN1Sequence seq)
    {
        Enumeration e = seq.getObjects();

        version = (DERInteger)e.nextElement();
        recipientInfos = ASN1Set.getInstance(e.nextElement());
        digestAlgorithms = ASN1Set.getInstance(e.nextElement());
        encryptedContentInfo = EncryptedContentInfo.getInstance(e.nextElement());

        while (e.hasMoreElements())
        {
            DERObject o = ((DEREncodable)e.nextElement()).getDERObject();

            if (o instanceof ASN1TaggedObject)
            {
                ASN1TaggedObject tagged = (ASN1TaggedObject)o;

                if (tagged.getTagNo() == 0)
                {
                    certificates = ASN1Set.getInstance(tagged, false);
                }
                else if (tagged.getTagNo() == 1)
                {
                    crls = ASN1Set.getInstance(tagged, false);
                }
                else
                {
                    throw new IllegalArgumentException("unknown tag value " + tagged.getTagNo());
                }
            }
            else
            {
                signerInfos = ASN1Set.getInstance(o);
            }
        }
    }

    public DERInteger getVersion()
    {
        return version;
    }

    public ASN1Set getRecipientInfos()
    {
        return recipientInfos;
    }

    public ASN1Set getDigestAlgorithms()
    {
        return digestAlgorithms;
    }

    public EncryptedContentInfo getEncryptedContentInfo()
    {
        return encryptedContentInfo;
    }

    public ASN1Set getCertificates()
    {
        return certificates;
    }

    /**
     * The first certificate (the signer's), or null when the message carries none.
     */
    public DEREncodable getCertificate()
    {
        if (certificates == null || certificates.size() == 0)
        {
            return null;
        }
        return certificates.getObjectAt(0);
    }

    public ASN1Set getCRLs()
    {
        return crls;
    }

    public ASN1Set getSignerInfos()
    {
        return signerInfos;
    }

    public DERObject toASN1Object()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(version);
        v.add(recipientInfos);
        v.add(digestAlgorithms);
        v.add(encryptedContentInfo);

        if (certificates != null)
        {
            v.add(new DERTaggedObject(false, 0, certificates));
        }

        if (crls != null)
        {
            v.add(new DERTaggedObject(false, 1, crls));
        }

        v.add(signerInfos);

        return new BERSequence(v);
    }
}
