package eldelor.jce.crypto.digests;

import org.bouncycastle.crypto.digests.SHA1Digest;

/**
 * SHA1 digest; the compression is BouncyCastle's SHA1Digest.
 */
public class SHA1EldeLorDigest extends GeneralEldeLorDigest
{
    public SHA1EldeLorDigest()
    {
        super(new SHA1Digest());
    }

    /**
     * Copy constructor: the copy continues from the state of t.
     */
    public SHA1EldeLorDigest(
        SHA1EldeLorDigest t)
    {
        super(t);
    }

    public String getAlgorithmName()
    {
        return "SHA1";
    }
}
