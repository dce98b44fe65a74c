/*
 * RSA private key carrying the full CRT parameter set, filled from provider parameters, a JCA spec
 * or key, a PKCS#1 RSAPrivateKey structure, or a PKCS#8 PrivateKeyInfo. The modulus and private
 * exponent sit in fields inherited from EldeLorRSAPrivateKey, and this class adds the public
 * exponent, primes, prime exponents and coefficient. getEncoded writes all eight values into the
 * PKCS#1 structure inside PKCS#8. Attributes read from a PrivateKeyInfo are kept and written back
 * with it.
 */
package eldelor.jce.provider.key;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.ASN1Set;
import com.eldelor.asn1.DERNull;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.pkcs.PrivateKeyInfo;
import com.eldelor.asn1.pkcs.RSAPrivateKeyStructure;
import com.eldelor.asn1.x509.AlgorithmIdentifier;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateCrtKeySpec;

import eldelor.jce.rsa.params.RSAPrivateCrtKeyParameters;

/**
 * RSA private key in Chinese Remainder Theorem form, PKCS#8 encoding.
 */
public class EldeLorRSAPrivateCrtKey
    extends EldeLorRSAPrivateKey
    implements RSAPrivateCrtKey
{
    private static final long serialVersionUID = 1L;

    /**
     * These fields map onto the PKCS#1 members publicExponent, prime1, prime2, exponent1,
     * exponent2 and coefficient.
     */
    public BigInteger publicExponent;
    public BigInteger primeP;
    public BigInteger primeQ;
    public BigInteger primeExponentP;
    public BigInteger primeExponentQ;
    public BigInteger crtCoefficient;
    /** PKCS#8 attributes of the key info the key was read from (e.g. the VID random R); getEncoded writes them back. */
    private ASN1Set attributes;

    public EldeLorRSAPrivateCrtKey(
        RSAPrivateCrtKeyParameters key)
    {
        // Provider parameters name the private exponent getExponent, and the prime exponents and
        // coefficient getDP, getDQ and getQInv.
        this.modulus = key.getModulus();
        this.publicExponent = key.getPublicExponent();
        this.privateExponent = key.getExponent();
        this.primeP = key.getP();
        this.primeQ = key.getQ();
        this.primeExponentP = key.getDP();
        this.primeExponentQ = key.getDQ();
        this.crtCoefficient = key.getQInv();
    }

    public EldeLorRSAPrivateCrtKey(
        RSAPrivateCrtKeySpec spec)
    {
        this.modulus = spec.getModulus();
        this.publicExponent = spec.getPublicExponent();
        this.privateExponent = spec.getPrivateExponent();
        this.primeP = spec.getPrimeP();
        this.primeQ = spec.getPrimeQ();
        this.primeExponentP = spec.getPrimeExponentP();
        this.primeExponentQ = spec.getPrimeExponentQ();
        this.crtCoefficient = spec.getCrtCoefficient();
    }

    public EldeLorRSAPrivateCrtKey(
        RSAPrivateCrtKey key)
    {
        this.modulus = key.getModulus();
        this.publicExponent = key.getPublicExponent();
        this.privateExponent = key.getPrivateExponent();
        this.primeP = key.getPrimeP();
        this.primeQ = key.getPrimeQ();
        this.primeExponentP = key.getPrimeExponentP();
        this.primeExponentQ = key.getPrimeExponentQ();
        this.crtCoefficient = key.getCrtCoefficient();
    }

    public EldeLorRSAPrivateCrtKey(
        PrivateKeyInfo info)
    {
        // Decoding sits in a static helper so the PKCS#1 structure can be passed to this(...),
        // which must be the first statement; the attributes can only be set afterwards.
        this(decode(info));
        // Null when the PrivateKeyInfo had no attributes. Only this constructor sets the field, so
        // keys built any other way encode with no attributes.
        this.attributes = info.getAttributes();
    }

    public EldeLorRSAPrivateCrtKey(
        RSAPrivateKeyStructure key)
    {
        this.modulus = key.getModulus();
        this.publicExponent = key.getPublicExponent();
        this.privateExponent = key.getPrivateExponent();
        // The PKCS#1 structure names the primes prime1 and prime2 and the prime exponents
        // exponent1 and exponent2.
        this.primeP = key.getPrime1();
        this.primeQ = key.getPrime2();
        this.primeExponentP = key.getExponent1();
        this.primeExponentQ = key.getExponent2();
        this.crtCoefficient = key.getCoefficient();
    }

    private static RSAPrivateKeyStructure decode(PrivateKeyInfo info)
    {
        try {
            // The private key octets must decode to an ASN.1 SEQUENCE. A wrong type or a malformed
            // structure lands in the catch and becomes IllegalArgumentException.
            return new RSAPrivateKeyStructure((ASN1Sequence)info.getPrivateKey());
        } catch (Exception e) {
            KCaseLogging.print(e);
            throw new IllegalArgumentException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) PrivateKey decoded fail : ")));
        }
    }

    public byte[] getEncoded()
    {
        // Always uses rsaEncryption with NULL parameters. The attributes saved at decoding go last
        // and are null for keys not read from a PrivateKeyInfo.
        PrivateKeyInfo info = new PrivateKeyInfo(
            new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
            new RSAPrivateKeyStructure(getModulus(), getPublicExponent(), getPrivateExponent(),
                getPrimeP(), getPrimeQ(), getPrimeExponentP(), getPrimeExponentQ(), getCrtCoefficient()).getDERObject(), attributes);

        return info.getDEREncoded();
    }

    public BigInteger getPublicExponent()
    {
        return publicExponent;
    }

    public BigInteger getPrimeP()
    {
        return primeP;
    }

    public BigInteger getPrimeQ()
    {
        return primeQ;
    }

    public BigInteger getPrimeExponentP()
    {
        return primeExponentP;
    }

    public BigInteger getPrimeExponentQ()
    {
        return primeExponentQ;
    }

    public BigInteger getCrtCoefficient()
    {
        return crtCoefficient;
    }
}
