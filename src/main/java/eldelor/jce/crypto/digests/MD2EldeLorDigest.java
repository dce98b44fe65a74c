package eldelor.jce.crypto.digests;

import org.bouncycastle.crypto.digests.MD2Digest;

/**
 * MD2 digest; the compression is BouncyCastle's MD2Digest.
 */
public class MD2EldeLorDigest extends GeneralEldeLorDigest
{
    public MD2EldeLorDigest()
    {
        super(new MD2Digest());
    }

    /**
     * Copy constructor: the copy continues from the state of t.
     */
    public MD2EldeLorDigest(
        MD2EldeLorDigest t)
    {
        super(t);
    }

    public String getAlgorithmName()
    {
        return "MD2";
    }
}
