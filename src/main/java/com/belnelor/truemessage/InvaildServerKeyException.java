package com.belnelor.truemessage;

/**
 * The server key string is malformed or does not decrypt to a usable key.
 */
public class InvaildServerKeyException extends Exception {
  public InvaildServerKeyException() {
    super();
  }

  public InvaildServerKeyException(String message) {
    super(message);
  }
}
