package eldelor.jce.provider.keygen;

import eldelor.jce.crypto.generators.SEEDKeyGenerator;

/**
 * SEED key generator (128-bit keys only).
 */
public class SEED extends EldeLorKeyGenerator {
	public SEED() {
		super("SEED", 128, new SEEDKeyGenerator());
	}
}
