// Stands in for the keypad vendor's key holder (ixSmart.cryptolite.KeySpec).
package com.belnelor.ixSmart.cryptolite;

/**
 * A key and an optional IV. IxCipher.encrypt writes the IV it generated back here when none was
 * given.
 */
public class KeySpec {
    private final byte[] key;
    private byte[] iv;

    public KeySpec(byte[] key) {
        this(key, null);
    }

    public KeySpec(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }

    void setIv(byte[] iv) {
        this.iv = iv;
    }
}
