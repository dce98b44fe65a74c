/*
 * An ARIA single-block function built on Bouncy Castle's ARIAEngine. setKey builds the encrypting
 * and decrypting engines together, and the block methods then each process one 16-byte block at
 * offset 0.
 */
package com.belnelor.ijcommon.cipher;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * ARIA block function for CbcBlockMode (128, 192 or 256-bit key).
 */
final class BlockKeyEngine
{
    private ARIAEngine encryptor;
    private ARIAEngine decryptor;

    void setKey(byte[] key, int bits)
    {
        // The byte length must match the stated bit size, so a bits value of 192 needs a 24-byte
        // key.
        if (key == null || key.length * 8 != bits)
            throw new IllegalArgumentException("Key length does not match " + bits + " bits.");
        encryptor = new ARIAEngine();
        encryptor.init(true, new KeyParameter(key));
        decryptor = new ARIAEngine();
        decryptor.init(false, new KeyParameter(key));
    }

    void encryptBlock(byte[] in, byte[] out)
    {
        encryptor.processBlock(in, 0, out, 0);
    }

    void decryptBlock(byte[] in, byte[] out)
    {
        decryptor.processBlock(in, 0, out, 0);
    }
}
