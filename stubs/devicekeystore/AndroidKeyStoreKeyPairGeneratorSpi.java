// Stand-in for the device's Android keystore RSA key pair generator: generates the pair in software
// for a KeyPairGeneratorSpec and keeps it in the keystore under the spec's alias.
package devicekeystore;

import android.security.KeyPairGeneratorSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;

public class AndroidKeyStoreKeyPairGeneratorSpi extends KeyPairGeneratorSpi {
  private KeyPairGeneratorSpec spec;
  private SecureRandom random;

  @Override
  public void initialize(int keysize, SecureRandom random) {
    throw new IllegalArgumentException("The Android keystore needs a KeyPairGeneratorSpec with an alias");
  }

  @Override
  public void initialize(AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    // The device's keystore also takes a KeyGenParameterSpec; this stub rejects it.
    if (!(params instanceof KeyPairGeneratorSpec)) {
      throw new InvalidAlgorithmParameterException("Expected a KeyPairGeneratorSpec");
    }
    this.spec = (KeyPairGeneratorSpec) params;
    this.random = random;
  }

  @Override
  public KeyPair generateKeyPair() {
    if (spec == null) throw new IllegalStateException("Not initialized");
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      int size = spec.getKeySize() > 0 ? spec.getKeySize() : 2048;
      if (random != null) generator.initialize(size, random); else generator.initialize(size);
      KeyPair pair = generator.generateKeyPair();
      // The device makes a self-signed X.509 certificate; this one is not X.509 and carries no
      // signature.
      Certificate certificate = new KeyStoreCertificate(pair.getPublic(), spec.getSubjectDN(),
          spec.getSerialNumber(), spec.getStartDate(), spec.getEndDate());
      AndroidKeyStoreSpi.store(spec.getKeystoreAlias(),
          new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {certificate}));
      return pair;
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
