package eldelor.jce.crypto.digests;

import org.bouncycastle.crypto.digests.SHA384Digest;

/**
 * SHA384 digest; the compression is BouncyCastle's SHA384Digest.
 */
public class SHA384EldeLorDigest extends GeneralEldeLorDigest
{
    public SHA384EldeLorDigest()
    {
        super(new SHA384Digest());
    }

    /**
     * Copy constructor: the copy continues from the state of t.
     */
    public SHA384EldeLorDigest(
        SHA384EldeLorDigest t)
    {
        super(t);
    }

    public String getAlgorithmName()
    {
        return "SHA384";
    }
}
