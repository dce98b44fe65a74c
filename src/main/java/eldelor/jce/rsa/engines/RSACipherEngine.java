package eldelor.jce.rsa.engines;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.RSAEngine;

import eldelor.jce.crypto.common.EldeLorCipherParameters;
import eldelor.jce.crypto.params.ParametersWithRandom;
import eldelor.jce.rsa.common.AsymBlockCipher;
import eldelor.jce.rsa.params.RSAPrivateCrtKeyParameters;

/**
 * Raw RSA (no padding): m^e mod n with a public key, c^d mod n with a private one (CRT when the
 * key has its factors). Initialised with RSAKeyParameters, optionally inside ParametersWithRandom.
 */
public class RSACipherEngine extends RSAEngine
    implements AsymBlockCipher
{
    public RSACipherEngine()
    {
    }

    public void init(
        boolean                 forEncryption,
        EldeLorCipherParameters param)
    {
        init(forEncryption, (CipherParameters)param);
    }

    public void init(
        boolean          forEncryption,
        CipherParameters param)
    {
        if (param instanceof ParametersWithRandom)
        {
            param = ((ParametersWithRandom)param).getParameters();
        }
        if (param instanceof RSAPrivateCrtKeyParameters)
        {
            RSAPrivateCrtKeyParameters k = (RSAPrivateCrtKeyParameters)param;
            param = new org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters(k.getModulus(),
                k.getPublicExponent(), k.getExponent(), k.getP(), k.getQ(), k.getDP(), k.getDQ(), k.getQInv());
        }
        super.init(forEncryption, param);
    }

    public byte[] calcBlock(
        byte[] in,
        int    inOff,
        int    len)
    {
        return processBlock(in, inOff, len);
    }
}
