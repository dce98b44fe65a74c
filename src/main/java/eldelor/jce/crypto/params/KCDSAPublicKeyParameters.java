package eldelor.jce.crypto.params;

import java.math.BigInteger;

/**
 * KCDSA public value y = g^(x^-1 mod q) mod p with its domain parameters.
 */
public class KCDSAPublicKeyParameters extends KCDSAKeyParameters
{
    private BigInteger y;

    public KCDSAPublicKeyParameters(
        BigInteger      y,
        KCDSAParameters params)
    {
        super(false, params);

        this.y = y;
    }

    public BigInteger getY()
    {
        return y;
    }
}
