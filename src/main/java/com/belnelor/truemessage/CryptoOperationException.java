package com.belnelor.truemessage;

/**
 * The crypto engine failed while handling the server key.
 */
public class CryptoOperationException extends Exception {
  public CryptoOperationException() {
    super();
  }

  public CryptoOperationException(String message) {
    super(message);
  }
}
