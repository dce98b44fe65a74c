/*
 * Performs one CBC encryption or decryption with PKCS padding per call for a named block cipher. A
 * fresh bouncycastle engine and cipher are built each time, so an instance holds only the name,
 * key and IV and can be reused. The static helpers wrap Base64, SHA-1 and HMAC-SHA1.
 */
package com.eldelor.wizsign.others.smartchannel.crypt.impl;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.MessageDigest;

/**
 * CBC mode with PKCS5 padding for the channel algorithms ("SEED", "ARIA", "AES128", "AES256",
 * "DES", "3DES"), plus the Base64, SHA-1 and HMAC-SHA1 helpers. The IV is cut to the block size.
 */
public class CryptoImpl {
    private final String alg;
    private final byte[] key;
    private final byte[] iv;

    public CryptoImpl(String alg, byte[] key, byte[] iv) {
        this.alg = alg;
        this.key = key;
        this.iv = iv;
    }

    /**
     * AES128, AES256 and AES share one engine because the key length picks the AES variant. An
     * unknown name throws IllegalArgumentException, which SEED's catch turns into null.
     */
    private BlockCipher engine() {
        if ("SEED".equalsIgnoreCase(alg))
            return new SEEDEngine();
        if ("ARIA".equalsIgnoreCase(alg))
            return new ARIAEngine();
        if ("AES128".equalsIgnoreCase(alg) || "AES256".equalsIgnoreCase(alg) || "AES".equalsIgnoreCase(alg))
            return AESEngine.newInstance();
        if ("DES".equalsIgnoreCase(alg))
            return new DESEngine();
        if ("3DES".equalsIgnoreCase(alg) || "DESede".equalsIgnoreCase(alg))
            return new DESedeEngine();
        throw new IllegalArgumentException("unsupported algorithm : " + alg);
    }

    private byte[] run(boolean encrypt, byte[] in) throws Exception {
        BlockCipher engine = engine();
        int bs = engine.getBlockSize();
        // The IV is fitted to the block size: 16 bytes for SEED, ARIA and AES, and 8 for DES and
        // 3DES. A longer IV is cut and a shorter one is zero-padded, so a 16-byte IV gives DES its
        // first 8 bytes.
        byte[] ivBytes = new byte[bs];
        System.arraycopy(iv, 0, ivBytes, 0, Math.min(bs, iv.length));
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(engine));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), ivBytes));
        // getOutputSize is an upper bound that includes room for padding, so the result is trimmed
        // to the bytes actually written; 20 plain bytes under a 16-byte block encrypt to 32.
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int len = cipher.processBytes(in, 0, in.length, out, 0);
        // doFinal adds the padding, or checks and strips it; on decryption, bad padding or a wrong
        // key throws InvalidCipherTextException.
        len += cipher.doFinal(out, len);
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }

    public byte[] readCipherToPlain(byte[] cipherText) throws Exception {
        return run(false, cipherText);
    }

    public byte[] writePlainToCipher(byte[] plainText) throws Exception {
        return run(true, plainText);
    }

    public static byte[] doDecode(byte[] data) {
        return CuBASE64.decode(data);
    }

    public static byte[] doEncode(byte[] data) {
        return CuBASE64.encode(data);
    }

    public static byte[] doHMACDigest(byte[] data, byte[] key) {
        HMac mac = new HMac(new SHA1Digest());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }

    public static byte[] doDigest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Base64 text of the 20-byte SHA-1 digest, which is 28 characters.
     */
    public static String doDigestEncode(byte[] data) {
        return new String(doEncode(doDigest(data)));
    }
}
