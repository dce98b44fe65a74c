package com.eldelor.wizsign.others.smartchannel.crypt;

/**
 * 해시 알고리즘. hash() returns the Base64 text of the digest.
 */
public interface Hash {
    byte[] digest(byte[] plainText);

    String hash(String plainTextString);

    String hash(String plainTextString, byte[] plainTestRAND);
}
