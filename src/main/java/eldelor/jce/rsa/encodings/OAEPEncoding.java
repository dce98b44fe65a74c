package eldelor.jce.rsa.encodings;

import org.bouncycastle.crypto.CipherParameters;

import eldelor.jce.crypto.common.EldeLorCipherParameters;
import eldelor.jce.crypto.common.EldeLorDigest;
import eldelor.jce.crypto.digests.SHA1EldeLorDigest;
import eldelor.jce.crypto.exception.CryptoException;
import eldelor.jce.rsa.common.AsymBlockCipher;

/**
 * RSAES-OAEP padding (PKCS#1 v2) over a raw RSA engine, MGF1 over the same digest (SHA-1 unless
 * given), empty label. The padding code is BouncyCastle's OAEPEncoding.
 */
public class OAEPEncoding extends org.bouncycastle.crypto.encodings.OAEPEncoding
    implements AsymBlockCipher
{
    public OAEPEncoding(
        AsymBlockCipher cipher)
    {
        this(cipher, new SHA1EldeLorDigest());
    }

    public OAEPEncoding(
        AsymBlockCipher cipher,
        EldeLorDigest   digest)
    {
        super(cipher, digest);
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
            throw new CryptoException("(EldeLor) OAEP block invalid : " + e.getMessage(), e);
        }
    }
}
