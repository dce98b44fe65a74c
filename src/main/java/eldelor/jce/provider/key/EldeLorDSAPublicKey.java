/*
 * Holds a DSA public value y together with optional domain parameters p, q and g. The key can be
 * built from a JCA spec, another DSAPublicKey, provider parameters or a decoded X.509
 * SubjectPublicKeyInfo. It is encoded back to DER SubjectPublicKeyInfo under the id-dsa algorithm
 * identifier. When the parameters are absent, dsaSpec stays null, and both the encoding and the
 * equality logic handle that case on its own.
 */
package eldelor.jce.provider.key;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.x509.AlgorithmIdentifier;
import com.eldelor.asn1.x509.DSAParameter;
import com.eldelor.asn1.x509.SubjectPublicKeyInfo;
import com.eldelor.asn1.x9.X9ObjectIdentifiers;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPublicKeySpec;

import eldelor.jce.crypto.params.DSAPublicKeyParameters;

/**
 * DSA public key holding y and its domain parameters, X.509 SubjectPublicKeyInfo encoding.
 */
public class EldeLorDSAPublicKey
    implements DSAPublicKey
{
    private static final long serialVersionUID = 1L;

    public BigInteger      y;
    /**
     * Null only when the SubjectPublicKeyInfo it was decoded from carried no algorithm parameters;
     * getEncoded then leaves them out.
     */
    public DSAParams       dsaSpec;

    public EldeLorDSAPublicKey(
        DSAPublicKeySpec    spec)
    {
        this.y = spec.getY();
        this.dsaSpec = new DSAParameterSpec(spec.getP(), spec.getQ(), spec.getG());
    }

    public EldeLorDSAPublicKey(
        DSAPublicKey        key)
    {
        this.y = key.getY();
        // Keeps a reference to the other key's parameter object rather than building a new spec.
        this.dsaSpec = key.getParams();
    }

    public EldeLorDSAPublicKey(
        DSAPublicKeyParameters  params)
    {
        this.y = params.getY();
        this.dsaSpec = new DSAParameterSpec(params.getParameters().getP(),
                                              params.getParameters().getQ(),
                                              params.getParameters().getG());
    }

    public EldeLorDSAPublicKey(
        SubjectPublicKeyInfo    info)
    {
        try {
            // The public key bits must decode to a DER INTEGER holding y. Any other type fails the
            // cast and is reported as IllegalArgumentException below.
            DERInteger      derY = (DERInteger)info.getPublicKey();
            this.y = derY.getValue();

            // Parameters are optional in the algorithm identifier; without them dsaSpec is left
            // null.
            if (info.getAlgorithmId().getParameters() != null)
            {
                DSAParameter params = new DSAParameter((ASN1Sequence)info.getAlgorithmId().getParameters());

                this.dsaSpec = new DSAParameterSpec(params.getP(), params.getQ(), params.getG());
            }
        } catch (Exception e) {
            // Any decoding failure is logged, then rethrown unchecked with the cause's text
            // appended to the message.
            KCaseLogging.print(e);
            throw new IllegalArgumentException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) invalid info structure in DSA public key : ")));
        }
    }

    public String getAlgorithm()
    {
        return "DSA";
    }

    public String getFormat()
    {
        return "X.509";
    }

    public byte[] getEncoded()
    {
        // Without parameters the algorithm identifier gets no parameter field, matching how such a
        // key is decoded by the SubjectPublicKeyInfo constructor.
        if (dsaSpec == null)
        {
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_dsa), new DERInteger(y)).getDEREncoded();
        }

        return new SubjectPublicKeyInfo(
            new AlgorithmIdentifier(X9ObjectIdentifiers.id_dsa,
                new DSAParameter(dsaSpec.getP(), dsaSpec.getQ(), dsaSpec.getG()).getDERObject()),
            new DERInteger(y)).getDEREncoded();
    }

    public DSAParams getParams()
    {
        return dsaSpec;
    }

    public BigInteger getY()
    {
        return y;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof DSAPublicKey))
        {
            return false;
        }
        DSAPublicKey other = (DSAPublicKey)o;

        // If either side lacks parameters, the keys are equal only when both lack them (a
        // reference test against null) and y matches.
        if (this.getParams() == null || other.getParams() == null)
        {
            return this.getParams() == other.getParams() && this.getY().equals(other.getY());
        }

        return this.getY().equals(other.getY())
            && this.getParams().getG().equals(other.getParams().getG())
            && this.getParams().getP().equals(other.getParams().getP())
            && this.getParams().getQ().equals(other.getParams().getQ());
    }

    public int hashCode()
    {
        // Mirrors equals: y alone when the parameters are absent, otherwise y XOR g, p and q, so
        // equal keys hash alike.
        if (this.getParams() == null)
        {
            return this.getY().hashCode();
        }
        return this.getY().hashCode() ^ this.getParams().getG().hashCode()
                ^ this.getParams().getP().hashCode() ^ this.getParams().getQ().hashCode();
    }
}
