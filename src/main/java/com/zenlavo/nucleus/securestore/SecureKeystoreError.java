/*
 * Lists two error categories: an unspecified failure and a missing key.
 */
package com.zenlavo.nucleus.securestore;

public enum SecureKeystoreError {
    UnknownError,
    KeyDoesNotExist,
}
