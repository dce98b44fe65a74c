package eldelor.jce.crypto.digests;

import org.bouncycastle.crypto.digests.SHA512Digest;

/**
 * SHA512 digest; the compression is BouncyCastle's SHA512Digest.
 */
public class SHA512EldeLorDigest extends GeneralEldeLorDigest
{
    public SHA512EldeLorDigest()
    {
        super(new SHA512Digest());
    }

    /**
     * Copy constructor: the copy continues from the state of t.
     */
    public SHA512EldeLorDigest(
        SHA512EldeLorDigest t)
    {
        super(t);
    }

    public String getAlgorithmName()
    {
        return "SHA512";
    }
}
