/*
 * Stores string values for JavaScript callers on Android. Each value is encrypted with the public
 * half of an RSA key pair that the Android keystore holds under the caller's key. The result goes
 * to an app-private file named by an MD5 hex digest of that key. Reads decrypt that file with the
 * matching private key, and removal deletes both the keystore entry and the file. getKeyEntry
 * creates the key pair the first time it is needed, and platform failures are rewrapped as
 * SecureKeystoreException, which the promise-based methods pass to reject.
 */
package com.zenlavo.nucleus.securestore;

import android.security.KeyPairGeneratorSpec;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public class SecureKeystore extends ReactContextBaseJavaModule {
  private static final String RN_MODULE_NAME = "RNNucleusSecureKeystore";
  private final ReactApplicationContext reactContext;

  public SecureKeystore(ReactApplicationContext reactContext) {
    super(reactContext);

    this.reactContext = reactContext;
  }

  /**
   * An alias that already exists keeps its pair, so repeated set calls reuse one key instead of
   * regenerating it. A new pair gets a self-signed certificate that is valid for one year from
   * now.
   */
  private void createKey(String alias) throws SecureKeystoreException {
    try {
      KeyStore keyStore = getKeyStore();
      if (keyStore.containsAlias(alias)) {
        return;
      }

      Calendar start = Calendar.getInstance();
      Calendar end = Calendar.getInstance();
      end.add(Calendar.YEAR, 1);

      KeyPairGeneratorSpec spec =
        new KeyPairGeneratorSpec.Builder(reactContext)
          .setAlias(alias)
          .setKeyType("RSA")
          .setKeySize(2048)
          .setSubject(new X500Principal("CN=securestore.example"))
          .setSerialNumber(BigInteger.ONE)
          .setStartDate(start.getTime())
          .setEndDate(end.getTime())
          .build();
      // Generating through the AndroidKeyStore provider stores the pair under the alias as a side
      // effect, so the returned pair object is not kept.
      KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
      gen.initialize(spec);
      gen.generateKeyPair();
    } catch (Exception ex) {
      throw new SecureKeystoreException(SecureKeystoreError.UnknownError, ex.getMessage());
    }
  }

  /**
   * A given key always maps to the same path, which is how get, set and remove reach the same
   * file.
   */
  private String getEncryptedFilePath(String key) throws SecureKeystoreException {
    // Get the file
    return reactContext.getFilesDir().getAbsolutePath() + File.separator + md5(key);
  }

  /**
   * Calls createKey first, so a missing alias gets a fresh pair instead of a failed lookup.
   */
  private KeyStore.PrivateKeyEntry getKeyEntry(String key) throws SecureKeystoreException {
    try {
      createKey(key);

      KeyStore keyStore = getKeyStore();

      KeyStore.PrivateKeyEntry privateKeyEntry =
        (KeyStore.PrivateKeyEntry) keyStore.getEntry(key, null);

      if (privateKeyEntry != null) {
        return privateKeyEntry;
      }

    } catch (Exception ex) {
      throw new SecureKeystoreException(SecureKeystoreError.UnknownError, ex.getMessage());
    }

    return null;
  }

  private KeyStore getKeyStore() throws SecureKeystoreException {
    try {
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      // An AndroidKeyStore instance must be loaded, here with a null parameter, before its aliases
      // can be queried. A fresh instance is built on every call instead of being cached.
      keyStore.load(null);

      return keyStore;
    } catch (Exception ex) {
      throw new SecureKeystoreException(SecureKeystoreError.UnknownError, ex.getMessage());
    }
  }

  private PrivateKey getPrivateKey(String key) throws SecureKeystoreException {
    return getKeyEntry(key).getPrivateKey();
  }

  private PublicKey getPublicKey(String key) throws SecureKeystoreException {
    return getKeyEntry(key).getCertificate().getPublicKey();
  }

  private String md5(String key) throws SecureKeystoreException {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.update(key.getBytes());

      StringBuilder builder = new StringBuilder();
      for (byte b : messageDigest.digest()) {
        // Masking with 0xff maps the signed byte into 0 to 255 before hex conversion, so a byte of
        // -1 yields ff instead of ffffffff.
        builder.append(Integer.toHexString(b & 0xff));
      }

      return builder.toString();
    } catch (NoSuchAlgorithmException ex) {
      throw new SecureKeystoreException(SecureKeystoreError.UnknownError, "Unable to create a hash");
    }
  }

  @ReactMethod
  void get(String key, Promise promise) {
    try {
      // Resolves to the private get below, which returns null when nothing was stored for the key,
      // so JavaScript receives null instead of a rejection.
      promise.resolve(get(key));
    } catch (Exception ex) {
      promise.reject(ex);
    }
  }

  @Override
  public String getName() {
    return RN_MODULE_NAME;
  }

  @ReactMethod
  void remove(String key, Promise promise) {
    try {
      // Delete the key
      KeyStore keyStore = getKeyStore();
      // The keystore entry is deleted before the file is checked. A key with no file therefore
      // still loses its alias, even though the promise is rejected with KeyDoesNotExist.
      keyStore.deleteEntry(key);

      // Delete the file
      File file = new File(getEncryptedFilePath(key));
      if (file.exists()) {
        file.delete();
      } else {
        throw new SecureKeystoreException(
          SecureKeystoreError.KeyDoesNotExist, "The specified key does not exist in the store");
      }

      promise.resolve(key);
    } catch (Exception ex) {
      promise.reject(ex);
    }
  }

  @ReactMethod
  void set(String key, String value, Promise promise) {
    try {
      set(key, value);
      promise.resolve(value);
    } catch (Exception ex) {
      promise.reject(ex);
    }
  }

  private String get(String key) throws SecureKeystoreException {
    try {
      // Get the file
      String encryptedFilePath = getEncryptedFilePath(key);
      File file = new File(encryptedFilePath);
      // Checking for the file first means that reading an absent key does not generate a key pair.
      if (!file.exists()) {
        return null;
      } else {
        // Get the private key
        PrivateKey privateKey = getPrivateKey(key);

        // Decrypt the file
        Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        output.init(Cipher.DECRYPT_MODE, privateKey);
        try (CipherInputStream cipherInputStream =
          new CipherInputStream(new FileInputStream(encryptedFilePath), output)) {

          byte[] bytes = new byte[1000];
          int length = 0;

          int nextByte;
          // Reads one byte at a time until the stream returns -1. length ends as the count of
          // plaintext bytes, which bounds the UTF-8 decoding below.
          while ((nextByte = cipherInputStream.read()) != -1) {
            bytes[length] = (byte) nextByte;
            length++;
          }

          return new String(bytes, 0, length, "UTF-8");
        }
      }
    } catch (Exception ex) {
      throw new SecureKeystoreException(SecureKeystoreError.UnknownError, ex.getMessage());
    }
  }

  private void set(String key, String value) throws SecureKeystoreException {
    try {
      // Get the file
      String encryptedFilePath = getEncryptedFilePath(key);

      // Get the public key
      PublicKey publicKey = getPublicKey(key);

      // Encrypt the data and write it to a file
      Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
      // Encryption needs only the public key. FileOutputStream overwrites the file, so any earlier
      // value for the key is replaced.
      input.init(Cipher.ENCRYPT_MODE, publicKey);
      CipherOutputStream cipherOutputStream =
        new CipherOutputStream(new FileOutputStream(encryptedFilePath), input);
      cipherOutputStream.write(value.getBytes("UTF-8"));
      // Closing finishes the cipher and writes the encrypted block, so the file holds no
      // ciphertext until this call.
      cipherOutputStream.close();
    } catch (Exception ex) {
      throw new SecureKeystoreException(SecureKeystoreError.UnknownError, ex.getMessage());
    }
  }
}
