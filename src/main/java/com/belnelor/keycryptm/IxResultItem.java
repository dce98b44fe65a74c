package com.belnelor.keycryptm;

/**
 * 보안 입력 결과: 암호화된 입력값(encData), 그 키(key), 입력 문자 수.
 * <p>
 * encData is the hex of one 32-byte block (IV + ARIA ciphertext) per character and key the hex of
 * the buffer key, or of the RSA-wrapped key in E2E mode. An item re-packed by a crypto plugin has
 * no key and carries the plugin's master key instead.
 */
public class IxResultItem {
    private final String key;
    private final String encData;
    private final int encDataLen;
    private final byte[] masterKey;

    public IxResultItem(String key, String encData, int encDataLen) {
        this(key, encData, encDataLen, null);
    }

    public IxResultItem(String key, String encData, int encDataLen, byte[] masterKey) {
        this.key = key;
        this.encData = encData;
        this.encDataLen = encDataLen;
        this.masterKey = masterKey;
    }

    public String getKey() {
        return key;
    }

    public String getEncData() {
        return encData;
    }

    /**
     * 입력 문자 수.
     */
    public int getEncDataLen() {
        return encDataLen;
    }

    public byte[] getMasterKey() {
        return masterKey;
    }
}
