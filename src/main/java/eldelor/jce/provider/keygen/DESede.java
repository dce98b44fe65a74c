/*
 * Produces DESede secret keys by wrapping the bytes from a DESedeKeyGenerator in a SecretKeySpec,
 * with 192 as the default size given to the engine.
 */
package eldelor.jce.provider.keygen;

import java.security.SecureRandom;

import javak.crypto.SecretKey;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.crypto.common.KeyGenerationParameters;
import eldelor.jce.crypto.generators.DESedeKeyGenerator;

public class DESede extends EldeLorKeyGenerator {
	// DESede Triple-DES (EDE)
	
	public DESede() { 
		super("DESede",192, new DESedeKeyGenerator()); 
	}
	
	// GenerateKey Function
	public SecretKey engineGenerateKey() {
		// While uninit stays true, the engine is set up again with a fresh SecureRandom on every
		// call, just as in the base class.
		if (uninit) {
        engine.init(new KeyGenerationParameters(new SecureRandom(), defaultKeySize));
		}
		byte[] keyBytes = engine.generateKey();
		SecretKeySpec SKSKey = new SecretKeySpec(keyBytes, algorithmName);
        return SKSKey;
	}
}
