/*
 * Keeps the CRT values of an RSA private key beside the modulus and private exponent, which the
 * base class holds and always marks as private here. RSACipherEngine and RSAKeyPairGenerator copy
 * these values one by one into BouncyCastle's own CRT type.
 */
package eldelor.jce.rsa.params;

import java.math.BigInteger;

/**
 * An RSA private key in Chinese Remainder Theorem form.
 */
public class RSAPrivateCrtKeyParameters extends RSAKeyParameters
{
    /**
     * The public exponent is kept here because the base class stores the private one.
     */
    private BigInteger e;
    private BigInteger p;
    private BigInteger q;
    private BigInteger dP;
    private BigInteger dQ;
    private BigInteger qInv;

    public RSAPrivateCrtKeyParameters(
        BigInteger modulus,
        BigInteger publicExponent,
        BigInteger privateExponent,
        BigInteger p,
        BigInteger q,
        BigInteger dP,
        BigInteger dQ,
        BigInteger qInv)
    {
        super(true, modulus, privateExponent);

        this.e = publicExponent;
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }

    public BigInteger getPublicExponent()
    {
        return e;
    }

    public BigInteger getP()
    {
        return p;
    }

    public BigInteger getQ()
    {
        return q;
    }

    public BigInteger getDP()
    {
        return dP;
    }

    public BigInteger getDQ()
    {
        return dQ;
    }

    public BigInteger getQInv()
    {
        return qInv;
    }
}
