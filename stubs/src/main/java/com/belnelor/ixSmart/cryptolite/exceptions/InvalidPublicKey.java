// Stands in for the keypad vendor's crypto exception (ixSmart.cryptolite.exceptions.InvalidPublicKey).
package com.belnelor.ixSmart.cryptolite.exceptions;

/**
 * The public key cannot be used.
 */
public class InvalidPublicKey extends CryptoException {
    public InvalidPublicKey() {
        super();
    }

    public InvalidPublicKey(String message) {
        super(message);
    }
}
