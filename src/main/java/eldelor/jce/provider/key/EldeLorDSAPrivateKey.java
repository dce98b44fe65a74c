/*
 * Holds a DSA private value x with its p, q, g domain parameters. It can be built from a decoded
 * PKCS#8 PrivateKeyInfo, another DSAPrivateKey, a key spec or engine parameters, and it is
 * re-encoded as PKCS#8 DER under the id_dsa algorithm identifier.
 */
package eldelor.jce.provider.key;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.pkcs.PrivateKeyInfo;
import com.eldelor.asn1.x509.AlgorithmIdentifier;
import com.eldelor.asn1.x509.DSAParameter;
import com.eldelor.asn1.x9.X9ObjectIdentifiers;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPrivateKeySpec;

import eldelor.jce.crypto.params.DSAPrivateKeyParameters;

public class EldeLorDSAPrivateKey
    implements DSAPrivateKey
{
    public BigInteger      x;
    public DSAParams       dsaSpec;

    public EldeLorDSAPrivateKey(
        PrivateKeyInfo     info)
    {
        try {
            // The algorithm parameters must be an ASN.1 sequence and the private key a DER
            // integer. A failed cast or any other decoding error becomes a RuntimeException whose
            // message starts with the decode-failure text.
            DSAParameter    params = new DSAParameter((ASN1Sequence)info.getAlgorithmId().getParameters());
            DERInteger      derX = (DERInteger)info.getPrivateKey();

            this.x = derX.getValue();

            this.dsaSpec = new DSAParameterSpec(params.getP(),
                                                  params.getQ(),
                                                  params.getG());
        } catch (Exception e) {
            KCaseLogging.print(e);
            throw new RuntimeException(SdkHelpers.appendException(e,new StringBuilder("(EldeLor) "+"PrivateKey decoded fail : ")));
        }
    }

    public EldeLorDSAPrivateKey(
        DSAPrivateKey        key)
    {
        this.x = key.getX();
        // Keeps the other key's parameter object itself rather than rebuilding it from p, q and g.
        this.dsaSpec = key.getParams();
    }

    public EldeLorDSAPrivateKey(
        DSAPrivateKeySpec    spec)
    {
        this.x = spec.getX();
        this.dsaSpec = new DSAParameterSpec(spec.getP(), spec.getQ(), spec.getG());
    }

    public EldeLorDSAPrivateKey(
          DSAPrivateKeyParameters  params)
    {
        this.x = params.getX();
        this.dsaSpec = new DSAParameterSpec(params.getParameters().getP(),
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
        // Requires a non-null dsaSpec, because p, q and g are read from it. The value x is written
        // as a DER integer inside the PrivateKeyInfo.
        return new PrivateKeyInfo(
            new AlgorithmIdentifier(X9ObjectIdentifiers.id_dsa,
                new DSAParameter(dsaSpec.getP(),
                                 dsaSpec.getQ(),
                                 dsaSpec.getG()).getDERObject()),
            new DERInteger(getX())).getDEREncoded();
    }

    public String getAlgorithm()
    {
      return "DSA";
    }

    public DSAParams getParams()
    {
        return dsaSpec;
    }

    public BigInteger getX()
    {
        return x;
    }
}
