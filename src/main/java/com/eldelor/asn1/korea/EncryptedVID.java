/*
 * Converts between an ASN.1 sequence of explicitly tagged elements and four public fields: two
 * algorithm identifiers, an issuer-and-serial certificate reference and an octet string. Parsing
 * goes through getInstance, which returns an existing instance unchanged, returns null for null
 * and otherwise parses a sequence. toASN1Object rebuilds the sequence with a version of 0 under
 * tag [0].
 */
package com.eldelor.asn1.korea;

import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1OctetString;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.ASN1TaggedObject;
import com.eldelor.asn1.BERSequence;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DERObject;
import com.eldelor.asn1.DERTaggedObject;
import com.eldelor.asn1.cms.IssuerAndSerialNumber;
import com.eldelor.asn1.x509.AlgorithmIdentifier;

import java.util.Enumeration;

public class EncryptedVID extends ASN1Encodable {
    public AlgorithmIdentifier vidHashAlg;
    public AlgorithmIdentifier vidEncAlg;
    public IssuerAndSerialNumber certID;
    public ASN1OctetString encryptedVID;

    public static EncryptedVID getInstance(Object o) {
        if (o instanceof EncryptedVID) {
            return (EncryptedVID)o;
        } else {
            return o != null?new EncryptedVID(ASN1Sequence.getInstance(o)):null;
        }
    }

    private EncryptedVID(ASN1Sequence seq) {
        Enumeration e = seq.getObjects();

        while(e.hasMoreElements()) {
            // Every element must be a tagged object, and anything else fails this cast. Tags may
            // arrive in any order, and a repeated tag overwrites the field set earlier.
            ASN1TaggedObject obj = (ASN1TaggedObject)e.nextElement();
            switch(obj.getTagNo()) {
                case 0:
                    // Tag [0] carries the version, which is read past and not kept, so a
                    // re-encoded object always states version 0.
                    break;
                case 1:
                    this.vidHashAlg = AlgorithmIdentifier.getInstance(obj, true);
                    break;
                case 2:
                    this.vidEncAlg = AlgorithmIdentifier.getInstance(obj, true);
                    break;
                case 3:
                    this.certID = IssuerAndSerialNumber.getInstance(obj, true);
                    break;
                case 4:
                    this.encryptedVID = ASN1OctetString.getInstance(obj, true);
                    break;
                default:
                    throw new IllegalArgumentException("unknown tag number: " + obj.getTagNo());
            }
        }

    }

    @Override
    public DERObject toASN1Object() {
        ASN1EncodableVector vec = new ASN1EncodableVector();
        DERInteger version = new DERInteger(0);
        vec.add(new DERTaggedObject(true, 0, version));
        // Only tag [1] is optional on output; tags [2] to [4] are added without a null check.
        if(this.vidHashAlg != null) {
            vec.add(new DERTaggedObject(true, 1, this.vidHashAlg));
        }

        vec.add(new DERTaggedObject(true, 2, this.vidEncAlg));
        vec.add(new DERTaggedObject(true, 3, this.certID));
        vec.add(new DERTaggedObject(true, 4, this.encryptedVID));
        return new BERSequence(vec);
    }
}
