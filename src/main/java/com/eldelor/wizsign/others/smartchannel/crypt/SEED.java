/*
 * SEED in CBC mode with PKCS5 padding, delegating to CryptoImpl. Every failure, including empty
 * input, a bad key or bad padding, returns null rather than throwing, so null is the only error
 * signal.
 */
package com.eldelor.wizsign.others.smartchannel.crypt;

import com.eldelor.wizsign.others.smartchannel.crypt.impl.CryptoImpl;

/**
 * 
 * SEED 대칭키 알고리즘 (128bit key, CBC)
 * 
 */
public class SEED implements Algorithm {
    @Override
    public byte[] decrypt(byte[] cipherText, byte[] symmKey, byte[] symmIV) {
        if (cipherText == null || cipherText.length < 1)
            return null;

        try {
            return (new CryptoImpl("SEED", symmKey, symmIV)).readCipherToPlain(cipherText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public byte[] decrypt_b64eIn(byte[] cipherTextEx, byte[] symmKey, byte[] symmIV) {
        if (cipherTextEx == null || cipherTextEx.length < 1)
            return null;

        // The Base64 text is decoded first, with line breaks tolerated, and the decoded cipher
        // text then goes through decrypt.
        return decrypt(CryptoImpl.doDecode(cipherTextEx), symmKey, symmIV);
    }

    @Override
    public byte[] encrypt(byte[] plainText, byte[] symmKey, byte[] symmIV) {
        if (plainText == null || plainText.length < 1)
            return null;

        try {
            return (new CryptoImpl("SEED", symmKey, symmIV)).writePlainToCipher(plainText);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] encrypt_b64eOut(byte[] plainText, byte[] symmKey, byte[] symmIV) {
        byte[] cipher = encrypt(plainText, symmKey, symmIV);
        if (cipher == null)
            return null;

        // Only a successful encryption is Base64 encoded; a null result passes straight through.
        return CryptoImpl.doEncode(cipher);
    }
}
