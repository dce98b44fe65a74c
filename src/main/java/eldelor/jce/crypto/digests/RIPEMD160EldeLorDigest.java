package eldelor.jce.crypto.digests;

import org.bouncycastle.crypto.digests.RIPEMD160Digest;

/**
 * RIPEMD160 digest; the compression is BouncyCastle's RIPEMD160Digest.
 */
public class RIPEMD160EldeLorDigest extends GeneralEldeLorDigest
{
    public RIPEMD160EldeLorDigest()
    {
        super(new RIPEMD160Digest());
    }

    /**
     * Copy constructor: the copy continues from the state of t.
     */
    public RIPEMD160EldeLorDigest(
        RIPEMD160EldeLorDigest t)
    {
        super(t);
    }

    public String getAlgorithmName()
    {
        return "RIPEMD160";
    }
}
