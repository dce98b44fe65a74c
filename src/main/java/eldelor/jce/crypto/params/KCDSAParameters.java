/*
 * Holds KCDSA p, q and g exactly as given, without checking them, and compares them by value.
 */
package eldelor.jce.crypto.params;

import java.math.BigInteger;

import eldelor.jce.crypto.common.EldeLorCipherParameters;

/**
 * KCDSA domain parameters: primes p and q with q dividing p - 1, and g of order q.
 */
public class KCDSAParameters
    implements EldeLorCipherParameters
{
    private BigInteger p;
    private BigInteger q;
    private BigInteger g;

    public KCDSAParameters(
        BigInteger p,
        BigInteger q,
        BigInteger g)
    {
        this.p = p;
        this.q = q;
        this.g = g;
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

    public boolean equals(
        Object obj)
    {
        if (!(obj instanceof KCDSAParameters))
        {
            return false;
        }

        KCDSAParameters other = (KCDSAParameters)obj;

        // A subclass instance passes the instanceof test, so only p, q and g decide equality. A
        // null field throws NullPointerException here.
        return other.getP().equals(p) && other.getQ().equals(q) && other.getG().equals(g);
    }

    public int hashCode()
    {
        // XOR of the three hashes keeps hashCode consistent with equals.
        return p.hashCode() ^ q.hashCode() ^ g.hashCode();
    }
}
