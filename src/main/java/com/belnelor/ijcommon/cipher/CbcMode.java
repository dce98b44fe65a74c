/*
 * Encrypts or decrypts a whole byte array in one doFinal call, in 16-byte blocks, using
 * AesCipherCore. When mode is 2, each block is XOR-chained with the previous ciphertext or the IV;
 * otherwise blocks are handled independently. The constructor chooses the padding and loads the
 * default IV, init records the operation and key, and setParameter may replace the IV beforehand.
 * Encryption always passes the trailing bytes through the padding and sizes the output from what
 * the padding returns.
 */
package com.belnelor.ijcommon.cipher;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

import com.belnelor.ijcommon.crypto.CipherBase;
import com.belnelor.ijcommon.crypto.PaddingFactory;

/**
 * Block cipher in CBC or ECB mode; the whole input is handled in one call.
 */
public final class CbcMode extends CipherBase
{
    private byte[] iv = null;

    public CbcMode(int _mode, int _padding_mode)
    {
        mode = _mode;

        padding = PaddingFactory.create(_padding_mode);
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
            if (value != null)
            {
                byte[] iv = (byte[])value;
                if (iv.length != 16)
                    throw new IllegalBlockSizeException();

                // The 16 bytes are copied into the existing IV array. A null value leaves the IV
                // unchanged.
                System.arraycopy(iv, 0, this.iv, 0, 16);
            }
        }
    }

    @Override
    public final byte[] doFinal(byte[] input) throws InvalidKeyException, BadPaddingException,
                                         IllegalBlockSizeException, ShortBufferException
    {
        if (opmode == 1)
        {
            // Encryption operation
            AesCipherCore core = new AesCipherCore();
            // A fresh core is keyed and prepared on each doFinal, so no cipher state carries over
            // between calls.
            core.setKey(key);
            core.prepare();
            
            int blocks = input.length / 16;
            int last_block_bytes = input.length % 16;
            byte[] remaining = new byte[last_block_bytes];
            // blocks << 4 is the offset just past the last full block. For a 20-byte input, that
            // is 16, and the tail is bytes 16 to 19.
            System.arraycopy(input, blocks << 4, remaining, 0, last_block_bytes);
            byte[] padded = padding.pad(remaining, 16);
            // For a 20-byte input, blocks starts at 1. If the padding returns 16 bytes, (16 + 15)
            // / 16 adds one block, giving 2; an empty result adds none.
            blocks += (padded.length + 15) / 16; // Add padding block, if any

            byte[] data = new byte[16];
            byte[] result_data = new byte[16];
            byte[] prev_data = null;
            byte[] ret = new byte[blocks << 4];
            // Zero-initialize the output buffer
            for (int i = 0; i < (blocks << 4); i++)
                ret[i] = 0;

            // CBC: Initial vector
            if (mode == 2)
            {
                prev_data = new byte[16];
                System.arraycopy(iv, 0, prev_data, 0, 16);
            }

            // Process the data
            for (int i = 0; i < blocks; i++)
            {
                // Indices below the number of full input blocks read from input, and the rest take
                // the padded tail.
                if (i < input.length / 16)
                {
                    System.arraycopy(input, i << 4, data, 0, 16);
                }
                else
                {
                    // Last block (includes padding of last block (1-16 bytes))
                    data = padded;
                }

                // CBC ^= Plaintext with Previous ciphertext
                if (mode == 2)
                {
                    // The XOR works in place on data, which for the final block is the padded
                    // array itself.
                    CipherBase.xor(16, data, prev_data);
                }

                core.encryptBlock(data, result_data);

                if (mode == 2)
                {
                    // CBC: Feed back the ciphertext for the next block
                    System.arraycopy(result_data, 0, prev_data, 0, 16);
                }

                // Save encrypted result
                System.arraycopy(result_data, 0, ret, i << 4, 16);
            }
            return ret;
        }
        else
        {
            // Decryption operation
            AesCipherCore core = new AesCipherCore();
            core.setKey(key);
            // Decryption gets its own freshly prepared core, as in the encryption path.
            core.prepare();
            
            byte[] ret = new byte[input.length];
            int blocks = input.length / 16;
            byte[] data = new byte[16];
            byte[] result_data = new byte[16];
            byte[] prev_data = null;

            if (mode == 2)
            {
                prev_data = new byte[16];
                System.arraycopy(iv, 0, prev_data, 0, 16);
            }

            // Decrypt data
            for (int i = 0; i < blocks; i++)
            {
                System.arraycopy(input, i << 4, data, 0, 16);
                core.decryptBlock(data, result_data);

                if (mode == 2)
                {
                    CipherBase.xor(16, result_data, prev_data);
                    // prev_data is updated only after the XOR, so each plaintext block is
                    // recovered with the ciphertext that came before it.
                    System.arraycopy(data, 0, prev_data, 0, 16);
                }

                // Save decrypted result
                System.arraycopy(result_data, 0, ret, i << 4, 16);
            }
            // Return unpadded data
            return padding.unpad(ret, 16);
        }
    }
}
