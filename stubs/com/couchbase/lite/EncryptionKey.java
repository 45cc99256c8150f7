// Stand-in for Couchbase Lite's EncryptionKey: a password from which the database file's AES key
// is derived (PBKDF2 with the salt stored in the file).
package com.couchbase.lite;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionKey {
  private final String password;

  public EncryptionKey(String password) {
    this.password = password;
  }

  SecretKeySpec aesKey(byte[] salt) throws GeneralSecurityException {
    PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 64000, 256);
    byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    return new SecretKeySpec(key, "AES");
  }
}
