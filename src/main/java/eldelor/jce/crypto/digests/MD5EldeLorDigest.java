package eldelor.jce.crypto.digests;

import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * MD5 digest; the compression is BouncyCastle's MD5Digest.
 */
public class MD5EldeLorDigest extends GeneralEldeLorDigest
{
    public MD5EldeLorDigest()
    {
        super(new MD5Digest());
    }

    /**
     * Copy constructor: the copy continues from the state of t.
     */
    public MD5EldeLorDigest(
        MD5EldeLorDigest t)
    {
        super(t);
    }

    public String getAlgorithmName()
    {
        return "MD5";
    }
}
