/*
 * RSA private key holding only the modulus and private exponent, with PKCS#8 encoding and equality
 * by value. The protected no-argument constructor lets EldeLorRSAPrivateCrtKey fill these
 * inherited fields itself.
 */
package eldelor.jce.provider.key;

import com.eldelor.asn1.DERNull;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.pkcs.PrivateKeyInfo;
import com.eldelor.asn1.pkcs.RSAPrivateKeyStructure;
import com.eldelor.asn1.x509.AlgorithmIdentifier;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAPrivateKeySpec;

/**
 * RSA private key in (modulus, private exponent) form. Its PKCS#8 encoding fills the CRT fields
 * with zero, as the structure demands them.
 */
public class EldeLorRSAPrivateKey
    implements RSAPrivateKey
{
    private static final long serialVersionUID = 1L;

    /**
     * Public fields that EldeLorRSAPrivateCrtKey's constructors also assign directly.
     */
    public BigInteger modulus;
    public BigInteger privateExponent;

    protected EldeLorRSAPrivateKey()
    {
    }

    public EldeLorRSAPrivateKey(
        RSAPrivateKeySpec spec)
    {
        this.modulus = spec.getModulus();
        this.privateExponent = spec.getPrivateExponent();
    }

    public EldeLorRSAPrivateKey(
        RSAPrivateKey key)
    {
        this.modulus = key.getModulus();
        this.privateExponent = key.getPrivateExponent();
    }

    public BigInteger getModulus()
    {
        return modulus;
    }

    public BigInteger getPrivateExponent()
    {
        return privateExponent;
    }

    public String getAlgorithm()
    {
        return "RSA";
    }

    public String getFormat()
    {
        return "PKCS#8";
    }

    public byte[] getEncoded()
    {
        // The PKCS#1 structure needs all eight integers, so the public exponent and the five CRT
        // values are written as 0. EldeLorRSACipher.engineInit treats a zero prime P as a non-CRT
        // key.
        BigInteger zero = BigInteger.valueOf(0);
        PrivateKeyInfo info = new PrivateKeyInfo(
            new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
            new RSAPrivateKeyStructure(getModulus(), zero, getPrivateExponent(), zero, zero, zero, zero, zero).getDERObject());

        return info.getDEREncoded();
    }

    public int hashCode()
    {
        // Built from the same two values that equals compares, so equal keys hash alike.
        return getModulus().hashCode() ^ getPrivateExponent().hashCode();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof RSAPrivateKey))
        {
            return false;
        }
        if (o == this)
        {
            return true;
        }
        RSAPrivateKey key = (RSAPrivateKey)o;

        // Only the modulus and private exponent are compared, so a CRT key and a plain key with
        // the same pair are equal from this side.
        return getModulus().equals(key.getModulus())
            && getPrivateExponent().equals(key.getPrivateExponent());
    }
}
