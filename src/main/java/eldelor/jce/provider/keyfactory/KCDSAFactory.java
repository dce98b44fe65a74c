/*
 * KCDSA counterpart of the DSA factory. PKCS#8 and X.509 specs are decoded through the base class.
 * KCDSAPrivateKeySpec and KCDSAPublicKeySpec are passed directly to the provider key constructors.
 * Failures are logged, then rethrown as InvalidKeySpecException.
 */
package eldelor.jce.provider.keyfactory;

import com.eldelor.KCaseLogging;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import eldelor.jce.crypto.spec.KCDSAPrivateKeySpec;
import eldelor.jce.crypto.spec.KCDSAPublicKeySpec;
import eldelor.jce.provider.key.EldeLorKCDSAPrivateKey;
import eldelor.jce.provider.key.EldeLorKCDSAPublicKey;

public class KCDSAFactory
    extends EldeLorKeyFactory
{
  public PrivateKey engineGeneratePrivate(KeySpec keySpec)
    throws InvalidKeySpecException
  {
    if (keySpec instanceof PKCS8EncodedKeySpec)
    {
      try
      {
        // Either KCDSA OID gives a KCDSA key, but an RSA or DSA blob also decodes successfully
        // into its own key type.
        return makePrivateKeyFromDERStream(new ByteArrayInputStream(((PKCS8EncodedKeySpec)keySpec).getEncoded()));
      }
      catch (Exception e)
      {
        KCaseLogging.print(e);
        // e.toString includes the exception class name, so the message reads like
        // "java.io.IOException: (EldeLor) Decoding Failed : ..." with the base class's text nested
        // inside.
        throw new InvalidKeySpecException(e.toString());
      }
    }
    else if (keySpec instanceof KCDSAPrivateKeySpec)
    {
      // The spec's fields are handed to the key constructor with no decoding step.
      return new EldeLorKCDSAPrivateKey((KCDSAPrivateKeySpec)keySpec);
    }

    throw new InvalidKeySpecException("(EldeLor) Unknown DSAKeySpec type.");
  }

  public PublicKey engineGeneratePublic(KeySpec keySpec)
    throws InvalidKeySpecException
  {
    if (keySpec instanceof X509EncodedKeySpec)
    {
      try
      {
        return makePublicKeyFromDERStream(new ByteArrayInputStream(((X509EncodedKeySpec)keySpec).getEncoded()));
      }
      catch (Exception e)
      {
        KCaseLogging.print(e);
        // Same wrapping as the private path, so both KCDSA decode directions report failures with
        // the same message shape.
        throw new InvalidKeySpecException(e.toString());
      }
    }
    else if (keySpec instanceof KCDSAPublicKeySpec)
    {
      return new EldeLorKCDSAPublicKey((KCDSAPublicKeySpec)keySpec);
    }

    // Unsupported spec types and null reach this throw.
    throw new InvalidKeySpecException("(EldeLor) Unknown KCDSAKeySpec type.");
  }
}
