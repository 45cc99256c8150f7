package com.zenlavo.nucleus.securestore;

/**
 * Carries a SecureKeystoreError with the message; the code is fixed at construction.
 */
public class SecureKeystoreException extends Exception {
  private final SecureKeystoreError code;

  SecureKeystoreException(SecureKeystoreError code, String message) {
    super(message);

    this.code = code;

  }
}
