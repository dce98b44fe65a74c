// Stands in for the keypad vendor's block cipher front end (ixSmart.cryptolite.IxCipher); the ARIA and
// SEED maths come from bcprov-jdk18on.
package com.belnelor.ixSmart.cryptolite;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * ARIA or SEED in CBC mode with PKCS#7 padding. A null IV on encryption gets a fresh random one,
 * stored back into the KeySpec; an empty IV means a zero IV.
 */
public final class IxCipher {
    private static final int BLOCK_SIZE = 16;

    private final String algorithm;

    private IxCipher(String algorithm) {
        this.algorithm = algorithm;
    }

    public static IxCipher getInstance(String algorithm) throws NoSuchAlgorithmException {
        if ("ARIA".equalsIgnoreCase(algorithm)) {
            return new IxCipher("ARIA");
        }
        if ("SEED".equalsIgnoreCase(algorithm)) {
            return new IxCipher("SEED");
        }
        throw new NoSuchAlgorithmException(algorithm);
    }

    /**
     * Returns null when the key or data cannot be used.
     */
    public byte[] encrypt(byte[] data, KeySpec keySpec) {
        byte[] iv = keySpec.getIv();
        if (iv == null) {
            iv = new byte[BLOCK_SIZE];
            new SecureRandom().nextBytes(iv);
            keySpec.setIv(iv);
        }
        return run(true, data, keySpec.getKey(), iv);
    }

    /**
     * Returns null when the key, IV or padding is wrong.
     */
    public byte[] decrypt(byte[] data, KeySpec keySpec) {
        byte[] iv = keySpec.getIv();
        if (iv == null) {
            return null;
        }
        return run(false, data, keySpec.getKey(), iv);
    }

    private byte[] run(boolean encrypt, byte[] data, byte[] key, byte[] iv) {
        if (data == null || key == null) {
            return null;
        }
        if (iv.length == 0) {
            iv = new byte[BLOCK_SIZE];
        }
        BlockCipher engine = "ARIA".equals(algorithm) ? new ARIAEngine() : new SEEDEngine();
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(engine), new PKCS7Padding());
        try {
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int len = cipher.processBytes(data, 0, data.length, out, 0);
            len += cipher.doFinal(out, len);
            if (len == out.length) {
                return out;
            }
            byte[] trimmed = new byte[len];
            System.arraycopy(out, 0, trimmed, 0, len);
            return trimmed;
        } catch (IllegalArgumentException | IllegalStateException | InvalidCipherTextException e) {
            return null;
        }
    }
}
