/*
 * Returns the 32-byte SHA-256 digest of data, computed with the platform MessageDigest.
 */
package com.eldelor.wizsign.others.smartchannel.crypt.impl;

import java.security.MessageDigest;

/**
 * SHA-256 digest.
 */
public class CuSHA256 {
    public byte[] hash(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }
}
