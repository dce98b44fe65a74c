/*
 * Process-wide lookup that turns an algorithm or hash name into a new implementation object on
 * every call. getInstance() creates the single instance lazily under the class lock, so
 * initialize() need not be called first.
 */
package com.eldelor.wizsign.others.smartchannel.crypt;

/**
 * Looks up the channel's symmetric algorithms and hashes by name (case ignored).
 * Unknown names give null.
 */
public class Crypto {
    private static Crypto instance = null;

    private Crypto() {
    }

    public static synchronized void initialize() {
        if (instance == null) {
            instance = new Crypto();
        }
    }

    public static synchronized Crypto getInstance() {
        initialize();
        return instance;
    }

    /**
     * "AES" is an alias of AES128, and "3DES", "TripleDES" and "DESede" all give TripleDES;
     * callers must check for null.
     */
    public Algorithm getAlgorithm(String name) {
        if (name == null)
            return null;
        if (name.equalsIgnoreCase("SEED"))
            return new SEED();
        if (name.equalsIgnoreCase("ARIA"))
            return new ARIA();
        if (name.equalsIgnoreCase("AES128") || name.equalsIgnoreCase("AES"))
            return new AES128();
        if (name.equalsIgnoreCase("AES256"))
            return new AES256();
        if (name.equalsIgnoreCase("DES"))
            return new DES();
        if (name.equalsIgnoreCase("3DES") || name.equalsIgnoreCase("TripleDES") || name.equalsIgnoreCase("DESede"))
            return new TripleDES();
        return null;
    }

    public Hash getHash(String name) {
        if (name == null)
            return null;
        // SHA-1 and SHA-256 accept their names with or without the hyphen; HMAC matches only that
        // name.
        if (name.equalsIgnoreCase("SHA1") || name.equalsIgnoreCase("SHA-1"))
            return new SHA1();
        if (name.equalsIgnoreCase("SHA256") || name.equalsIgnoreCase("SHA-256"))
            return new SHA256();
        if (name.equalsIgnoreCase("HMAC"))
            return new HMAC();
        return null;
    }
}
