package com.eldelor.wizsign.others.smartchannel.crypt;

/**
 * 대칭키 알고리즘 (CBC, PKCS5 padding). The _b64e variants take or give Base64 text bytes.
 */
public interface Algorithm {
    byte[] decrypt(byte[] cipherText, byte[] symmKey, byte[] symmIV);

    byte[] decrypt_b64eIn(byte[] cipherTextEx, byte[] symmKey, byte[] symmIV);

    byte[] encrypt(byte[] plainText, byte[] symmKey, byte[] symmIV);

    byte[] encrypt_b64eOut(byte[] plainText, byte[] symmKey, byte[] symmIV);
}
