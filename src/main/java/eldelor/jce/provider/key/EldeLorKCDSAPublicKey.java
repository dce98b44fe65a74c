/*
 * Represents a KCDSA public value y with optional p, q, g parameters. It is decoded from an X.509
 * SubjectPublicKeyInfo or built from a value and spec, another key, engine parameters or a key
 * spec. getEncoded writes it back as a SubjectPublicKeyInfo under the kcdsa1 identifier and omits
 * the parameters when none are held.
 */
package eldelor.jce.provider.key;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.DEREncodable;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DERNull;
import com.eldelor.asn1.kisa.KISAObjectIdentifiers;
import com.eldelor.asn1.korea.KCDSAParameter;
import com.eldelor.asn1.x509.AlgorithmIdentifier;
import com.eldelor.asn1.x509.SubjectPublicKeyInfo;

import java.io.IOException;
import java.math.BigInteger;

import eldelor.jce.crypto.interfaces.KCDSAParams;
import eldelor.jce.crypto.interfaces.KCDSAPublicKey;
import eldelor.jce.crypto.params.KCDSAPublicKeyParameters;
import eldelor.jce.crypto.spec.KCDSAParameterSpec;
import eldelor.jce.crypto.spec.KCDSAPublicKeySpec;

public class EldeLorKCDSAPublicKey
    implements KCDSAPublicKey
{
    private  BigInteger        y;
    /**
     * Null when the decoded key carried no parameters or a DER NULL; getParams then returns null.
     */
    private  KCDSAParams  kcdsaSpec;

    public EldeLorKCDSAPublicKey(
        SubjectPublicKeyInfo   info)
    {
        DERInteger                  derY;

        try {
            // Only an IOException is converted to a RuntimeException here. Other exceptions, such
            // as a failed cast to DERInteger, propagate unchanged.
            derY = (DERInteger)info.getPublicKey();
        } catch (IOException e) {
            KCaseLogging.print(e);
            throw new RuntimeException("(EldeLor) "+"PublicKey decoded fail : "+e.toString());
        }

        this.y = derY.getValue();

        // Parameters are read only when present and not DER NULL, so an encoding without
        // parameters still yields a key holding just y.
        if(isNotNull(info.getAlgorithmId().getParameters())) {
          // A present parameter field must be an ASN.1 sequence; anything else fails the cast
          // here.
          KCDSAParameter    params = new KCDSAParameter((ASN1Sequence)info.getAlgorithmId().getParameters());
          this.kcdsaSpec = new KCDSAParameterSpec(params.getP(),
                                            params.getQ(),
                                            params.getG());
        }
    }

    public EldeLorKCDSAPublicKey(
       BigInteger   y,
       KCDSAParameterSpec  kcdsaSpec)
    {
        this.y       = y;
        this.kcdsaSpec = kcdsaSpec;
    }

    public EldeLorKCDSAPublicKey(
        KCDSAPublicKey        key)
    {
        this.y = key.getY();
        this.kcdsaSpec = key.getParams();
    }

    public EldeLorKCDSAPublicKey(
          KCDSAPublicKeyParameters  params)
    {
        this.y = params.getY();
        this.kcdsaSpec = new KCDSAParameterSpec(params.getParameters().getP(),
                                              params.getParameters().getQ(),
                                              params.getParameters().getG());
    }

    public EldeLorKCDSAPublicKey(
            KCDSAPublicKeySpec     spec) {
        this.y = spec.getY();
        this.kcdsaSpec = new KCDSAParameterSpec(spec.getP(),
                                              spec.getQ(),
                                              spec.getG());
    }

    private boolean isNotNull(DEREncodable enc)
    {
        // Treats both a missing Java reference and the ASN.1 NULL value as absent parameters.
        return enc != null && !DERNull.INSTANCE.equals(enc);
    }

    public String getAlgorithm()
    {
        return "KCDSA";
    }

    /**
     * return the encoding format we produce in getEncoded().
     *
     * @return the string "X.509"
     */
    public String getFormat()
    {
        return "X.509";
    }

    /**
     * Return a X509 representation of the key. The sequence returned
     * represents a full SubjectPublicKeyInfo object.
     *
     * @return a X509 representation of the key.
     */
    public byte[] getEncoded()
    {
        // Without parameters, the algorithm identifier carries only the OID, which mirrors the
        // decoding path for keys that had none.
        if(this.kcdsaSpec == null) {
            return new SubjectPublicKeyInfo(
                new AlgorithmIdentifier(KISAObjectIdentifiers.kcdsa1),
                new DERInteger(y)).getDEREncoded();
        } else {
            return new SubjectPublicKeyInfo(
		      new AlgorithmIdentifier(KISAObjectIdentifiers.kcdsa1,
					        new KCDSAParameter(
                    kcdsaSpec.getP(),
                    this.kcdsaSpec.getQ(),
                    this.kcdsaSpec.getG()).getDERObject()),
               new DERInteger(y)).getDEREncoded();
        }
    }

    public KCDSAParams getParams()
    {
        return kcdsaSpec;
    }

    public BigInteger getY()
    {
        return y;
    }

      public String toString()
    {
        StringBuffer    buf = new StringBuffer();
        String           nl = System.getProperty("line.separator");

        buf.append("KCDSA Public Key").append(nl);
        // Prints y in lowercase hexadecimal, for example y = 255 gives "ff"; only y is shown,
        // never the parameters.
        buf.append("              y: ").append(this.getY().toString(16)).append(nl);

        return buf.toString();
    }
}
