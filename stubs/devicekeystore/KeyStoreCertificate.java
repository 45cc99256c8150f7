// Stand-in for the self-signed certificate the device's Android keystore makes for a generated key
// pair: it carries the public key and the spec's subject, serial number and validity.
package devicekeystore;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

public class KeyStoreCertificate extends Certificate {
  private final PublicKey publicKey;
  private final X500Principal subject;
  private final BigInteger serialNumber;
  private final Date notBefore;
  private final Date notAfter;

  KeyStoreCertificate(PublicKey publicKey, X500Principal subject, BigInteger serialNumber,
      Date notBefore, Date notAfter) {
    super("AndroidKeyStore");
    this.publicKey = publicKey;
    this.subject = subject;
    this.serialNumber = serialNumber;
    this.notBefore = notBefore;
    this.notAfter = notAfter;
  }

  /**
   * A device certificate encodes as a DER X.509 certificate; this gives the encoded public key
   * instead.
   */
  @Override
  public byte[] getEncoded() {
    return publicKey.getEncoded();
  }

  /**
   * The device checks a signature; this only compares the keys.
   */
  @Override
  public void verify(PublicKey key) throws SignatureException {
    if (!publicKey.equals(key)) throw new SignatureException("Not signed by this key");
  }

  @Override
  public void verify(PublicKey key, String sigProvider) throws SignatureException {
    verify(key);
  }

  @Override
  public PublicKey getPublicKey() {
    return publicKey;
  }

  @Override
  public String toString() {
    return "KeyStoreCertificate[" + subject + ", serial " + serialNumber + ", " + notBefore + " - " + notAfter + "]";
  }
}
