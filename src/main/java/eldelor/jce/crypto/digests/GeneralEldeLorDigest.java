package eldelor.jce.crypto.digests;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.util.Memoable;

import eldelor.jce.crypto.common.EldeLorDigest;

/**
 * Base of the digests with a 64-byte block and a 64-bit length (MD4 family layout): collects
 * input into 32-bit words for processWord, pads with 0x80 and zeros, then hands the bit length
 * to processLength before the last processBlock.
 * The standard hashes (MD2 ... SHA512) pass a BouncyCastle engine to the constructor instead;
 * every call then goes to that engine and the word methods are not used.
 */
public abstract class GeneralEldeLorDigest
    implements EldeLorDigest, ExtendedDigest
{
    private static final int BYTE_LENGTH = 64;

    private byte[]  xBuf;
    private int     xBufOff;

    private long    byteCount;

    private Digest  engine;

    protected GeneralEldeLorDigest()
    {
        xBuf = new byte[4];
        xBufOff = 0;
    }

    /**
     * For a standard hash computed by the given BouncyCastle engine.
     */
    protected GeneralEldeLorDigest(Digest engine)
    {
        this();
        this.engine = engine;
    }

    /**
     * Copy constructor: the copy continues from the state of t.
     */
    protected GeneralEldeLorDigest(GeneralEldeLorDigest t)
    {
        xBuf = new byte[t.xBuf.length];
        System.arraycopy(t.xBuf, 0, xBuf, 0, t.xBuf.length);

        xBufOff = t.xBufOff;
        byteCount = t.byteCount;

        if (t.engine != null)
        {
            engine = (Digest)((Memoable)t.engine).copy();
        }
    }

    public void update(
        byte in)
    {
        if (engine != null)
        {
            engine.update(in);
            return;
        }

        xBuf[xBufOff++] = in;

        if (xBufOff == xBuf.length)
        {
            processWord(xBuf, 0);
            xBufOff = 0;
        }

        byteCount++;
    }

    public void update(
        byte[]  in,
        int     inOff,
        int     len)
    {
        if (engine != null)
        {
            engine.update(in, inOff, len);
            return;
        }

        // fill the current word
        while ((xBufOff != 0) && (len > 0))
        {
            update(in[inOff]);

            inOff++;
            len--;
        }

        // process whole words
        while (len >= xBuf.length)
        {
            processWord(in, inOff);

            inOff += xBuf.length;
            len -= xBuf.length;
            byteCount += xBuf.length;
        }

        // load in the remainder
        while (len > 0)
        {
            update(in[inOff]);

            inOff++;
            len--;
        }
    }

    /**
     * Pads the message: 0x80, zeros up to a word boundary, the bit length, last block.
     */
    public void finish()
    {
        long    bitLength = (byteCount << 3);

        update((byte)128);

        while (xBufOff != 0)
        {
            update((byte)0);
        }

        processLength(bitLength);

        processBlock();
    }

    public void reset()
    {
        byteCount = 0;

        xBufOff = 0;
        for (int i = 0; i < xBuf.length; i++)
        {
            xBuf[i] = 0;
        }

        if (engine != null)
        {
            engine.reset();
        }
    }

    public int doFinal(
        byte[] out,
        int    outOff)
    {
        return engine.doFinal(out, outOff);
    }

    public int getDigestSize()
    {
        return engine.getDigestSize();
    }

    /**
     * Input block length in bytes (used by HMAC and KCDSA).
     */
    public int getByteLength()
    {
        if (engine instanceof ExtendedDigest)
        {
            return ((ExtendedDigest)engine).getByteLength();
        }
        return BYTE_LENGTH;
    }

    /** Takes one 32-bit word of the block at inOff. Digests with an engine never reach it. */
    public void processWord(byte[] in, int inOff)
    {
        throw new IllegalStateException("(EldeLor) processWord not supported by " + getAlgorithmName());
    }

    /** Stores the message length in bits into the last block. */
    public void processLength(long bitLength)
    {
        throw new IllegalStateException("(EldeLor) processLength not supported by " + getAlgorithmName());
    }

    /** Compresses the collected block into the chaining value. */
    public void processBlock()
    {
        throw new IllegalStateException("(EldeLor) processBlock not supported by " + getAlgorithmName());
    }
}
