package com.zenlavo.nucleus.securestore;

/**
 * Carries an ErrorCode with the message; the code is fixed at construction.
 */
public class SecureKeystoreException extends Exception {
  private final ErrorCode code;

  SecureKeystoreException(ErrorCode code, String message) {
    super(message);

    this.code = code;

  }
}
