package eldelor.jce.rsa.params;

import java.math.BigInteger;

import eldelor.jce.crypto.common.EldeLorCipherParameters;

/**
 * An RSA modulus with one exponent: the public one, or the private one when isPrivate.
 */
public class RSAKeyParameters extends org.bouncycastle.crypto.params.RSAKeyParameters
    implements EldeLorCipherParameters
{
    public RSAKeyParameters(
        boolean    isPrivate,
        BigInteger modulus,
        BigInteger exponent)
    {
        super(isPrivate, modulus, exponent);
    }
}
