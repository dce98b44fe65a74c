package com.belnelor.ijcommon.cipher;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * 128-bit block rounds for KeyedCipher (SEED, 16-byte key). The 32-word schedule array carries
 * the key itself in its first four words; the round keys are derived inside bcprov's SEEDEngine.
 */
final class AesRoundCipher
{
    private AesRoundCipher()
    {
    }

    static void expandKey(int[] schedule, byte[] key)
    {
        if (key == null || key.length != 16)
            throw new IllegalArgumentException("SEED needs a 16-byte key.");
        java.util.Arrays.fill(schedule, 0);
        for (int i = 0; i < 16; i++)
            schedule[i >> 2] |= (key[i] & 0xff) << (24 - ((i & 3) << 3));
    }

    private static SEEDEngine engine(boolean encrypt, int[] schedule)
    {
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++)
            key[i] = (byte)(schedule[i >> 2] >>> (24 - ((i & 3) << 3)));
        SEEDEngine engine = new SEEDEngine();
        engine.init(encrypt, new KeyParameter(key));
        return engine;
    }

    static void encryptBlock(byte[] in, int[] schedule, byte[] out)
    {
        engine(true, schedule).processBlock(in, 0, out, 0);
    }

    static void decryptBlock(byte[] in, int[] schedule, byte[] out)
    {
        engine(false, schedule).processBlock(in, 0, out, 0);
    }
}
