/*
 * PKCS#7 block padding. pad appends n bytes of value n to reach the next multiple of the block
 * size. unpad checks the length, the range of the last byte and every pad byte before it strips
 * them.
 */
package com.belnelor.ijcommon.crypto.padding;

import javax.crypto.BadPaddingException;

import com.belnelor.ijcommon.crypto.PaddingFactory;

/**
 * PKCS#7: n bytes of value n, 1 &lt;= n &lt;= block size, always added.
 */
public final class Pkcs7Padding extends PaddingFactory
{
    @Override
    public final byte[] pad(byte[] data, int blockSize)
    {
        // With a block size of 16, 20 bytes give n = 12 and 32 bytes out. 16 bytes or 0 bytes give
        // a whole extra block of 16.
        int n = blockSize - (data.length % blockSize);
        byte[] out = new byte[data.length + n];
        System.arraycopy(data, 0, out, 0, data.length);
        for (int i = data.length; i < out.length; i++)
            out[i] = (byte)n;
        return out;
    }

    @Override
    public final byte[] unpad(byte[] data, int blockSize) throws BadPaddingException
    {
        if (data.length == 0 || data.length % blockSize != 0)
            throw new BadPaddingException("Bad padded length.");
        // The mask reads byte values 128 to 255 as positive, not negative.
        int n = data[data.length - 1] & 0xff;
        if (n < 1 || n > blockSize)
            throw new BadPaddingException("Bad padding.");
        // data.length - n cannot go below zero, since n is at most blockSize and the length is a
        // nonzero multiple of it.
        for (int i = data.length - n; i < data.length; i++)
        {
            if ((data[i] & 0xff) != n)
                throw new BadPaddingException("Bad padding.");
        }
        byte[] out = new byte[data.length - n];
        System.arraycopy(data, 0, out, 0, out.length);
        return out;
    }
}
