/*
 * Produces KCDSA key pairs by driving a KCDSAKeyPairGenerator and wrapping its raw parameters in
 * EldeLorKCDSAPublicKey and EldeLorKCDSAPrivateKey. Domain parameters either come from a
 * KCDSAParameterSpec or are generated on the first generateKeyPair call from the stored strength,
 * certainty and random. The isInit flag marks that the engine holds domain parameters, so they are
 * reused for later pairs until initialize(int, SecureRandom) clears it.
 */
package eldelor.jce.provider.keypairgen;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import eldelor.jce.crypto.common.AsymCipherKeyPair;
import eldelor.jce.crypto.generators.KCDSAKeyPairGenerator;
import eldelor.jce.crypto.generators.KCDSAParametersGenerator;
import eldelor.jce.crypto.params.KCDSAKeyGenerationParameters;
import eldelor.jce.crypto.params.KCDSAParameters;
import eldelor.jce.crypto.params.KCDSAPrivateKeyParameters;
import eldelor.jce.crypto.params.KCDSAPublicKeyParameters;
import eldelor.jce.crypto.spec.KCDSAParameterSpec;
import eldelor.jce.provider.key.EldeLorKCDSAPrivateKey;
import eldelor.jce.provider.key.EldeLorKCDSAPublicKey;

// KCDSA KeyPairGenerator Class
public class KCDSA extends EldeLorKeyPairGenerator {
	
	public KCDSAKeyPairGenerator engine = new KCDSAKeyPairGenerator();
	public KCDSAKeyGenerationParameters param;
	/**
	 * These defaults apply when generateKeyPair runs before any initialize call, giving the
	 * parameter generator strength 1024 and certainty 20.
	 */
	public int strength = 1024;
	public int certainty = 20;
	public SecureRandom random = new SecureRandom();
	public boolean isInit;
	
	public KCDSA() {
		super("KCDSA");
	}
	
	public KeyPair generateKeyPair() {
		// Generate Keys
		if (!isInit) {
			KCDSAParametersGenerator paramGen = new KCDSAParametersGenerator();
			paramGen.init(strength, certainty, random);
			param = new KCDSAKeyGenerationParameters(random, paramGen.generateParameters());
			engine.init(param);
			isInit = true;
		}

		AsymCipherKeyPair pair = engine.generateKeyPair();	

		KCDSAPublicKeyParameters pub = (KCDSAPublicKeyParameters)pair.getPublic();
		KCDSAPrivateKeyParameters priv = (KCDSAPrivateKeyParameters)pair.getPrivate();
		
		return new KeyPair(new EldeLorKCDSAPublicKey(pub), new EldeLorKCDSAPrivateKey(priv));
	}
	
	/**
	 * Stores the values and clears isInit. They are read when domain parameters are generated in
	 * generateKeyPair.
	 */
	public void initialize(int strength, SecureRandom random) {
    		this.strength = strength;
    		this.random = random;
    		this.isInit = false;
	}

	public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
    		// Any spec other than KCDSAParameterSpec, including null, is refused before the engine
    		// is touched, so the previous setup stays in place.
    		if (!(params instanceof KCDSAParameterSpec)) {
    			throw new InvalidAlgorithmParameterException("(EldeLor) KCDSA parameter is not KCDSAParameterSpec");	
    		} else {
        		KCDSAParameterSpec kcdsap = (KCDSAParameterSpec)params;
    			// The random argument goes only into param. The random field is unchanged and is
    			// still used if a later size-only initialize forces regeneration.
    			param = new KCDSAKeyGenerationParameters(random,
    					new KCDSAParameters(kcdsap.getP(), kcdsap.getQ(), kcdsap.getG()));
    			engine.init(param);
    			isInit = true;
    		}
	}

}
