/*
 * Adapts the Algorithm interface to CryptoImpl under the "DES" name, creating a fresh CryptoImpl
 * from the key and IV on each call. The _b64eIn and _b64eOut variants add CryptoImpl.doDecode
 * before decrypting or CryptoImpl.doEncode after encrypting. Null or empty input yields null. Any
 * exception thrown by CryptoImpl is printed and also turned into null.
 */
package com.eldelor.wizsign.others.smartchannel.crypt;

import com.eldelor.wizsign.others.smartchannel.crypt.impl.CryptoImpl;

/**
 * 
 * DES(Data Encryption Standard) 대칭키 알고리즘  
 * 
 */
public class DES implements Algorithm {
    @Override
    public byte[] decrypt(byte[] cipherText, byte[] symmKey, byte[] symmIV) {
        // A zero-length array is rejected just like null.
        if (cipherText == null || cipherText.length < 1)
            return null;

        try {
            return (new CryptoImpl("DES", symmKey, symmIV)).readCipherToPlain(cipherText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public byte[] decrypt_b64eIn(byte[] cipherTextEx, byte[] symmKey, byte[] symmIV) {
        if (cipherTextEx == null || cipherTextEx.length < 1)
            return null;

        // The guard in decrypt handles decoded bytes that are null or empty.
        byte[] cipher = CryptoImpl.doDecode(cipherTextEx);
        byte[] plain = decrypt(cipher, symmKey, symmIV);

        return plain;
    }

    @Override
    public byte[] encrypt(byte[] plainText, byte[] symmKey, byte[] symmIV) {
        if (plainText == null || plainText.length < 1)
            return null;

        try {
            return (new CryptoImpl("DES", symmKey, symmIV)).writePlainToCipher(plainText);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] encrypt_b64eOut(byte[] plainText, byte[] symmKey, byte[] symmIV) {
        byte[] cipher = encrypt(plainText, symmKey, symmIV);
        // Encrypt uses null to signal failure, so encoding is skipped.
        if (cipher == null)
            return null;

        byte[] cipherEx = CryptoImpl.doEncode(cipher);
        return cipherEx;
    }
}
