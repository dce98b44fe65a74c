/*
 * Carries a KCDSA private value x with the domain parameters p, q and g as a JCA KeySpec. The
 * constructor stores all four unchecked, and each getter returns the stored BigInteger, which is
 * immutable.
 */
package eldelor.jce.crypto.spec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

/**
 * A KCDSA private key: x with the domain parameters p, q and g.
 */
public class KCDSAPrivateKeySpec
    implements KeySpec
{
    private BigInteger x;
    private BigInteger p;
    private BigInteger q;
    private BigInteger g;

    public KCDSAPrivateKeySpec(
        BigInteger x,
        BigInteger p,
        BigInteger q,
        BigInteger g)
    {
        this.x = x;
        this.p = p;
        this.q = q;
        this.g = g;
    }

    public BigInteger getX()
    {
        return x;
    }

    public BigInteger getP()
    {
        return p;
    }

    public BigInteger getQ()
    {
        return q;
    }

    public BigInteger getG()
    {
        return g;
    }
}
