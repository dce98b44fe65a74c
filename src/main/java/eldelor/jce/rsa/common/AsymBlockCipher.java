package eldelor.jce.rsa.common;

import eldelor.jce.crypto.common.EldeLorCipherParameters;
import eldelor.jce.crypto.exception.CryptoException;

/**
 * An asymmetric block cipher (raw RSA or RSA with a padding). It is also a BouncyCastle
 * AsymmetricBlockCipher, so the BC PSS code can drive it.
 */
public interface AsymBlockCipher extends org.bouncycastle.crypto.AsymmetricBlockCipher
{
    /** forEncryption with a private key signs, without it a public key verifies. */
    public void init(boolean forEncryption, EldeLorCipherParameters param);

    public int getInputBlockSize();

    public int getOutputBlockSize();

    /** Processes one block of len bytes at inOff. */
    public byte[] calcBlock(byte[] in, int inOff, int len) throws CryptoException;
}
