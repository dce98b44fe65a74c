/*
 * Generates RSA key pairs by copying the stored generation settings into BouncyCastle's generator
 * and rewrapping its output in this package's key types. init must run before generateKeyPair,
 * which reads the stored parameters on every call. The returned pair holds a public key and a CRT
 * private key built from the same modulus.
 */
package eldelor.jce.rsa.generator;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;

import eldelor.jce.crypto.common.AsymCipherKeyPair;
import eldelor.jce.rsa.params.RSAKeyGenerationParameters;
import eldelor.jce.rsa.params.RSAKeyParameters;
import eldelor.jce.rsa.params.RSAPrivateCrtKeyParameters;

/**
 * RSA key pairs: two primes of half the modulus size each, private key in CRT form. The prime
 * search is BouncyCastle's.
 */
public class RSAKeyPairGenerator
{
    /**
     * Set only by init; generateKeyPair dereferences it, so calling that first throws a
     * NullPointerException.
     */
    private RSAKeyGenerationParameters param;

    public RSAKeyPairGenerator()
    {
    }

    public void init(
        RSAKeyGenerationParameters param)
    {
        this.param = param;
    }

    public AsymCipherKeyPair generateKeyPair()
    {
        org.bouncycastle.crypto.generators.RSAKeyPairGenerator engine =
            new org.bouncycastle.crypto.generators.RSAKeyPairGenerator();
        engine.init(new org.bouncycastle.crypto.params.RSAKeyGenerationParameters(
            param.getPublicExponent(), param.getSecureRandom(), param.getStrength(), param.getCertainty()));

        // The output is cast back to BouncyCastle's RSA types, then each value is copied field by
        // field into this package's key classes.
        AsymmetricCipherKeyPair pair = engine.generateKeyPair();
        org.bouncycastle.crypto.params.RSAKeyParameters pub =
            (org.bouncycastle.crypto.params.RSAKeyParameters)pair.getPublic();
        org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters priv =
            (org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters)pair.getPrivate();

        return new AsymCipherKeyPair(
            new RSAKeyParameters(false, pub.getModulus(), pub.getExponent()),
            new RSAPrivateCrtKeyParameters(priv.getModulus(), priv.getPublicExponent(), priv.getExponent(),
                priv.getP(), priv.getQ(), priv.getDP(), priv.getDQ(), priv.getQInv()));
    }
}
