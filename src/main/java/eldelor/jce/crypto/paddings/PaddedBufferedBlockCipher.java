package eldelor.jce.crypto.paddings;

import org.bouncycastle.crypto.BlockCipher;

/**
 * Buffers input for a block mode and applies PKCS#5/PKCS#7 padding in doFinal. calcBytes
 * processes input and returns the number of output bytes written so far.
 */
public class PaddedBufferedBlockCipher extends org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher
{
    public PaddedBufferedBlockCipher(
        BlockCipher cipher)
    {
        super(cipher);
    }

    public int calcBytes(
        byte[] in,
        int    inOff,
        int    len,
        byte[] out,
        int    outOff)
    {
        return processBytes(in, inOff, len, out, outOff);
    }
}
