package eldelor.jce.provider.keypairgen;

import java.security.KeyPairGenerator;

/**
 * Base of the provider's key pair generators (RSA, DSA, KCDSA): only names the algorithm.
 */
public abstract class EldeLorKeyPairGenerator extends KeyPairGenerator {

	public EldeLorKeyPairGenerator(String algorithmName) {
		super(algorithmName);
	}
}
