package com.eldelor.wizsign.others.crl;

/**
 * A certificate path or CRL check that failed; the message tells which step.
 */
public class WizsignValidateException extends Exception {
  public WizsignValidateException(String message) {
    super(message);
  }
}
