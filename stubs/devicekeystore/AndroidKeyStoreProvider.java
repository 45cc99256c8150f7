// Stand-in for the device's "AndroidKeyStore" JCA provider (a device feature that Robolectric does
// not have): it generates RSA key pairs for a KeyPairGeneratorSpec and keeps them by alias for the
// life of the process. install() also adds the "AndroidOpenSSL" cipher provider when none exists.
package devicekeystore;

import java.security.Provider;
import java.security.Security;

public final class AndroidKeyStoreProvider extends Provider {
  public static final String NAME = "AndroidKeyStore";

  private AndroidKeyStoreProvider() {
    super(NAME, "1.0", "Stand-in for the device's Android keystore");
    putService(new Service(this, "KeyStore", NAME, AndroidKeyStoreSpi.class.getName(), null, null) {
      @Override
      public Object newInstance(Object constructorParameter) {
        return new AndroidKeyStoreSpi();
      }
    });
    // The device's provider also offers EC key pairs, secret key generators and key factories;
    // this gives only an RSA key pair generator.
    putService(new Service(this, "KeyPairGenerator", "RSA",
        AndroidKeyStoreKeyPairGeneratorSpi.class.getName(), null, null) {
      @Override
      public Object newInstance(Object constructorParameter) {
        return new AndroidKeyStoreKeyPairGeneratorSpi();
      }
    });
  }

  /** Installs this provider (replacing one from an earlier install) and AndroidOpenSSL if missing. */
  public static synchronized void install() {
    Security.removeProvider(NAME);
    Security.addProvider(new AndroidKeyStoreProvider());
    if (Security.getProvider(AndroidOpenSSLProvider.NAME) == null) {
      Security.addProvider(new AndroidOpenSSLProvider());
    }
  }
}
