/*
 * Produces RSA key pairs by driving an RSAKeyPairGenerator and wrapping its output as
 * EldeLorRSAPublicKey and EldeLorRSAPrivateCrtKey. Unlike the DSA and KCDSA generators, the engine
 * is set up eagerly in the constructor and again on each initialize call. As a result,
 * generateKeyPair needs no setup check and uses whatever parameters the engine last received.
 */
package eldelor.jce.provider.keypairgen;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

import eldelor.jce.crypto.common.AsymCipherKeyPair;
import eldelor.jce.provider.key.EldeLorRSAPrivateCrtKey;
import eldelor.jce.provider.key.EldeLorRSAPublicKey;
import eldelor.jce.rsa.generator.RSAKeyPairGenerator;
import eldelor.jce.rsa.params.RSAKeyGenerationParameters;
import eldelor.jce.rsa.params.RSAKeyParameters;
import eldelor.jce.rsa.params.RSAPrivateCrtKeyParameters;

// RSA KeyPairGenerator Class
public class RSA extends EldeLorKeyPairGenerator{
	/**
	 * Public exponent 0x11, which is 17, is used whenever a caller supplies only a key size.
	 * Certainty 8 goes into every parameter set built here, including those built from a spec.
	 */
	public static final BigInteger defaultPublicExponent = BigInteger.valueOf(0x11L);
	public static final int defaultCertainty = 8;

	public RSAKeyPairGenerator engine = new RSAKeyPairGenerator();
	/**
	 * This default is built here and handed to the engine by the constructor until an initialize call replaces it.
	 */
	public RSAKeyGenerationParameters param = new RSAKeyGenerationParameters(
    												defaultPublicExponent, new SecureRandom(), 2048, defaultCertainty);
	
	public RSA() {
		super("RSA");
		engine.init(param);
	}
	
	public KeyPair generateKeyPair() {
		// Generate Keys
		AsymCipherKeyPair pair = engine.generateKeyPair();
		
		RSAKeyParameters pub = (RSAKeyParameters)pair.getPublic();
		RSAPrivateCrtKeyParameters priv = (RSAPrivateCrtKeyParameters)pair.getPrivate();
		
		return new KeyPair(new EldeLorRSAPublicKey(pub), new EldeLorRSAPrivateCrtKey(priv));
	}
	
	public void initialize(int strength, SecureRandom random) {
		// For example, initialize(3072, rnd) yields exponent 17, strength 3072 and certainty 8.
		param = new RSAKeyGenerationParameters(defaultPublicExponent,
				random, strength, defaultCertainty);
		engine.init(param);
	}

	public void initialize(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		
		if (!(params instanceof RSAKeyGenParameterSpec)) {
			throw new InvalidAlgorithmParameterException("(EldeLor) RSA's parameter object not a RSAKeyGenParameterSpec");	
		} else {
			RSAKeyGenParameterSpec rsap = (RSAKeyGenParameterSpec)params;
			// Exponent and key size come from the spec. For example, RSAKeyGenParameterSpec(3072,
			// F4) yields exponent 65537, strength 3072 and certainty 8, because the spec carries
			// no certainty.
			param = new RSAKeyGenerationParameters(rsap.getPublicExponent(),
					random, rsap.getKeysize(), defaultCertainty);			
			engine.init(param);
		}
	}

}
