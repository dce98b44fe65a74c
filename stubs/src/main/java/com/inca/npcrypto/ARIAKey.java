// Stands in for the E2E vendor's ARIA key holder (com.inca.npcrypto.ARIAKey).
package com.inca.npcrypto;

/**
 * An ARIA key and the IV to use with it.
 */
public class ARIAKey {
    public byte[] _key;
    public byte[] _iv;

    public ARIAKey(byte[] key, byte[] iv) {
        _key = key;
        _iv = iv;
    }
}
