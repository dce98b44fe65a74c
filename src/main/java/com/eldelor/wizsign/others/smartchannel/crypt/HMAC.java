/*
 * Implements Hash only through the two-argument hash, which passes the string's bytes and the
 * second argument to CryptoImpl.doHMACDigest and returns the doEncode output as a String; the
 * other two methods return null.
 */
package com.eldelor.wizsign.others.smartchannel.crypt;

import com.eldelor.wizsign.others.smartchannel.crypt.impl.CryptoImpl;

/**
 * 
 * HMAC(Hash-based Message Authentication Code)알고리즘 
 * 
 */
public class HMAC implements Hash {
    @Override
    public byte[] digest(byte[] plainText) {
        return null;
    }

    @Override
    public String hash(String plainTextString) {
        return null;
    }

    @Override
    public String hash(String plainTextString, byte[] plainTestRAND) {
        try {
            // getBytes() uses the platform default charset, so the same string can give different
            // results on hosts with different defaults.
            byte[] digest = CryptoImpl.doHMACDigest(plainTextString.getBytes(), plainTestRAND);
            return new String((CryptoImpl.doEncode(digest)));
        } catch (Exception exception) {
            throw exception;
        }
    }
}
