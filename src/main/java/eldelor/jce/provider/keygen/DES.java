package eldelor.jce.provider.keygen;

import eldelor.jce.crypto.common.CipherKeyGenerator;

/**
 * DES key generator (64-bit keys, parity bits not set).
 */
public class DES extends EldeLorKeyGenerator {
	public DES() {
		super("DES", 64, new CipherKeyGenerator());
	}
}
