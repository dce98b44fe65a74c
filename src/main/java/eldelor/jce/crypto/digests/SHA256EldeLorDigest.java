package eldelor.jce.crypto.digests;

import org.bouncycastle.crypto.digests.SHA256Digest;

/**
 * SHA256 digest; the compression is BouncyCastle's SHA256Digest.
 */
public class SHA256EldeLorDigest extends GeneralEldeLorDigest
{
    public SHA256EldeLorDigest()
    {
        super(new SHA256Digest());
    }

    /**
     * Copy constructor: the copy continues from the state of t.
     */
    public SHA256EldeLorDigest(
        SHA256EldeLorDigest t)
    {
        super(t);
    }

    public String getAlgorithmName()
    {
        return "SHA256";
    }
}
