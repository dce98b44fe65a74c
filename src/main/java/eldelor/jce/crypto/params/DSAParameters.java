/*
 * Lets BouncyCastle's DSA parameters pass as EldeLorCipherParameters, so one object serves this
 * package's keys and BouncyCastle's generators.
 */
package eldelor.jce.crypto.params;

import java.math.BigInteger;

import eldelor.jce.crypto.common.EldeLorCipherParameters;

/**
 * DSA domain parameters p, q and g.
 */
public class DSAParameters extends org.bouncycastle.crypto.params.DSAParameters
    implements EldeLorCipherParameters
{
    public DSAParameters(
        BigInteger p,
        BigInteger q,
        BigInteger g)
    {
        super(p, q, g);
    }
}
