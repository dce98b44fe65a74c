// Stands in for the keypad vendor's SHA-256 helper (ixSmart.cryptolite.digest.SHA256Digest).
package com.belnelor.ixSmart.cryptolite.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-shot SHA-256.
 */
public final class SHA256Digest {
    private SHA256Digest() {
    }

    public static byte[] encode(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
