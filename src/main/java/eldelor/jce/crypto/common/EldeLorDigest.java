package eldelor.jce.crypto.common;

/**
 * A message digest. Every digest here is also a BouncyCastle Digest, so it can feed the BC HMAC,
 * PSS and DSA code directly.
 */
public interface EldeLorDigest extends org.bouncycastle.crypto.Digest
{
    /** Name used by the provider, e.g. "SHA1", "SHA256", "HAS160". */
    public String getAlgorithmName();

    /** Output length in bytes. */
    public int getDigestSize();

    public void update(byte in);

    public void update(byte[] in, int inOff, int len);

    /** Writes the digest at outOff, resets the digest and returns the number of bytes written. */
    public int doFinal(byte[] out, int outOff);

    public void reset();
}
