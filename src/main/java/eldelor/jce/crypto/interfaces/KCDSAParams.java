package eldelor.jce.crypto.interfaces;

import java.math.BigInteger;

/**
 * KCDSA domain parameters p, q and g.
 */
public interface KCDSAParams
{
    public BigInteger getP();

    public BigInteger getQ();

    public BigInteger getG();
}
