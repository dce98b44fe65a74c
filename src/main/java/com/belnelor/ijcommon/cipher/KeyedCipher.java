/*
 * Encrypts or decrypts a whole byte array in one doFinal call with the 16-byte block function of
 * AesRoundCipher, in one of three shapes chosen by mode. Mode 2 chains blocks through the IV. Mode
 * 3 runs a feedback loop in which each ciphertext block becomes the input for the next keystream
 * block. Any other mode handles blocks independently. The constructor sets the padding, init
 * records the operation and key, and setParameter can replace the default IV. Every call expands
 * the key into a fresh 32-int schedule, and padding type 1 is created on demand when none is set.
 */
package com.belnelor.ijcommon.cipher;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

import com.belnelor.ijcommon.crypto.CipherBase;
import com.belnelor.ijcommon.crypto.PaddingFactory;

/**
 * Block cipher with ECB and CBC modes and a mode (3) that feeds back the ciphertext.
 */
public final class KeyedCipher extends CipherBase
{
    /**
     * The default IV, used until setParameter copies another 16 bytes over it.
     */
    private byte[] iv = { 0x6B, (byte)0xEF, (byte)0xDC, 0x7A, (byte)0xE9, (byte)0xF4, (byte)0xDC,
                         (byte)0xF3, (byte)0xCE, 0x28, (byte)0xDA, 0x7B, (byte)0xC8, 0x4B, 0x7B,
                         (byte)0x94 };

    /**
     * The block length used by the mode 3 loops; the other paths use the literal 16.
     */
    private int blockSize = 16;

    public KeyedCipher(int mode, int paddingMode)
    {
        this.mode = mode;
        padding = PaddingFactory.create(paddingMode);
    }

    /**
     * XORs the first 16 bytes of iv into data in place, so both arrays need at least 16 bytes.
     */
    private static void xor(byte[] data, byte[] iv)
    {
        for (int i = 0; i < 16; i++)
            data[i] = Integer.valueOf((data[i] ^ iv[i])).byteValue();
    }

    @Override
    public final void init(int opmode, Object keyObject)
    {
        this.opmode = opmode;
        key = (byte[])keyObject;
    }

    @Override
    public final void setParameter(String param, Object value) throws IllegalBlockSizeException
    {
        if ("IV".equals(param))
        {
            byte[] iv = (byte[])value;
            // Any length other than 16 is rejected before the copy, so the stored IV keeps its
            // size.
            if (iv.length != 16)
                throw new IllegalBlockSizeException();

            System.arraycopy(iv, 0, this.iv, 0, 16);
        }
    }

    @Override
    public final byte[] doFinal(byte[] input) throws BadPaddingException, IllegalBlockSizeException, ShortBufferException
    {
        if (1 == opmode)
        {
            // [Encrypt]

            // Mode 3: ciphertext feedback
            if (3 == mode)
            {
                // A null padding falls back to type 1, here and on every other path before pad or
                // unpad.
                if (null == padding)
                    padding = PaddingFactory.create(1);

                // Mode 3 also pads before feedback, so enc has the padded length.
                input = padding.pad(input, 16);

                int[] expanded = new int[32];
                AesRoundCipher.expandKey(expanded, key);

                byte[] counter = new byte[16];
                System.arraycopy(iv, 0, counter, 0, 16);

                byte[] enc = new byte[input.length];

                int tmpDataLength = input.length;
                int ivLength = blockSize;
                int remainder = tmpDataLength % ivLength;
                int blocks = (tmpDataLength / ivLength);

                byte[] ctr = new byte[blockSize];
                byte[] tmp = new byte[blockSize];

                System.arraycopy(counter, 0, ctr, 0, blockSize);

                // With ivLength 16, a 40-byte input gives blocks 2 and remainder 8. Passes 0 and 1
                // handle 16 bytes each and pass 2 handles the last 8; when the remainder is 0, the
                // extra pass stops at the break.
                for (int i = 0; i <= blocks; i++)
                {
                    int currMaxSize = 0;
                    if (i < blocks)
                    {
                        currMaxSize = blockSize;
                    }
                    else
                    {
                        currMaxSize = remainder;
                    }

                    if (i == blocks && remainder == 0)
                        break;

                    // The register ctr starts as a copy of the IV and is encrypted to give this
                    // block's keystream.
                    AesRoundCipher.encryptBlock(ctr, expanded, tmp);

                    // Only currMaxSize keystream bytes are copied and XORed, so a short last block
                    // uses a prefix of the keystream.
                    System.arraycopy(tmp, 0, enc, i * blockSize, currMaxSize);
                    for (int j = i * blockSize; j < (i * blockSize) + currMaxSize; j++)
                        enc[j] ^= input[j];

                    // The ciphertext just produced becomes the register for the next block.
                    System.arraycopy(enc, i * blockSize, ctr, 0, currMaxSize);
                }

                return enc;
            }

            // CBC, ECB
            if (null == padding)
                padding = PaddingFactory.create(1);

            // ECB and CBC work on whole blocks, so the padded array is processed and then
            // overwritten block by block with ciphertext and returned.
            input = padding.pad(input, 16);

            byte[] chain_data = null;
            if (2 == mode)
            {
                chain_data = new byte[16];
                System.arraycopy(iv, 0, chain_data, 0, 16);
            }

            // Encrypt data
            int[] expanded = new int[32];
            AesRoundCipher.expandKey(expanded, key);

            int iBlockCount = input.length / 16;
            for (int i = 0; i < iBlockCount; i++)
            {
                byte[] data = new byte[16];
                byte[] enc = new byte[16];

                System.arraycopy(input, (i << 4), data, 0, 16);

                if (2 == mode)
                    xor(data, chain_data);

                AesRoundCipher.encryptBlock(data, expanded, enc);

                // Under CBC, the new ciphertext block becomes the chain value for the next block.
                if (2 == mode)
                    System.arraycopy(enc, 0, chain_data, 0, 16);

                System.arraycopy(enc, 0, input, (i << 4), 16);
            }

            return input;
        }
        else
        {
            // [Decrypt]

            // Mode 3: ciphertext feedback
            if (3 == mode)
            {
                int[] expanded = new int[32];
                AesRoundCipher.expandKey(expanded, key);

                byte[] counter = new byte[16];
                System.arraycopy(iv, 0, counter, 0, 16);

                byte[] enc = new byte[input.length];

                int tmpDataLength = input.length;
                int ivLength = blockSize;
                int blocks = (tmpDataLength / ivLength);
                int remainder = tmpDataLength % ivLength;

                byte[] ctr = new byte[blockSize];
                byte[] tmp = new byte[blockSize];

                System.arraycopy(counter, 0, ctr, 0, blockSize);

                for (int i = 0; i <= blocks; i++)
                {
                    int currMaxSize = 0;
                    if (i < blocks)
                    {
                        currMaxSize = blockSize;
                    }
                    else
                    {
                        currMaxSize = remainder;
                    }

                    if (i == blocks && remainder == 0)
                        break;

                    // Decryption also runs the block function forward: the keystream comes from
                    // encrypting the register, never from decryptBlock.
                    AesRoundCipher.encryptBlock(ctr, expanded, tmp);

                    System.arraycopy(tmp, 0, enc, i * blockSize, currMaxSize);
                    for (int j = i * blockSize; j < (i * blockSize) + currMaxSize; j++)
                        enc[j] ^= input[j];

                    // The register is refilled from input, which holds the ciphertext here, so
                    // both directions feed back the same bytes.
                    System.arraycopy(input, i * blockSize, ctr, 0, currMaxSize);
                }

                if (null == padding)
                    padding = PaddingFactory.create(1);

                // Padding is removed only after every feedback block has been undone.
                return padding.unpad(enc, 16);
            }

            // CBC, ECB
            byte[] chain_data = null;
            if (2 == mode)
            {
                chain_data = new byte[16];
                System.arraycopy(iv, 0, chain_data, 0, 16);
            }

            // Decrypt data
            int[] expanded = new int[32];
            AesRoundCipher.expandKey(expanded, key);

            int iBlockCount = input.length / 16;
            for (int i = 0; i < iBlockCount; i++)
            {
                byte[] data = new byte[16];
                byte[] dec = new byte[16];

                System.arraycopy(input, (i << 4), data, 0, 16);

                AesRoundCipher.decryptBlock(data, expanded, dec);

                if (2 == mode)
                {
                    xor(dec, chain_data);
                    // data is a new array on each pass, so keeping a reference to it as the next
                    // chain value needs no copy.
                    chain_data = data;
                }

                // Plaintext replaces ciphertext inside the array passed to doFinal, so the
                // caller's input is changed before it is unpadded.
                System.arraycopy(dec, 0, input, (i << 4), 16);
            }

            if (null == padding)
                padding = PaddingFactory.create(1);

            return padding.unpad(input, 16);
        }
    }
}
