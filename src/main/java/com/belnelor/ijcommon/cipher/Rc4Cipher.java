/*
 * Implements the RC4 stream cipher. init builds the 256-byte permutation from the key, and doFinal
 * XORs the input with keystream bytes drawn from it. Encryption and decryption are the same XOR,
 * so the opmode branches are identical. The permutation and both indices persist between doFinal
 * calls, so consecutive calls continue one keystream rather than restarting it.
 */
package com.belnelor.ijcommon.cipher;

import com.belnelor.ijcommon.crypto.CipherBase;

/**
 * RC4 stream cipher implementation.
 */
public final class Rc4Cipher extends CipherBase
{
    private byte[] state = new byte[256];

    private int iIndex;
    private int jIndex;
    /**
     * Masking with & 255 keeps i, j and the lookup index within 0 to 255, even when the signed
     * byte values are negative.
     */
    private synchronized void crypt(byte[] data, byte[] result, int length)
    {
        int i = iIndex;
        int j = jIndex;
        int dataIndex = 0;
        int resultIndex = 0;

        while (dataIndex < length)
        {
            byte inByte = data[dataIndex];
            byte a;
            byte b;
            byte c;

            i = (i + 1) & 255;
            b = state[i];
            j = (j + b) & 255;
            a = state[j];
            state[j] = b;
            state[i] = a;
            c = state[(a + b) & 255];
            result[resultIndex] = (byte)((inByte & 255) ^ c);

            ++dataIndex;
            ++resultIndex;
        }

        // Storing the indices lets the next call resume the keystream where this one stopped.
        iIndex = i;
        jIndex = j;
    }

    private int cryptMode = 1;

    @Override
    public final void init(int opmode, Object keyObject)
    {
        this.cryptMode = opmode;

        for (int i = 0; i < 256; i++)
        {
            state[i] = (byte)i;
        }

        int keyIndex = 0;
        int j = 0;
        int byteIndex = 0;
        while (byteIndex < 256)
        {
            byte b = state[byteIndex];
            byte[] keyBytes = (byte[])keyObject;
            // An empty key throws ArrayIndexOutOfBoundsException here. Shorter keys are repeated
            // cyclically over the 256 steps.
            j = (j + keyBytes[keyIndex] + b) & 255;
            byte c = state[j];
            state[j] = b;
            state[byteIndex] = c;
            ++keyIndex;
            if (keyIndex >= keyBytes.length)
            {
                keyIndex = 0;
            }
            ++byteIndex;
        }
    }

    @Override
    public final void setParameter(String field, Object value)
    {
    }

    @Override
    public final byte[] doFinal(byte[] input)
    {
        if (1 == cryptMode)
        {
            // [Encrypt]
            byte[] ret = new byte[input.length];
            crypt(input, ret, input.length);
            return ret;
        }
        else
        {
            // [Decrypt]
            byte[] ret = new byte[input.length];
            crypt(input, ret, input.length);
            return ret;
        }
    }
}
