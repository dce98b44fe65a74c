package com.eldelor.asn1.korea;

import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.BERSequence;
import com.eldelor.asn1.DERBitString;
import com.eldelor.asn1.DERObject;
import com.eldelor.asn1.DERPrintableString;

public class HashContent extends ASN1Encodable {
   public DERPrintableString idn;
   public DERBitString randomNum;

    public static HashContent getInstance(Object o) {
        if (o instanceof HashContent) {
            return (HashContent)o;
        } else {
            return o != null?new HashContent(ASN1Sequence.getInstance(o)):null;
        }
    }


   public HashContent(ASN1Sequence seq) {
      // Exactly two elements are required, so a missing or extra element is rejected before any
      // field is set.
      if(seq.size() != 2) {
         throw new IllegalArgumentException("Bad sequence size: " + seq.size());
      } else {
         this.idn = DERPrintableString.getInstance(seq.getObjectAt(0));
         this.randomNum = DERBitString.getInstance(seq.getObjectAt(1));
      }
   }

   public HashContent(DERPrintableString idn, DERBitString randomNum) {
      this.idn = idn;
      this.randomNum = randomNum;
   }

   public DERPrintableString getIdn() {
      return this.idn;
   }

   public DERBitString getRandomNum() {
      return this.randomNum;
   }

   @Override
   public DERObject toASN1Object() {
      // Elements are written in the order the parsing constructor reads them.
      ASN1EncodableVector v = new ASN1EncodableVector();
      v.add(this.idn);
      v.add(this.randomNum);
      return new BERSequence(v);
   }
}
