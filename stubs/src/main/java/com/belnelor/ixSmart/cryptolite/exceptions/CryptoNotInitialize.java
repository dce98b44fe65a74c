// Stands in for the keypad vendor's crypto exception (ixSmart.cryptolite.exceptions.CryptoNotInitialize).
package com.belnelor.ixSmart.cryptolite.exceptions;

/**
 * The crypto engine was used before it was set up.
 */
public class CryptoNotInitialize extends CryptoException {
    public CryptoNotInitialize() {
        super();
    }

    public CryptoNotInitialize(String message) {
        super(message);
    }
}
