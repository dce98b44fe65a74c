package eldelor.jce.crypto.signers;

import eldelor.jce.crypto.common.EldeLorCipherParameters;
import eldelor.jce.crypto.common.EldeLorDigest;
import eldelor.jce.crypto.exception.CryptoException;
import eldelor.jce.rsa.common.AsymBlockCipher;

/**
 * RSASSA-PSS (PKCS#1 v2.1) with MGF1 over the same digest and a salt of saltLen bytes, on a raw
 * RSA engine. Initialised with RSAKeyParameters, optionally inside ParametersWithRandom.
 * The encoding is BouncyCastle's PSSSigner.
 */
public class PSSSigner
{
    private org.bouncycastle.crypto.signers.PSSSigner engine;

    public PSSSigner(
        AsymBlockCipher cipher,
        EldeLorDigest   digest,
        int             saltLen)
    {
        this.engine = new org.bouncycastle.crypto.signers.PSSSigner(cipher, digest, saltLen);
    }

    public void init(
        boolean                 forSigning,
        EldeLorCipherParameters param)
    {
        engine.init(forSigning, param);
    }

    public void update(
        byte b)
    {
        engine.update(b);
    }

    public void update(
        byte[] in,
        int    off,
        int    len)
    {
        engine.update(in, off, len);
    }

    public void reset()
    {
        engine.reset();
    }

    public byte[] generateSignature()
        throws CryptoException
    {
        try
        {
            return engine.generateSignature();
        }
        catch (Exception e)
        {
            throw new CryptoException("(EldeLor) PSS signature generation failed : " + e.getMessage(), e);
        }
    }

    public boolean verifySignature(
        byte[] signature)
    {
        return engine.verifySignature(signature);
    }
}
