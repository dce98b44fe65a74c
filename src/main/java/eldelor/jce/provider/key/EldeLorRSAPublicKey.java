/*
 * RSA public key of modulus and public exponent. It can be built from provider parameters, a JCA
 * spec or key, or a decoded X.509 SubjectPublicKeyInfo. It is encoded back to SubjectPublicKeyInfo
 * with the rsaEncryption identifier. Equality and hashing use only the two numbers, so the key
 * compares equal to any RSAPublicKey holding the same values.
 */
package eldelor.jce.provider.key;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.DERNull;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.x509.AlgorithmIdentifier;
import com.eldelor.asn1.x509.RSAPublicKeyStructure;
import com.eldelor.asn1.x509.SubjectPublicKeyInfo;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import eldelor.jce.rsa.params.RSAKeyParameters;

/**
 * RSA public key (modulus, public exponent), X.509 SubjectPublicKeyInfo encoding.
 */
public class EldeLorRSAPublicKey
    implements RSAPublicKey
{
    private static final long serialVersionUID = 1L;

    public BigInteger modulus;
    public BigInteger publicExponent;

    public EldeLorRSAPublicKey(
        RSAKeyParameters key)
    {
        this.modulus = key.getModulus();
        // Provider parameters expose the public exponent as getExponent.
        this.publicExponent = key.getExponent();
    }

    public EldeLorRSAPublicKey(
        RSAPublicKeySpec spec)
    {
        this.modulus = spec.getModulus();
        this.publicExponent = spec.getPublicExponent();
    }

    public EldeLorRSAPublicKey(
        RSAPublicKey key)
    {
        this.modulus = key.getModulus();
        this.publicExponent = key.getPublicExponent();
    }

    public EldeLorRSAPublicKey(
        SubjectPublicKeyInfo info)
    {
        try {
            // The subject public key bits must hold a PKCS#1 RSAPublicKey SEQUENCE of modulus and
            // exponent. The algorithm identifier is not examined here.
            RSAPublicKeyStructure pubKey = new RSAPublicKeyStructure((ASN1Sequence)info.getPublicKey());

            this.modulus = pubKey.getModulus();
            this.publicExponent = pubKey.getPublicExponent();
        } catch (Exception e) {
            // Any decoding failure is logged, then rethrown unchecked with the cause appended to
            // the message.
            KCaseLogging.print(e);
            throw new IllegalArgumentException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) invalid info structure in RSA public key : ")));
        }
    }

    public BigInteger getModulus()
    {
        return modulus;
    }

    public BigInteger getPublicExponent()
    {
        return publicExponent;
    }

    public String getAlgorithm()
    {
        return "RSA";
    }

    public String getFormat()
    {
        return "X.509";
    }

    public byte[] getEncoded()
    {
        // Writes the same layout that the SubjectPublicKeyInfo constructor above reads, with NULL
        // algorithm parameters.
        SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(
            new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
            new RSAPublicKeyStructure(getModulus(), getPublicExponent()).getDERObject());

        return info.getDEREncoded();
    }

    public int hashCode()
    {
        // XOR of the two hashes, consistent with equals.
        return getModulus().hashCode() ^ getPublicExponent().hashCode();
    }

    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof RSAPublicKey))
        {
            return false;
        }
        RSAPublicKey key = (RSAPublicKey)o;

        return getModulus().equals(key.getModulus())
            && getPublicExponent().equals(key.getPublicExponent());
    }

    public String toString()
    {
        // Values are printed in hexadecimal; for example, a public exponent of 65537 shows as
        // 10001.
        return "RSA Public Key\n            modulus: " + getModulus().toString(16)
            + "\n    public exponent: " + getPublicExponent().toString(16) + "\n";
    }
}
