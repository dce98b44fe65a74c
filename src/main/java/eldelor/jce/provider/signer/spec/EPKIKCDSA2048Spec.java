/*
 * Supplies one fixed KCDSA parameter set: three hexadecimal constants are parsed into P, Q and G
 * when the class loads and handed to KCDSAParameterSpec by the no-arg constructor, so every
 * instance carries the same values. Callers get the parameters with a plain new
 * EPKIKCDSA2048Spec(), with no parameter generation at run time.
 */
package eldelor.jce.provider.signer.spec;

import java.math.BigInteger;

import eldelor.jce.crypto.spec.KCDSAParameterSpec;

/**
 * Fixed KCDSA domain parameters for 2048-bit keys (|p| = 2048, |q| = 224, p = 2qJ + 1 with J prime,
 * g of order q), so key pairs for the CA need no slow parameter generation.
 */
public class EPKIKCDSA2048Spec extends KCDSAParameterSpec
{
	/**
	 * Parsed with radix 16; static, so the string is parsed once per class load and shared by all
	 * instances.
	 */
	private static final BigInteger P = new BigInteger(
		"97d0a7c7ff4e1327fdb78e9dfb14fc58be4776040c8bc4a9d5fbfade9b81be50" +
		"2ae0c150401c86b1f7772d3819225b0416b2aee17e93f235184912c322056ef2" +
		"a38eba3c7ba041ed56234803fc58ef05d7dd1f349a370c4d265d6d96298d450e" +
		"0016a8a948080967092d9e94b93e34f7eb905fb3a08c25a70aaf42500148352e" +
		"9eb9871cfa1f2c11ddb637b7844536668a28c4c7bf66388641a7d8da1ce18ef9" +
		"22f3d2fce54b0e1cabfadbb431cce4f24aadcb87c476a279685533e9de843ca6" +
		"ab9981cd1446bb2d31d002828ab9aef9bd2e80baf37224e14f9d0990c0e31c1d" +
		"fd0fdb054250a11d16531438890b43281108f3f6de78f5fddab65491008c3bcb", 16);

	/**
	 * Same radix-16 parsing as P; passed second to the superclass.
	 */
	private static final BigInteger Q = new BigInteger(
		"8dc3c25da21302045a5eabd48e4033f553110cff679964337f8c9a35", 16);

	private static final BigInteger G = new BigInteger(
		"4d42d7df8c343f7e27d5fb6f4a63913cced80d1963cee209bcbe97789c8efa00" +
		"c90cab364343d4a336eb72cfabc61f7cf090f24edb879db8052210e88594659b" +
		"f96bdc570707a549d2f4b0a84d800409279f2121b9934a6907e9f9c8c8a813dd" +
		"1875ee2769c6a2ebc7886ad44b9e7c8d9a3bff74abb98de2547bc84410df37c3" +
		"0bd55ef052686bd6de0f200aa66ce60ecb4ea335959914de2542eeca022ab8c7" +
		"30c4b3ff0bad55f0a8a5d201299aed340187ff3b3d7934bb6f17918a8fcc0728" +
		"334d5ec293a33260cfaa27c326313e24fb8b7f9ece749489d06767ca75f1e8eb" +
		"9b0e03b27170ee1b4b700c978033be0a406a9465fa0367ab50a1a378504c1437", 16);

	/**
	 * Passes the values in P, Q, G order, the order KCDSAParameterSpec's constructor takes them.
	 */
	public EPKIKCDSA2048Spec()
	{
		super(P, Q, G);
	}
}
