/*
 * A single-block AES function built on Bouncy Castle's AESEngine. setKey checks and copies the
 * key, prepare builds one engine per direction from that copy, and the block methods then turn one
 * 16-byte block at offset 0 into another. The calls must come in that order, because the engines
 * are null until prepare runs.
 */
package com.belnelor.ijcommon.cipher;

import java.security.InvalidKeyException;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * AES block function for CbcMode: setKey, prepare, then single 16-byte blocks.
 */
final class AesCipherCore
{
    private byte[] key;
    private AESEngine encryptor;
    private AESEngine decryptor;

    void setKey(byte[] key) throws InvalidKeyException
    {
        if (key == null || (key.length != 16 && key.length != 24 && key.length != 32))
            throw new InvalidKeyException("AES needs a 16, 24 or 32-byte key.");
        // The key is copied, so the caller changing its array afterwards does not change what
        // prepare builds.
        this.key = key.clone();
    }

    /**
     * Builds the encryption and decryption key schedules.
     */
    void prepare()
    {
        encryptor = new AESEngine();
        encryptor.init(true, new KeyParameter(key));
        decryptor = new AESEngine();
        decryptor.init(false, new KeyParameter(key));
    }

    void encryptBlock(byte[] in, byte[] out)
    {
        // Both arrays need at least 16 bytes from offset 0.
        encryptor.processBlock(in, 0, out, 0);
    }

    void decryptBlock(byte[] in, byte[] out)
    {
        decryptor.processBlock(in, 0, out, 0);
    }
}
