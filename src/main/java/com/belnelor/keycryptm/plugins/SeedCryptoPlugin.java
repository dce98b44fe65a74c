/*
 * Encrypts strings with the SEED cipher under a key derived by PBKDF2 from a random master key,
 * and returns the ciphertext as hex. The first encrypt call after construction or reset fills the
 * master key with random bytes. Every later call derives the same 16-byte key from it until reset
 * clears it. Derivation or cipher lookup failures come back as null rather than as exceptions.
 */
package com.belnelor.keycryptm.plugins;

import com.belnelor.ixSmart.cryptolite.IxCipher;
import com.belnelor.ixSmart.cryptolite.KeySpec;
import com.belnelor.ixSmart.cryptolite.digest.PBKDF2;
import com.belnelor.ixSmart.util.HexUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class SeedCryptoPlugin extends IxCryptoPlugin {
    private final byte[] salt;
    private final byte[] iv;
    private byte[] masterKey;

    public SeedCryptoPlugin() {
        // PBKDF2 salt placeholder (20 bytes)
        byte[] salt = new byte[20];
        this.salt = salt;
        iv = new byte[0];

        masterKey = null;
    }

    private static byte[] encryptSeed(String s, KeySpec keySpec) {
        try {
            IxCipher seedCryptoLite = IxCipher.getInstance("SEED");

            // Uses the platform default charset to turn the string into bytes.
            return seedCryptoLite.encrypt(s.getBytes(), keySpec);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Stretches the master key with 1024 iterations into 16 bytes, which is SEED's 128-bit key
     * size; any derivation error returns null.
     */
    private byte[] pbkdf2Derive(byte[] password) {
        try {
            return PBKDF2.deriveKey(password, salt, 1024, 16);
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    @Override
    public final byte[] deriveKey() {
        return this.pbkdf2Derive(this.getMasterKey());
    }

    @Override
    public final String encrypt(String s) {
        if (masterKey == null) {
            // The master key length comes from getSaltLength, so it is 20 random bytes.
            masterKey = new byte[getSaltLength()];
            SecureRandom rand = new SecureRandom();
            rand.nextBytes(masterKey);
        }

        byte[] key = deriveKey();
        if (key == null) {
            return null;
        }
        byte[] encryptedData = encryptSeed(s, new KeySpec(key, iv));
        return HexUtils.toHexString(encryptedData);
    }

    @Override
    public final byte[] getMasterKey() {
        return masterKey;
    }

    @Override
    public final int getSaltLength() {
        return 20;
    }

    @Override
    public final void reset() {
        masterKey = null;
    }
}
