package eldelor.jce.crypto.common;

import java.math.BigInteger;

/**
 * A DSA-style signer giving and checking the pair (r, s).
 */
public interface DSA
{
    /** forSigning true takes private parameters (optionally with a random), false public ones. */
    public void init(boolean forSigning, EldeLorCipherParameters param);

    /**
     * Sets the hash the signer applies to the message itself. DSA without one takes the message
     * as the hash already made by the caller; KCDSA needs one (it hashes Z || M and W).
     */
    public void setHash(EldeLorDigest digest);

    public BigInteger[] signSignature(byte[] message);

    public boolean verifySignature(byte[] message, BigInteger r, BigInteger s);
}
