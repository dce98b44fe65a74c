/*
 * Holds the KCDSA domain parameters p, q and g exactly as given, with no checks, so they can
 * travel through the JCA as an AlgorithmParameterSpec and be read back through the KCDSAParams
 * getters.
 */
package eldelor.jce.crypto.spec;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

import eldelor.jce.crypto.interfaces.KCDSAParams;

/**
 * KCDSA domain parameters p, q and g as a JCA parameter spec.
 */
public class KCDSAParameterSpec
    implements AlgorithmParameterSpec, KCDSAParams
{
    private BigInteger p;
    private BigInteger q;
    private BigInteger g;

    public KCDSAParameterSpec(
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
}
