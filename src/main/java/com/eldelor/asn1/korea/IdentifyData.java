package com.eldelor.asn1.korea;

import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.BERSequence;
import com.eldelor.asn1.DEREncodable;
import com.eldelor.asn1.DERObject;
import com.eldelor.asn1.DERSequence;
import com.eldelor.asn1.DERUTF8String;
import com.eldelor.asn1.x500.AttributeTypeAndValue;

import java.util.Enumeration;

public class IdentifyData extends ASN1Encodable {
    public DERUTF8String realName;
    public AttributeTypeAndValue[] userInfo;

    public static IdentifyData getInstance(Object o) {
        if (o instanceof IdentifyData) {
            return (IdentifyData)o;
        } else {
            return o != null?new IdentifyData(ASN1Sequence.getInstance(o)):null;
        }
    }

    public IdentifyData(ASN1Sequence seq) {
        this.realName = DERUTF8String.getInstance(seq.getObjectAt(0));
        // Only the second element is inspected, and any further elements are ignored.
        if(seq.size() > 1) {
            ASN1Sequence s = ASN1Sequence.getInstance(seq.getObjectAt(1));
            this.userInfo = new AttributeTypeAndValue[s.size()];
            int i = 0;

            for(Enumeration e = s.getObjects(); e.hasMoreElements(); ++i) {
                DEREncodable obj = (DEREncodable)e.nextElement();
                this.userInfo[i] = AttributeTypeAndValue.getInstance(obj);
            }
        }

    }

    public DERUTF8String getRealName() {
        return this.realName;
    }

    /**
     * Returns null both when no pair sequence was parsed and when it was empty. So for an encoded
     * empty sequence this gives null, while toASN1Object still writes that empty sequence back.
     */
    public AttributeTypeAndValue[] getUserInfos() {
        if(this.userInfo != null && this.userInfo.length >= 1) {
            AttributeTypeAndValue[] params = new AttributeTypeAndValue[this.userInfo.length];
            System.arraycopy(this.userInfo, 0, params, 0, this.userInfo.length);
            return params;
        } else {
            return null;
        }
    }

    @Override
    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.realName);
        if(this.userInfo != null) {
            v.add(new DERSequence(this.userInfo));
        }

        return new BERSequence(v);
    }
}
