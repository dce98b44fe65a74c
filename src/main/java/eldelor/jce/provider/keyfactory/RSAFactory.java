/*
 * RSA key factory. X.509 and PKCS#8 specs go through the base class's decoding, and RSA component
 * specs are turned into keys directly. A PKCS#8 spec whose bytes are not a PrivateKeyInfo is
 * retried as a bare RSA private key structure, so such bytes are accepted even inside a
 * PKCS8EncodedKeySpec.
 */
package eldelor.jce.provider.keyfactory;

import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.pkcs.RSAPrivateKeyStructure;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import eldelor.jce.provider.key.EldeLorRSAPrivateCrtKey;
import eldelor.jce.provider.key.EldeLorRSAPrivateKey;
import eldelor.jce.provider.key.EldeLorRSAPublicKey;

public class RSAFactory
    extends EldeLorKeyFactory
{
  public PrivateKey engineGeneratePrivate(KeySpec keySpec)
    throws InvalidKeySpecException
  {
    if (keySpec instanceof PKCS8EncodedKeySpec)
    {
      try
      {
        // Only if this PrivateKeyInfo decode throws does the fallback below run.
        return makePrivateKeyFromDERStream(new ByteArrayInputStream(((PKCS8EncodedKeySpec)keySpec).getEncoded()));
      }
      catch (Exception e)
      {
        // fall back to reading the spec as a bare RSA private key structure
        try
        {
          // The fallback reads from the spec's bytes directly rather than reusing the first
          // attempt's stream.
          RSAPrivateKeyStructure keyStructure = RSAPrivateKeyStructure.getInstance(new ASN1InputStream(((PKCS8EncodedKeySpec)keySpec).getEncoded()).readObject());

          // The bare structure always produces the CRT key class.
          return new EldeLorRSAPrivateCrtKey(keyStructure);
        }
        catch (Exception ex)
        {
          // Both the original PKCS#8 decode error and the fallback's exception are reported.
          throw new InvalidKeySpecException(e.toString() + "; " + ex.toString());
        }
      }
    }
    else if (keySpec instanceof RSAPrivateCrtKeySpec)
    {
      // RSAPrivateCrtKeySpec extends RSAPrivateKeySpec, so it must be tested first. Otherwise CRT
      // specs would be built as plain private keys.
      return new EldeLorRSAPrivateCrtKey((RSAPrivateCrtKeySpec)keySpec);
    }
    else if (keySpec instanceof RSAPrivateKeySpec)
    {
      return new EldeLorRSAPrivateKey((RSAPrivateKeySpec)keySpec);
    }

    throw new InvalidKeySpecException("(EldeLor) Unknown RSAKeySpec type.");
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
        // Unlike the DSA and KCDSA factories, this path rethrows without logging.
        throw new InvalidKeySpecException(e.toString());
      }
    }
    else if (keySpec instanceof RSAPublicKeySpec)
    {
      return new EldeLorRSAPublicKey((RSAPublicKeySpec)keySpec);
    }

    // Other spec types, and null, end here.
    throw new InvalidKeySpecException("(EldeLor) Unknown RSAKeySpec type.");
  }
}
