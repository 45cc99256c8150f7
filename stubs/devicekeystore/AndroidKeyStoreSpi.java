// Stand-in for the device's Android keystore: private key entries kept in memory by alias for the
// life of the process. It takes no stream and no password.
package devicekeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AndroidKeyStoreSpi extends KeyStoreSpi {
  private static final class Stored {
    final KeyStore.PrivateKeyEntry entry;
    final Date created = new Date();

    Stored(KeyStore.PrivateKeyEntry entry) {
      this.entry = entry;
    }
  }

  private static final Map<String, Stored> ENTRIES = new ConcurrentHashMap<>();

  static void store(String alias, KeyStore.PrivateKeyEntry entry) {
    ENTRIES.put(alias, new Stored(entry));
  }

  @Override
  public Key engineGetKey(String alias, char[] password) {
    Stored stored = ENTRIES.get(alias);
    return stored == null ? null : stored.entry.getPrivateKey();
  }

  @Override
  public Certificate[] engineGetCertificateChain(String alias) {
    Stored stored = ENTRIES.get(alias);
    return stored == null ? null : stored.entry.getCertificateChain();
  }

  @Override
  public Certificate engineGetCertificate(String alias) {
    Stored stored = ENTRIES.get(alias);
    return stored == null ? null : stored.entry.getCertificate();
  }

  @Override
  public Date engineGetCreationDate(String alias) {
    Stored stored = ENTRIES.get(alias);
    return stored == null ? null : stored.created;
  }

  @Override
  public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
    Stored stored = ENTRIES.get(alias);
    return stored == null ? null : stored.entry;
  }

  @Override
  public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
      throws KeyStoreException {
    // The device's keystore also keeps secret keys; this stub keeps private keys only.
    if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
      throw new KeyStoreException("Only private keys with a certificate chain are kept");
    }
    store(alias, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain));
  }

  @Override
  public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
    throw new KeyStoreException("Encoded keys are not kept");
  }

  @Override
  public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
    throw new KeyStoreException("Certificate entries are not kept");
  }

  @Override
  public void engineDeleteEntry(String alias) {
    ENTRIES.remove(alias);
  }

  @Override
  public Enumeration<String> engineAliases() {
    return Collections.enumeration(ENTRIES.keySet());
  }

  @Override
  public boolean engineContainsAlias(String alias) {
    return ENTRIES.containsKey(alias);
  }

  @Override
  public int engineSize() {
    return ENTRIES.size();
  }

  @Override
  public boolean engineIsKeyEntry(String alias) {
    return ENTRIES.containsKey(alias);
  }

  @Override
  public boolean engineIsCertificateEntry(String alias) {
    return false;
  }

  @Override
  public String engineGetCertificateAlias(Certificate cert) {
    for (Map.Entry<String, Stored> entry : ENTRIES.entrySet()) {
      if (entry.getValue().entry.getCertificate().equals(cert)) return entry.getKey();
    }
    return null;
  }

  @Override
  public void engineStore(OutputStream stream, char[] password) {
    throw new UnsupportedOperationException("The Android keystore cannot be written to a stream");
  }

  /**
   * The device's keystore throws IllegalArgumentException when given a stream or a password; this
   * stub ignores both.
   */
  @Override
  public void engineLoad(InputStream stream, char[] password) {
    // Nothing to read: entries live in the keystore itself.
  }
}
