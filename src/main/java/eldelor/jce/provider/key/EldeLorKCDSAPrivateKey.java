/*
 * Represents a KCDSA private value x with its p, q, g parameters. It is decoded from a PKCS#8
 * PrivateKeyInfo or copied from another key, a spec or engine parameters, and encoded back as
 * PKCS#8 under the kcdsa1 identifier. It carries two separate attribute stores: an ASN1Set that
 * travels with the PKCS#8 encoding, and a PKCS#12 bag-attribute map that getEncoded does not
 * include.
 */
package eldelor.jce.provider.key;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.ASN1Set;
import com.eldelor.asn1.DEREncodable;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DERObjectIdentifier;
import com.eldelor.asn1.kisa.KISAObjectIdentifiers;
import com.eldelor.asn1.korea.KCDSAParameter;
import com.eldelor.asn1.pkcs.PrivateKeyInfo;
import com.eldelor.asn1.x509.AlgorithmIdentifier;
import com.eldelor.asn1.x509.DSAParameter;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.math.BigInteger;
import java.util.Enumeration;

import eldelor.jce.crypto.interfaces.KCDSAParams;
import eldelor.jce.crypto.interfaces.KCDSAPrivateKey;
import eldelor.jce.crypto.interfaces.PKCS12BagAttributeCarrier;
import eldelor.jce.crypto.params.KCDSAPrivateKeyParameters;
import eldelor.jce.crypto.spec.KCDSAParameterSpec;
import eldelor.jce.crypto.spec.KCDSAPrivateKeySpec;
import eldelor.jce.provider.PKCS12BagAttributeCarrierImpl;

public class EldeLorKCDSAPrivateKey
    implements KCDSAPrivateKey, PKCS12BagAttributeCarrier
{
    public BigInteger             y;
    public BigInteger             x;
    public KCDSAParams      kcdsaSpec;
    /**
     * Backs the bag-attribute methods and is kept apart from attributes, so bag attributes set
     * here never appear in the PKCS#8 encoding.
     */
    private PKCS12BagAttributeCarrierImpl   attrCarrier = new PKCS12BagAttributeCarrierImpl();

    /**
     * PKCS#8 attributes, read from the decoded PrivateKeyInfo or copied from another
     * KCDSAPrivateKey. The spec and engine-parameter constructors leave this null.
     */
    public ASN1Set                                         attributes;

    public EldeLorKCDSAPrivateKey(
        PrivateKeyInfo     info)
    {
        try {
            // Parameters are decoded as a KCDSAParameter sequence and the key as a DER integer.
            // Any failure, including a wrong ASN.1 type, is rethrown as a RuntimeException with
            // the decode-failure text.
            KCDSAParameter   params = new KCDSAParameter((ASN1Sequence)info.getAlgorithmId().getParameters());
            DERInteger      derX = (DERInteger)info.getPrivateKey();

            setAttributes(info.getAttributes());
            this.x = derX.getValue();

          this.kcdsaSpec = new KCDSAParameterSpec(params.getP(),
                                                  params.getQ(),
                                                  params.getG());
        } catch (Exception e) {
            KCaseLogging.print(e);
            throw new RuntimeException(SdkHelpers.appendException(e,new StringBuilder("(EldeLor) "+"PrivateKey decoded fail : ")));
        }
    }

    public EldeLorKCDSAPrivateKey(
        KCDSAPrivateKey        key)
    {
        this.x = key.getX();
        // Shares the source key's parameter object and attribute set instead of rebuilding them.
        this.kcdsaSpec = key.getParams();
        this.attributes = key.getAttributes();
    }

    public EldeLorKCDSAPrivateKey(
        KCDSAPrivateKeySpec    spec)
    {
        this.x = spec.getX();
        this.kcdsaSpec = new KCDSAParameterSpec(spec.getP(), spec.getQ(), spec.getG());
    }

    public EldeLorKCDSAPrivateKey(
          KCDSAPrivateKeyParameters  params)
    {
        this.x = params.getX();
        this.kcdsaSpec = new KCDSAParameterSpec(params.getParameters().getP(),
                                              params.getParameters().getQ(),
                                              params.getParameters().getG());
    }

    /**
     * return the encoding format we produce in getEncoded().
     *
     * @return the string "PKCS#8"
     */
    public String getFormat()
    {
        return "PKCS#8";
    }

    /**
     * Return a PKCS8 representation of the key. The sequence returned
     * represents a full PrivateKeyInfo object.
     *
     * @return a PKCS8 representation of the key.
     */
    public byte[] getEncoded()
    {
        // The parameters are written through DSAParameter as a p, q, g sequence, and the attribute
        // set, possibly null, is passed along. kcdsaSpec must be non-null here.
        return new PrivateKeyInfo(
            new AlgorithmIdentifier(KISAObjectIdentifiers.kcdsa1,
                new DSAParameter(kcdsaSpec.getP(),
                                 kcdsaSpec.getQ(),
                                 kcdsaSpec.getG()).getDERObject()),
            new DERInteger(getX()), getAttributes()).getDEREncoded();
    }

    public String getAlgorithm()
    {
      return "KCDSA";
    }

    public KCDSAParams getParams()
    {
        return kcdsaSpec;
    }

    public BigInteger getX()
    {
        return x;
    }

    /**
     * return the PKCS12 bag attribute stored for the passed in OID.
     *
     * @return the attribute value.
     */
    public DEREncodable getBagAttribute(
        DERObjectIdentifier oid)
    {
        // Looks only in the bag-attribute map, not in the PKCS#8 attribute set.
        return attrCarrier.getBagAttribute(oid);
    }

    /**
     * return an Enumeration of the OIDs corresponding to the Attributes stored
     * in this object.
     *
     * @return an Enumeration of OIDs
     */
    public Enumeration getBagAttributeKeys()
    {
        return attrCarrier.getBagAttributeKeys();
    }

    /**
     * store a PKCS12 bag attribute for the passed in OID.
     */
    public void setBagAttribute(
        DERObjectIdentifier oid,
        DEREncodable           attribute)
    {
        attrCarrier.setBagAttribute(oid, attribute);
    }

    public ASN1Set getAttributes()
    {
        return attributes;
    }

    public void setAttributes(
         ASN1Set attrs)
    {
        // Replaces the set that getEncoded writes; the bag attributes in attrCarrier are
        // unaffected.
        attributes = attrs;
    }
}
