package eldelor.jce.rsa.encodings;

import org.bouncycastle.crypto.CipherParameters;

import eldelor.jce.crypto.common.EldeLorCipherParameters;
import eldelor.jce.crypto.exception.CryptoException;
import eldelor.jce.rsa.common.AsymBlockCipher;

/**
 * PKCS#1 v1.5 padding over a raw RSA engine: block type 1 (0xFF fill) with a private key, as for
 * signatures, block type 2 (random fill) with a public key, as for key transport; decoding checks
 * and strips the same. The padding code is BouncyCastle's PKCS1Encoding.
 */
public class PKCS1Encoding extends org.bouncycastle.crypto.encodings.PKCS1Encoding
    implements AsymBlockCipher
{
    public PKCS1Encoding(
        AsymBlockCipher cipher)
    {
        super(cipher);
    }

    public void init(
        boolean                 forEncryption,
        EldeLorCipherParameters param)
    {
        init(forEncryption, (CipherParameters)param);
    }

    public byte[] calcBlock(
        byte[] in,
        int    inOff,
        int    len)
        throws CryptoException
    {
        try
        {
            return processBlock(in, inOff, len);
        }
        catch (org.bouncycastle.crypto.InvalidCipherTextException e)
        {
            throw new CryptoException("(EldeLor) PKCS#1 block invalid : " + e.getMessage(), e);
        }
    }
}
