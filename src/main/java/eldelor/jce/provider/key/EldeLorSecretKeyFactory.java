/*
 * Secret-key factory bound to the single algorithm name given to its constructor. SecretKeySpec is
 * the only key spec it accepts or produces. Foreign keys are rebuilt under that name only after a
 * case-insensitive algorithm check.
 */
package eldelor.jce.provider.key;

import a2.StringBuilderHelper;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javak.crypto.SecretKey;
import javak.crypto.SecretKeyFactorySpi;
import javak.crypto.spec.SecretKeySpec;

public class EldeLorSecretKeyFactory
    extends SecretKeyFactorySpi
{
  private String algorithmName;

  public EldeLorSecretKeyFactory(String algName)
  {
    this.algorithmName = algName;
  }

  public SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException
  {
    if (keySpec instanceof SecretKeySpec)
    {
      // The spec object passed in is returned as the key itself, cast to SecretKey, not copied.
      return (SecretKey)keySpec;
    }
  
    throw new InvalidKeySpecException("Invalid KeySpec...");
  }

  public KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
    throws InvalidKeySpecException
  {
    if (SecretKeySpec.class.isAssignableFrom(keySpec))
    {
      // The spec is labelled with this factory's algorithm name, not the key's own algorithm, and
      // holds whatever bytes the key's getEncoded returns.
      return new SecretKeySpec(key.getEncoded(), algorithmName);
    }
    throw new InvalidKeySpecException("Not used");
  }

  public SecretKey engineTranslateKey(SecretKey key)
    throws InvalidKeyException
  {
    // The check ignores case, so a key reporting "des" passes a factory built with "DES".
    if (!key.getAlgorithm().equalsIgnoreCase(algorithmName))
    {
      throw new InvalidKeyException(StringBuilderHelper.concat(new StringBuilder("Key not of type "), algorithmName, "."));
    }

    return new SecretKeySpec(key.getEncoded(), algorithmName);
  }
}
