/*
 * Identity padding. pad only checks that the data already fills whole blocks, and unpad returns
 * its input as given.
 */
package com.belnelor.ijcommon.crypto.padding;

import javax.crypto.IllegalBlockSizeException;

import com.belnelor.ijcommon.crypto.PaddingFactory;

/**
 * No padding: the data must already fill whole blocks.
 */
public final class NoPadding extends PaddingFactory
{
    @Override
    public final byte[] pad(byte[] data, int blockSize) throws IllegalBlockSizeException
    {
        // A block size of zero or less skips the check. With a block size of 16, 20 bytes throw
        // and 32 bytes pass.
        if (blockSize > 0 && data.length % blockSize != 0)
            throw new IllegalBlockSizeException("Input is not a multiple of the block size.");
        // The same array is returned, not a copy.
        return data;
    }

    @Override
    public final byte[] unpad(byte[] data, int blockSize)
    {
        return data;
    }
}
