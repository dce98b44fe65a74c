// Stands in for the keypad vendor's crypto exception (ixSmart.cryptolite.exceptions.CryptoException).
package com.belnelor.ixSmart.cryptolite.exceptions;

/**
 * A cryptographic operation failed.
 */
public class CryptoException extends Exception {
    public CryptoException() {
        super();
    }

    public CryptoException(String message) {
        super(message);
    }
}
