/*
 * Produces DSA key pairs for the KeyPairGenerator API by driving a DSAKeyPairGenerator and
 * wrapping its raw parameters in EldeLorDSAPublicKey and EldeLorDSAPrivateKey. Domain parameters
 * come either from a caller's DSAParameterSpec or are generated on the first generateKeyPair call
 * from the stored strength, certainty and random. The isInit flag records whether the engine
 * already holds domain parameters, so they are reused for later pairs until initialize(int,
 * SecureRandom) clears it.
 */
package eldelor.jce.provider.keypairgen;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

import eldelor.jce.crypto.common.AsymCipherKeyPair;
import eldelor.jce.crypto.generators.DSAKeyPairGenerator;
import eldelor.jce.crypto.generators.DSAParametersGenerator;
import eldelor.jce.crypto.params.DSAKeyGenerationParameters;
import eldelor.jce.crypto.params.DSAParameters;
import eldelor.jce.crypto.params.DSAPrivateKeyParameters;
import eldelor.jce.crypto.params.DSAPublicKeyParameters;
import eldelor.jce.provider.key.EldeLorDSAPrivateKey;
import eldelor.jce.provider.key.EldeLorDSAPublicKey;

// DSA KeyPairGenerator Class
public class DSA extends EldeLorKeyPairGenerator {
	
	public DSAKeyPairGenerator engine = new DSAKeyPairGenerator();
	public DSAKeyGenerationParameters param;
	/**
	 * These defaults apply when generateKeyPair runs before any initialize call, giving the
	 * parameter generator strength 1024 and certainty 20.
	 */
	public int strength = 1024;
	public int certainty = 20;
	public SecureRandom random = new SecureRandom();
	public boolean isInit;
	
	public DSA() {
		super("DSA");
	}
	
	public KeyPair generateKeyPair() {
		// Generate Keys
		if (!isInit) {
			DSAParametersGenerator paramGen = new DSAParametersGenerator();
			paramGen.init(strength, certainty, random);
			param = new DSAKeyGenerationParameters(random, paramGen.generateParameters());
			engine.init(param);
			isInit = true;
		}

		AsymCipherKeyPair pair = engine.generateKeyPair();	

		DSAPublicKeyParameters pub = (DSAPublicKeyParameters)pair.getPublic();
		DSAPrivateKeyParameters priv = (DSAPrivateKeyParameters)pair.getPrivate();
		
		return new KeyPair(new EldeLorDSAPublicKey(pub), new EldeLorDSAPrivateKey(priv));
	}
	
	/**
	 * Stores the values and clears isInit. They are read when domain parameters are generated in
	 * generateKeyPair.
	 */
	public void initialize(int strength, SecureRandom random) {
    		this.strength = strength;
    		this.random = random;
    		isInit = false;
	}

	public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
    		if (!(params instanceof DSAParameterSpec)) {
    			throw new InvalidAlgorithmParameterException("(EldeLor) DSA's parameter is not DSAParameterSpec");	
    		} else {
        		DSAParameterSpec dspec = (DSAParameterSpec)params;
    			// The random argument goes only into param. The random field keeps its earlier
    			// value for any later parameter generation.
    			param = new DSAKeyGenerationParameters(random,
    					new DSAParameters(dspec.getP(), dspec.getQ(), dspec.getG()));
    			engine.init(param);
    			isInit = true;
    		}
	}

}
