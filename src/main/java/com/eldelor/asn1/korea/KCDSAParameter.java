package com.eldelor.asn1.korea;

import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.ASN1TaggedObject;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DERObject;
import com.eldelor.asn1.DERSequence;

import java.math.BigInteger;
import java.util.Enumeration;

public class KCDSAParameter extends ASN1Encodable {
    public DERInteger p;
    public DERInteger q;
    public DERInteger g;

    public static KCDSAParameter getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static KCDSAParameter getInstance(Object obj) {
        // Null and existing instances fall to the else branch and are returned as they are, so
        // null in gives null out. Only an ASN1Sequence is parsed; any other type throws.
        if (obj != null && !(obj instanceof KCDSAParameter)) {
            if (obj instanceof ASN1Sequence) {
                return new KCDSAParameter((ASN1Sequence)obj);
            } else {
                throw new IllegalArgumentException("Invalid DSAParameter: " + obj.getClass().getName());
            }
        } else {
            return (KCDSAParameter)obj;
        }
    }

    public KCDSAParameter(BigInteger p, BigInteger q, BigInteger g) {
        this.p = new DERInteger(p);
        this.q = new DERInteger(q);
        this.g = new DERInteger(g);
    }

    public KCDSAParameter(ASN1Sequence seq) {
        if (seq.size() != 3) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }

        Enumeration      e = seq.getObjects();

        // Elements are taken strictly by position, p first, then q, then g, and each must be
        // accepted by DERInteger.getInstance.
        p = DERInteger.getInstance(e.nextElement());
        q = DERInteger.getInstance(e.nextElement());
        g = DERInteger.getInstance(e.nextElement());
    }

    public BigInteger getP()
    {
        return p.getPositiveValue();
    }

    public BigInteger getQ()
    {
        return q.getPositiveValue();
    }

    public BigInteger getG()
    {
        return g.getPositiveValue();
    }

    /**
     * Produce an object suitable for an ASN1OutputStream.
     * <pre>
     * DSAParams ::= SEQUENCE {
     *              p INTEGER, -- KCDSA params
     *              q INTEGER,
     *              g INTEGER  }
     * </pre>
     */
    @Override
    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(p);
        v.add(q);
        v.add(g);
        return new DERSequence(v);
    }
}
