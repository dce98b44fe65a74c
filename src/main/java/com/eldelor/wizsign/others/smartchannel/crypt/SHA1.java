/*
 * Forwards Hash calls to CryptoImpl: digest passes bytes straight to doDigest, hash sends the
 * string's default-charset bytes to doDigestEncode, and the two-argument hash returns null.
 */
package com.eldelor.wizsign.others.smartchannel.crypt;

import com.eldelor.wizsign.others.smartchannel.crypt.impl.CryptoImpl;

/**
 * 
 * SHA1(Secure Hash Algorithm) 알고리즘 
 * 
 */
public class SHA1 implements Hash {
    @Override
    public byte[] digest(byte[] plainText) {
        return CryptoImpl.doDigest(plainText);
    }

    @Override
    public String hash(String plainTextString) {
        return CryptoImpl.doDigestEncode(plainTextString.getBytes());
    }

    @Override
    public String hash(String plainTextString, byte[] plainTestRAND) {
        return null;
    }
}
