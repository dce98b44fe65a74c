package eldelor.jce.provider.keygen;

import eldelor.jce.crypto.common.CipherKeyGenerator;

/**
 * ARIA key generator, 128-bit keys by default (192 and 256 through init).
 */
public class ARIA extends EldeLorKeyGenerator {
	public ARIA() {
		super("ARIA", 128, new CipherKeyGenerator());
	}
}
