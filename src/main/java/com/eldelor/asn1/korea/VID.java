package com.eldelor.asn1.korea;

import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1OctetString;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.BERSequence;
import com.eldelor.asn1.DERObject;
import com.eldelor.asn1.x509.AlgorithmIdentifier;

public class VID extends ASN1Encodable {
    public AlgorithmIdentifier hashAlg;
    public ASN1OctetString virtualID;

    public static VID getInstance(Object o) {
        if (o instanceof VID) {
            return (VID)o;
        } else {
            return o != null?new VID(ASN1Sequence.getInstance(o)):null;
        }
    }

    public VID(ASN1Sequence seq) {
        if(seq.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        } else {
            this.hashAlg = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
            this.virtualID = ASN1OctetString.getInstance(seq.getObjectAt(1));
        }
    }

    public VID(AlgorithmIdentifier hashAlg, ASN1OctetString virtualID) {
        this.hashAlg = hashAlg;
        this.virtualID = virtualID;
    }

    public AlgorithmIdentifier getHashAlg() {
        return this.hashAlg;
    }

    public ASN1OctetString getVirtualID() {
        return this.virtualID;
    }

    @Override
    public DERObject toASN1Object() {
        // Fields go out in the order the parsing constructor reads them, index 0 and then index 1.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.hashAlg);
        v.add(this.virtualID);
        return new BERSequence(v);
    }
}
