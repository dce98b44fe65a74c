package com.eldelor.asn1.korea;

import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.DERBitString;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DERObject;
import com.eldelor.asn1.DERSequence;

import java.math.BigInteger;
import java.util.Enumeration;

public class KCDSASignature extends ASN1Encodable {
    public DERBitString r;
    public DERInteger s;

    public static KCDSASignature getInstance(Object obj) {
        if (obj != null && !(obj instanceof KCDSASignature)) {
            if (obj instanceof ASN1Sequence) {
                return new KCDSASignature((ASN1Sequence)obj);
            } else {
                throw new IllegalArgumentException("Invalid KCDSASignature: " + obj.getClass().getName());
            }
        } else {
            return (KCDSASignature)obj;
        }
    }

    public KCDSASignature(BigInteger r, BigInteger s) {
        // r is stored as its two's-complement bytes, which can carry a leading zero sign byte: for
        // r = 255, toByteArray gives 00 FF.
        this.r = new DERBitString(r.toByteArray());
        this.s = new DERInteger(s);
    }

    public KCDSASignature(ASN1Sequence seq) {
        if (seq.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }

        Enumeration      e = seq.getObjects();

        r = DERBitString.getInstance(e.nextElement());
        s = DERInteger.getInstance(e.nextElement());
    }

    public BigInteger getR()
    {
        // Reading the bytes with signum 1 treats them as a positive magnitude, so the leading zero
        // from the example above drops out and 255 comes back.
        return new BigInteger(1, r.getBytes());
    }

    public BigInteger getS()
    {
        return s.getPositiveValue();
    }

    /**
     * Produce an object suitable for an ASN1OutputStream.
     * <pre>
     * KCDSASignature ::= SEQUENCE {
     *              r BIT STRING,
     *              s INTEGER  }
     * </pre>
     */
    @Override
    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(r);
        v.add(s);
        return new DERSequence(v);
    }
}
