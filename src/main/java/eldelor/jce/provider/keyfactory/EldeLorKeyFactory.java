/*
 * Shared base for the provider's asymmetric key factories. It decodes DER-encoded PKCS#8
 * PrivateKeyInfo and X.509 SubjectPublicKeyInfo structures and picks the key class from the
 * algorithm OID: RSA, DSA, or either of two KCDSA OIDs. It also wraps foreign RSA, DSA and KCDSA
 * key objects in the provider's own classes. Subclasses implement generatePrivate/generatePublic
 * and call the DER-stream methods for encoded specs. Decoding runs stream, then ASN.1 object, then
 * info structure, then key constructor, and any failure along that path is logged and reported as
 * IOException.
 */
package eldelor.jce.provider.keyfactory;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.ASN1Object;
import com.eldelor.asn1.kisa.KISAObjectIdentifiers;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.pkcs.PrivateKeyInfo;
import com.eldelor.asn1.x509.SubjectPublicKeyInfo;
import com.eldelor.asn1.x9.X9ObjectIdentifiers;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import eldelor.jce.crypto.interfaces.KCDSAPrivateKey;
import eldelor.jce.crypto.interfaces.KCDSAPublicKey;
import eldelor.jce.provider.key.EldeLorDSAPrivateKey;
import eldelor.jce.provider.key.EldeLorDSAPublicKey;
import eldelor.jce.provider.key.EldeLorKCDSAPrivateKey;
import eldelor.jce.provider.key.EldeLorKCDSAPublicKey;
import eldelor.jce.provider.key.EldeLorRSAPrivateCrtKey;
import eldelor.jce.provider.key.EldeLorRSAPrivateKey;
import eldelor.jce.provider.key.EldeLorRSAPublicKey;

public abstract class EldeLorKeyFactory
    extends KeyFactorySpi
{

  /**
   * Static, so no factory instance is needed. The info's algorithm OID is compared against four
   * known identifiers in turn.
   */
  public static PrivateKey makePrivateKeyFromPrivateKeyInfo(PrivateKeyInfo info)
  {
    ASN1Object algOID = info.getAlgorithmId().getAlgorithm();

    if (algOID.equals(PKCSObjectIdentifiers.rsaEncryption))
    {
      // RSA private keys decoded from PKCS#8 always become the CRT key class.
      return new EldeLorRSAPrivateCrtKey(info);
    }
    else if (algOID.equals(X9ObjectIdentifiers.id_dsa))
    {
      return new EldeLorDSAPrivateKey(info);
    }
    else if (algOID.equals(KISAObjectIdentifiers.kcdsa))
    {
      return new EldeLorKCDSAPrivateKey(info);
    }
    else if (algOID.equals(KISAObjectIdentifiers.kcdsa1))
    {
      // Both KCDSA identifiers map to the same key class.
      return new EldeLorKCDSAPrivateKey(info);
    }

    // This is unchecked. When reached through makePrivateKeyFromDERStream it is caught and turned
    // into an IOException.
    throw new RuntimeException("algorithm identifier in key not recognised");
  }

  /**
   * Only encoded forms are offered, and the format string must match exactly. isAssignableFrom
   * lets a request for a supertype also match: asking for KeySpec.class with a "PKCS#8" key
   * returns a PKCS8EncodedKeySpec, while with an "X.509" key the first test fails on format and
   * the second branch answers.
   */
  @Override
  public KeySpec engineGetKeySpec(Key key, Class _spec)
    throws InvalidKeySpecException
  {
    if (_spec.isAssignableFrom(PKCS8EncodedKeySpec.class) &&
        key.getFormat().equals("PKCS#8"))
    {
      return new PKCS8EncodedKeySpec(key.getEncoded());
    }
    else if (_spec.isAssignableFrom(X509EncodedKeySpec.class) &&
      key.getFormat().equals("X.509"))
    {
      return new X509EncodedKeySpec(key.getEncoded());
    } 
    else
    {
      // Requests for component specs such as RSAPublicKeySpec always end here.
      throw new InvalidKeySpecException("not implemented yet" + key + " " + _spec);
    }
  }

  /**
   * Order matters because every RSAPrivateCrtKey is also an RSAPrivateKey. Testing RSAPrivateKey
   * first would send CRT keys to the plain private-key class.
   */
  @Override
  public Key engineTranslateKey(Key key)
    throws InvalidKeyException
  {
    if (key instanceof RSAPublicKey)
    {
      return new EldeLorRSAPublicKey((RSAPublicKey)key);
    }
    else if (key instanceof RSAPrivateCrtKey)
    {
      return new EldeLorRSAPrivateCrtKey((RSAPrivateCrtKey)key);
    }
    else if (key instanceof RSAPrivateKey)
    {
      return new EldeLorRSAPrivateKey((RSAPrivateKey)key);
    }
    else if (key instanceof DSAPublicKey)
    {
      return new EldeLorDSAPublicKey((DSAPublicKey)key);
    }
    else if (key instanceof DSAPrivateKey)
    {
      return new EldeLorDSAPrivateKey((DSAPrivateKey)key);
    }
    else if (key instanceof KCDSAPublicKey)
    {
      return new EldeLorKCDSAPublicKey((KCDSAPublicKey)key);
    }
    else if (key instanceof KCDSAPrivateKey)
    {
      return new EldeLorKCDSAPrivateKey((KCDSAPrivateKey)key);
    }

    // Any other key type, and null, ends here.
    throw new InvalidKeyException("key type unknown");
  }

  public PrivateKey makePrivateKeyFromDERStream(InputStream in)
    throws IOException
  {
    try
    {
      // readObject is called once, so only the first ASN.1 object in the stream is decoded.
      PrivateKeyInfo info = PrivateKeyInfo.getInstance(new ASN1InputStream(in).readObject());

      return makePrivateKeyFromPrivateKeyInfo(info);
    }
    catch (Exception e)
    {
      KCaseLogging.print(e);
      // Only the message text is kept. The caught exception is not attached as the cause of the
      // IOException.
      throw new IOException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) Decoding Failed : ")));
    }
  }

  /**
   * Public-key mirror of makePrivateKeyFromDERStream, with the same logging and IOException
   * wrapping.
   */
  public PublicKey makePublicKeyFromDERStream(InputStream in)
    throws IOException
  {
    try
    {
      SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(new ASN1InputStream(in).readObject());

      return makePublicKeyFromPublicKeyInfo(info);
    }
    catch (Exception e)
    {
      KCaseLogging.print(e);
      throw new IOException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) Decoding failed : ")));
    }
  }

  /**
   * Unlike the private-key dispatch this is an instance method, but it checks the same four OIDs
   * in the same order.
   */
  public PublicKey makePublicKeyFromPublicKeyInfo(SubjectPublicKeyInfo info)
  {
    ASN1Object algOID = info.getAlgorithmId().getAlgorithm();

    if (algOID.equals(PKCSObjectIdentifiers.rsaEncryption))
    {
      return new EldeLorRSAPublicKey(info);
    }
    else if (algOID.equals(X9ObjectIdentifiers.id_dsa))
    {
      return new EldeLorDSAPublicKey(info);
    }
    else if (algOID.equals(KISAObjectIdentifiers.kcdsa))
    {
      return new EldeLorKCDSAPublicKey(info);
    }
    else if (algOID.equals(KISAObjectIdentifiers.kcdsa1))
    {
      return new EldeLorKCDSAPublicKey(info);
    }

    // Unchecked, and wrapped into IOException by makePublicKeyFromDERStream.
    throw new RuntimeException("(EldeLor) algorithm identifier in key not recognised");
  }
}
