package eldelor.jce.crypto.digests;

import org.bouncycastle.crypto.digests.SHA224Digest;

/**
 * SHA224 digest; the compression is BouncyCastle's SHA224Digest.
 */
public class SHA224EldeLorDigest extends GeneralEldeLorDigest
{
    public SHA224EldeLorDigest()
    {
        super(new SHA224Digest());
    }

    /**
     * Copy constructor: the copy continues from the state of t.
     */
    public SHA224EldeLorDigest(
        SHA224EldeLorDigest t)
    {
        super(t);
    }

    public String getAlgorithmName()
    {
        return "SHA224";
    }
}
