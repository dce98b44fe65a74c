/*
 * Secret-key factory SPI that wraps the password, salt and iteration count of a PBEKeySpec into an
 * EldeLorPBEKey. Each key is tagged with the algorithm name given at construction, and the nested
 * subclasses fix that name for one PBE scheme each. Converting back to a spec and translating
 * foreign keys both read any PBEKey through the PBEKey interface.
 */
package eldelor.jce.provider.key;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;

import javak.crypto.SecretKey;
import javak.crypto.SecretKeyFactorySpi;

/**
 * SecretKeyFactory for the PBE algorithms: turns a PBEKeySpec (password) into an EldeLorPBEKey.
 */
public class EldeLorPBEKeyFactory
    extends SecretKeyFactorySpi
{
  /**
   * Stamped on every key this factory creates and used in its error messages.
   */
  private String algorithmName;

  public EldeLorPBEKeyFactory(String algName)
  {
    this.algorithmName = algName;
  }

  public SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException
  {
    if (keySpec instanceof PBEKeySpec)
    {
      PBEKeySpec spec = (PBEKeySpec)keySpec;
      // The spec's values are passed as given, so a password-only spec yields a key with a null
      // salt.
      return new EldeLorPBEKey(algorithmName, spec.getPassword(), spec.getSalt(), spec.getIterationCount());
    }
    throw new InvalidKeySpecException("(EldeLor) " + algorithmName + " needs a PBEKeySpec");
  }

  public KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
    throws InvalidKeySpecException
  {
    // isAssignableFrom accepts a request for PBEKeySpec itself or for any supertype of it, such as
    // KeySpec.
    if (key instanceof PBEKey && keySpec.isAssignableFrom(PBEKeySpec.class))
    {
      PBEKey k = (PBEKey)key;
      // A null salt marks a password-only key, so the password-only constructor is used; the
      // salted constructor does not accept a null salt.
      return k.getSalt() == null ? new PBEKeySpec(k.getPassword())
          : new PBEKeySpec(k.getPassword(), k.getSalt(), k.getIterationCount());
    }
    throw new InvalidKeySpecException("(EldeLor) Invalid KeySpec");
  }

  public SecretKey engineTranslateKey(SecretKey key)
    throws InvalidKeyException
  {
    if (key instanceof PBEKey)
    {
      PBEKey k = (PBEKey)key;
      // Rebuilds the key under this factory's algorithm name, even if the source key carried
      // another.
      return new EldeLorPBEKey(algorithmName, k.getPassword(), k.getSalt(), k.getIterationCount());
    }
    throw new InvalidKeyException("(EldeLor) Key not of type " + algorithmName + ".");
  }

  public static class PBEWithSHA1AndDES extends EldeLorPBEKeyFactory
  {
    public PBEWithSHA1AndDES() { super("PBEWithSHA1AndDES"); }
  }

  public static class PBEWithSHA1AndSEED extends EldeLorPBEKeyFactory
  {
    public PBEWithSHA1AndSEED() { super("PBEWithSHA1AndSEED"); }
  }

  public static class PBEWithSHAAnd3KeyTripleDES extends EldeLorPBEKeyFactory
  {
    public PBEWithSHAAnd3KeyTripleDES() { super("PBEWithSHAAnd3-KeyTripleDES-CBC"); }
  }
}
