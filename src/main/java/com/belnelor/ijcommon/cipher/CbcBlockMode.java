/*
 * Encrypts or decrypts a whole byte array in one doFinal call, 16 bytes at a time. When mode is 2,
 * each block is chained to the previous ciphertext, starting from the IV. Any other mode handles
 * each block on its own. The constructor picks the padding and loads the default IV, init stores
 * the operation and the key, and setParameter may overwrite the IV before doFinal runs. Encryption
 * pads the tail into a final block, and decryption strips padding from the joined plaintext. Each
 * call builds a fresh BlockKeyEngine and only reads the IV, so one call leaves nothing behind for
 * the next.
 */
package com.belnelor.ijcommon.cipher;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

import com.belnelor.ijcommon.crypto.CipherBase;
import com.belnelor.ijcommon.crypto.PaddingFactory;
import com.belnelor.ijcommon.crypto.padding.NoPadding;

/**
 * Block cipher in CBC or ECB mode with padding.
 */
public final class CbcBlockMode extends CipherBase
{
    /**
     * The chain start for mode 2. setParameter overwrites its contents in place rather than
     * replacing the reference.
     */
    private byte[] iv = null;
    /**
     * The block length in bytes, shared by the IV check and by both block loops.
     */
    private static int BLOCK_SIZE = 16;

    public CbcBlockMode(int mode, int paddingMode)
    {
        this.mode = mode;
        padding = PaddingFactory.create(paddingMode);
        iv = CipherBase.defaultIv();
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
            // A null value is ignored and the current IV stays.
            if (value != null)
            {
                byte[] iv = (byte[])value;
                // Only a 16-byte IV is accepted, so the 16-byte copy below always has enough
                // source bytes.
                if (iv.length != BLOCK_SIZE)
                    throw new IllegalBlockSizeException();

                System.arraycopy(iv, 0, this.iv, 0, BLOCK_SIZE);
            }
        }
    }

    @Override
    public final byte[] doFinal(byte[] input) throws BadPaddingException, IllegalBlockSizeException, ShortBufferException
    {
        // An opmode of 1 encrypts, and any other value decrypts.
        if (opmode == 1)
        {
            // Encryption operation
            int remaining_data_bytes = input.length % BLOCK_SIZE;
            int blocks;

            // Block count examples: a 35-byte input gives 2 full blocks plus a padded third. A
            // 32-byte input gives 2 blocks under NoPadding but 3 under any other padding, and the
            // third then holds only padding.
            if (remaining_data_bytes == 0 && padding instanceof NoPadding)
                blocks = input.length / BLOCK_SIZE;
            else
                blocks = (input.length / BLOCK_SIZE) + 1; // Add padding block

            byte[] data = new byte[BLOCK_SIZE];
            byte[] result_data = new byte[BLOCK_SIZE];
            byte[] prev_data = null;
            byte[] ret = new byte[BLOCK_SIZE * blocks];

            // Zero-initialize the output buffer
            for (int i = 0; i < (BLOCK_SIZE * blocks); i++)
                ret[i] = 0;

            BlockKeyEngine engine = new BlockKeyEngine();
            // The engine is keyed with the key length in bits, so a 16-byte key gives 16 << 3 =
            // 128.
            engine.setKey(key, key.length << 3);

            // CBC: Initial vector
            if (mode == 2)
            {
                prev_data = new byte[BLOCK_SIZE];
                // Chaining works on this copy, so the stored IV is never changed by a call.
                System.arraycopy(iv, 0, prev_data, 0, BLOCK_SIZE);
            }

            // Process the data
            for (int i = 0; i < blocks; i++)
            {
                // A full last block is copied as is only when no padding block is added
                if (i < blocks - 1 || (remaining_data_bytes <= 0 && padding instanceof NoPadding))
                {
                    System.arraycopy(input, i * BLOCK_SIZE, data, 0, BLOCK_SIZE);
                }
                else
                {
                    // Last block (includes padding of last block (1-16 bytes))
                    byte[] remaining = new byte[remaining_data_bytes];
                    // remaining_data_bytes can be 0 here. An empty array is then padded, which
                    // yields a block made only of padding.
                    System.arraycopy(input, i * BLOCK_SIZE, remaining, 0, remaining_data_bytes);
                    data = padding.pad(remaining, BLOCK_SIZE);
                }

                // CBC ^= Plaintext with Previous ciphertext
                if (mode == 2)
                    CipherBase.xor(BLOCK_SIZE, data, prev_data);

                engine.encryptBlock(data, result_data);

                if (mode == 2)
                {
                    // CBC: Feed back the ciphertext for the next block
                    System.arraycopy(result_data, 0, prev_data, 0, BLOCK_SIZE);
                }

                // Save encrypted result
                System.arraycopy(result_data, 0, ret, i * BLOCK_SIZE, BLOCK_SIZE);
            }
            return ret;
        }
        else
        {
            // Decryption operation
            byte[] ret = new byte[input.length];
            // Only whole 16-byte blocks are decrypted, while ret keeps input.length bytes.
            int blocks = input.length / BLOCK_SIZE;
            byte[] data = new byte[BLOCK_SIZE];
            byte[] result_data = new byte[BLOCK_SIZE];
            byte[] prev_data = null;

            if (mode == 2)
            {
                prev_data = new byte[BLOCK_SIZE];
                System.arraycopy(iv, 0, prev_data, 0, BLOCK_SIZE);
            }

            BlockKeyEngine engine = new BlockKeyEngine();
            engine.setKey(key, key.length << 3);

            // Decrypt data
            for (int i = 0; i < blocks; i++)
            {
                System.arraycopy(input, i * BLOCK_SIZE, data, 0, BLOCK_SIZE);
                engine.decryptBlock(data, result_data);

                if (mode == 2)
                {
                    CipherBase.xor(BLOCK_SIZE, result_data, prev_data);
                    // The XOR with the previous ciphertext must happen before prev_data is
                    // replaced by this block's ciphertext. Swapping the two steps would XOR each
                    // block with its own ciphertext.
                    System.arraycopy(data, 0, prev_data, 0, BLOCK_SIZE);
                }

                // Save decrypted result
                System.arraycopy(result_data, 0, ret, i * BLOCK_SIZE, BLOCK_SIZE);
            }
            // Return unpadded data
            return padding.unpad(ret, BLOCK_SIZE);
        }
    }
}
