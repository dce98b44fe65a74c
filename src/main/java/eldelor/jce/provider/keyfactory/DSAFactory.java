/*
 * Turns DSA key specs into provider key objects. Encoded PKCS#8 and X.509 specs go through the
 * base class's DER decoding. DSAPrivateKeySpec and DSAPublicKeySpec go straight to the key
 * constructors. A decoding failure is logged and rethrown as InvalidKeySpecException with the
 * original exception's text.
 */
package eldelor.jce.provider.keyfactory;

import com.eldelor.KCaseLogging;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import eldelor.jce.provider.key.EldeLorDSAPrivateKey;
import eldelor.jce.provider.key.EldeLorDSAPublicKey;

public class DSAFactory
    extends EldeLorKeyFactory
{
  public PrivateKey engineGeneratePrivate(KeySpec keySpec)
    throws InvalidKeySpecException
  {
    if (keySpec instanceof PKCS8EncodedKeySpec)
    {
      try
      {
        // The decoded algorithm identifier picks the key class, so a PKCS#8 blob holding an RSA or
        // KCDSA key yields that key type here, not a DSA key.
        return makePrivateKeyFromDERStream(new ByteArrayInputStream(((PKCS8EncodedKeySpec)keySpec).getEncoded()));
      }
      catch (Exception e)
      {
        KCaseLogging.print(e);
        // Every decode failure ends up here, including the base class's IOException and its
        // unchecked exception for an unknown algorithm identifier.
        throw new InvalidKeySpecException(e.toString());
      }
    }
    else if (keySpec instanceof DSAPrivateKeySpec)
    {
      return new EldeLorDSAPrivateKey((DSAPrivateKeySpec)keySpec);
    }

    // A null spec fails both instanceof checks and also lands here.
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
        throw new InvalidKeySpecException(e.toString());
      }
    }
    else if (keySpec instanceof DSAPublicKeySpec)
    {
      // Public-key counterpart of the component-spec branch above.
      return new EldeLorDSAPublicKey((DSAPublicKeySpec)keySpec);
    }

    throw new InvalidKeySpecException("(EldeLor) Unknown DSAKeySpec type.");
  }
}
