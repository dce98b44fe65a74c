package eldelor.jce.crypto.params;

import java.math.BigInteger;

/**
 * KCDSA private value x with its domain parameters.
 */
public class KCDSAPrivateKeyParameters extends KCDSAKeyParameters
{
    private BigInteger x;

    public KCDSAPrivateKeyParameters(
        BigInteger      x,
        KCDSAParameters params)
    {
        super(true, params);

        this.x = x;
    }

    public BigInteger getX()
    {
        return x;
    }
}
