package com.belnelor.keycryptm.plugins;

/**
 * 입력 결과를 다른 암호 방식으로 다시 암호화하는 plugin.
 * <p>
 * encrypt takes the plain input and returns it encrypted (hex) under a key derived from the
 * plugin's master key; IxCustomInputActivity.packWithCryptoPlugin stores the master key in the
 * result item.
 */
public abstract class IxCryptoPlugin {
    /**
     * The encryption key derived from the master key, or null.
     */
    public abstract byte[] deriveKey();

    public abstract String encrypt(String plain);

    public abstract byte[] getMasterKey();

    public abstract int getSaltLength();

    /**
     * Drops the master key, so the next encrypt makes a new one.
     */
    public abstract void reset();
}
