// Stand-in for the device's "AndroidOpenSSL" JCA provider: only the RSA/ECB/PKCS1Padding cipher,
// done by the cipher of the JVM's other providers.
package devicekeystore;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * Registers one Cipher service that creates RsaCipher objects, and each of these forwards its
 * engine calls to a Cipher obtained by Cipher.getInstance with no provider named.
 */
public final class AndroidOpenSSLProvider extends Provider {
  public static final String NAME = "AndroidOpenSSL";
  private static final String RSA_PKCS1 = "RSA/ECB/PKCS1Padding";

  AndroidOpenSSLProvider() {
    super(NAME, "1.0", "Stand-in for the device's OpenSSL cipher provider");
    putService(new Service(this, "Cipher", RSA_PKCS1, RsaCipher.class.getName(), null, null) {
      @Override
      public Object newInstance(Object constructorParameter) {
        return new RsaCipher();
      }
    });
  }

  public static final class RsaCipher extends CipherSpi {
    private final Cipher cipher;

    RsaCipher() {
      try {
        cipher = Cipher.getInstance(RSA_PKCS1);
      } catch (GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }

    /**
     * Both methods ignore their argument, so any mode or padding name is accepted and the cipher
     * stays RSA/ECB/PKCS1Padding. The device provider's RSA cipher rejects modes other than ECB or
     * NONE, and it also rejects unknown paddings.
     */
    @Override protected void engineSetMode(String mode) {}
    @Override protected void engineSetPadding(String padding) {}
    @Override protected int engineGetBlockSize() { return cipher.getBlockSize(); }
    @Override protected int engineGetOutputSize(int inputLen) { return cipher.getOutputSize(inputLen); }
    @Override protected byte[] engineGetIV() { return cipher.getIV(); }
    @Override protected AlgorithmParameters engineGetParameters() { return cipher.getParameters(); }

    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
      cipher.init(opmode, key, random);
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
        throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
      cipher.init(opmode, key, params, random);
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
        throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
      cipher.init(opmode, key, params, random);
    }

    @Override
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
      return cipher.update(input, inputOffset, inputLen);
    }

    @Override
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws ShortBufferException {
      return cipher.update(input, inputOffset, inputLen, output, outputOffset);
    }

    @Override
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
        throws IllegalBlockSizeException, BadPaddingException {
      return input == null ? cipher.doFinal() : cipher.doFinal(input, inputOffset, inputLen);
    }

    @Override
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
      // Cipher.doFinal(output, offset) comes here with no input.
      if (input == null) return cipher.doFinal(output, outputOffset);
      return cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
    }
  }
}
