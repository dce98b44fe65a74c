/*
 * Adapts a CipherKeyGenerator engine to the KeyGeneratorSpi contract. The init methods configure
 * the engine with a random source and a size, and engineGenerateKey wraps the engine's raw bytes
 * in a SecretKeySpec tagged with algorithmName. The uninit flag links the two paths by choosing
 * between setup supplied by the caller and default setup.
 */
package eldelor.jce.provider.keygen;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javak.crypto.KeyGeneratorSpi;
import javak.crypto.SecretKey;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.crypto.common.CipherKeyGenerator;
import eldelor.jce.crypto.common.KeyGenerationParameters;

public class EldeLorKeyGenerator extends KeyGeneratorSpi {
	public String algorithmName;
	public int keySize;
	public int defaultKeySize;
	
	/**
	 * Stays true until an engineInit call, and engineGenerateKey reads it to decide whether to set
	 * up the engine itself.
	 */
	public boolean uninit = true;
	public CipherKeyGenerator engine;
	
	public EldeLorKeyGenerator(String algorithmName, int keySize, CipherKeyGenerator engine) {
		this.algorithmName = algorithmName;
		this.defaultKeySize = keySize;
		this.keySize = keySize;
		
		this.engine = engine;
	}
	
	public SecretKey engineGenerateKey() {
        // Without an earlier engineInit, the engine is set up here with defaultKeySize and a new
        // SecureRandom. Because uninit is not cleared, this repeats on every call.
        if (uninit) {
            engine.init(new KeyGenerationParameters(new SecureRandom(), defaultKeySize));
        }
        byte[] keyBytes = engine.generateKey();
        SecretKeySpec SKSKey = new SecretKeySpec(keyBytes, algorithmName);
        return SKSKey;
	}
		
	public void engineInit(int keysize, SecureRandom random) {
		uninit = false;
		this.engine.init(new KeyGenerationParameters(random, keysize));
	}

    public void engineInit(SecureRandom random) {
    	uninit = false;
    	this.engine.init(new KeyGenerationParameters(random, defaultKeySize));
    }
    
	// UnSupport
	public void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException { 
		throw new InvalidAlgorithmParameterException("(EldeLor) EldeLorKeyGenerator's Not Implemented" ); 
	}
}
