package com.belnelor.ijcommon.crypto;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.belnelor.ijcommon.crypto.padding.NoPadding;
import com.belnelor.ijcommon.crypto.padding.Pkcs7Padding;

/**
 * Padding scheme of a cipher engine, and the factory for the block paddings.
 */
public abstract class PaddingFactory
{
    /**
     * 0 gives no padding; every other id (1 is the default, 6 is what the server key uses) gives
     * PKCS#7.
     */
    public static PaddingFactory create(int paddingMode)
    {
        if (paddingMode == 0)
            return new NoPadding();
        return new Pkcs7Padding();
    }

    /**
     * Pads data for a cipher with the given block size (the RSA paddings take the encoded length).
     */
    public abstract byte[] pad(byte[] data, int blockSize) throws BadPaddingException, IllegalBlockSizeException;

    /**
     * Removes the padding added by pad.
     */
    public abstract byte[] unpad(byte[] data, int blockSize) throws BadPaddingException, IllegalBlockSizeException;
}
