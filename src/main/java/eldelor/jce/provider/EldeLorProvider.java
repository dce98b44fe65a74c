/*
 * Registers the toolkit's algorithms with the JCA under the provider name Eldelor. The constructor
 * makes one add call per algorithm, pairing a service type and standard name with a lambda that
 * builds the SPI object, plus optional aliases such as other spellings and dotted OID strings. add
 * wraps the lambda in an SpiService and passes it to putService. When the JCA later needs an
 * implementation it calls newInstance on that service, which runs the lambda, so each request gets
 * a fresh SPI object.
 */
package eldelor.jce.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import eldelor.jce.provider.cipher.EldeLorBlockCipher;
import eldelor.jce.provider.cipher.EldeLorPBECipher;
import eldelor.jce.provider.cipher.EldeLorRSACipher;
import eldelor.jce.provider.key.EldeLorPBEKeyFactory;
import eldelor.jce.provider.key.EldeLorSecretKeyFactory;
import eldelor.jce.provider.keyfactory.DSAFactory;
import eldelor.jce.provider.keyfactory.KCDSAFactory;
import eldelor.jce.provider.keyfactory.RSAFactory;
import eldelor.jce.provider.keygen.DESede;
import eldelor.jce.provider.mac.EldeLorHMac;
import eldelor.jce.provider.parameter.IVAlgParameters;
import eldelor.jce.provider.signer.RSASignatures;
import eldelor.jce.provider.signer.SHA1WithKCDSA;
import eldelor.jce.provider.signer.SHA256WithKCDSA;
import eldelor.jce.provider.signer.stdKCDSA;
import eldelor.jce.provider.x509.EldeLorCertificateFactory;

/**
 * The toolkit's JCA provider "Eldelor": Korean algorithms (SEED, ARIA, KCDSA, HAS-160) beside RSA,
 * DSA, DES, the PBE schemes of PKCS#5/#12/KISA, HMAC and the X.509 certificate factory that gives
 * X509CertificateObject / X509CRLObject. Algorithm names are matched without case.
 */
public final class EldeLorProvider extends Provider
{
	private static final long serialVersionUID = 1L;

	public static final String PROVIDER_NAME = "Eldelor";

	private static final String INFO = "EldeLor Security Provider v3.5 (SEED, ARIA, KCDSA, HAS160, RSA, DSA, DES, PBE, HMAC, X.509)";

	public EldeLorProvider()
	{
		// The double is the number Provider.getVersion reports, and INFO is the text getInfo
		// returns.
		super(PROVIDER_NAME, 3.5, INFO);

		// message digests
		add("MessageDigest", "HAS160", () -> new EldeLorMessageDigest.HAS160(), "HAS-160");
		add("MessageDigest", "MD2", () -> new EldeLorMessageDigest.MD2());
		add("MessageDigest", "MD5", () -> new EldeLorMessageDigest.MD5(), "1.2.840.113549.2.5");
		add("MessageDigest", "RIPEMD160", () -> new EldeLorMessageDigest.RIPEMD160(), "RIPEMD-160");
		// Aliases include dotted OIDs, so a lookup by object identifier text, for example
		// 1.3.14.3.2.26, resolves to the same SHA1 SPI as SHA-1 or SHA.
		add("MessageDigest", "SHA1", () -> new EldeLorMessageDigest.SHA1(), "SHA-1", "SHA", "1.3.14.3.2.26");
		add("MessageDigest", "SHA224", () -> new EldeLorMessageDigest.SHA224(), "SHA-224", "2.16.840.1.101.3.4.2.4");
		add("MessageDigest", "SHA256", () -> new EldeLorMessageDigest.SHA256(), "SHA-256", "2.16.840.1.101.3.4.2.1");
		add("MessageDigest", "SHA384", () -> new EldeLorMessageDigest.SHA384(), "SHA-384", "2.16.840.1.101.3.4.2.2");
		add("MessageDigest", "SHA512", () -> new EldeLorMessageDigest.SHA512(), "SHA-512", "2.16.840.1.101.3.4.2.3");

		// signatures
		add("Signature", "MD2WITHRSA", () -> new RSASignatures.MD2WithRSA(), "MD2WITHRSAENCRYPTION", "1.2.840.113549.1.1.2");
		add("Signature", "MD5WITHRSA", () -> new RSASignatures.MD5WithRSA(), "MD5WITHRSAENCRYPTION", "1.2.840.113549.1.1.4");
		// The bare alias RSA maps to SHA1WithRSA here, just as DSA maps to SHA1WithDSA below, so
		// Signature.getInstance("RSA") yields SHA-1 with RSA.
		add("Signature", "SHA1WITHRSA", () -> new RSASignatures.SHA1WithRSA(), "SHA1WITHRSAENCRYPTION", "SHA-1WITHRSA", "RSA", "1.2.840.113549.1.1.5");
		add("Signature", "SHA256WITHRSA", () -> new RSASignatures.SHA256WithRSA(), "SHA256WITHRSAENCRYPTION", "SHA-256WITHRSA", "1.2.840.113549.1.1.11");
		add("Signature", "SHA1WITHRSAANDMGF1", () -> new RSASignatures.SHA1WithRSAPSS(), "SHA1WITHRSA/PSS");
		add("Signature", "SHA256WITHRSAANDMGF1", () -> new RSASignatures.SHA256WithRSAPSS(), "SHA256WITHRSA/PSS");
		// The DSA signature SPI comes from RSASignatures, like the RSA ones above.
		add("Signature", "SHA1WITHDSA", () -> new RSASignatures.SHA1WithDSA(), "DSAWITHSHA1", "DSA", "1.2.840.10040.4.3");
		// The bare name KCDSA and both HAS160 spellings all build stdKCDSA; the SHA variants have
		// their own classes.
		add("Signature", "KCDSA", () -> new stdKCDSA(), "KCDSAWITHHAS160", "HAS160WITHKCDSA");
		add("Signature", "SHA1WITHKCDSA", () -> new SHA1WithKCDSA(), "KCDSAWITHSHA1");
		add("Signature", "SHA256WITHKCDSA", () -> new SHA256WithKCDSA(), "KCDSAWITHSHA256");

		// keys
		add("KeyFactory", "RSA", () -> new RSAFactory(), "1.2.840.113549.1.1.1");
		add("KeyFactory", "DSA", () -> new DSAFactory(), "1.2.840.10040.4.1");
		// Two different OIDs route to the same KCDSAFactory.
		add("KeyFactory", "KCDSA", () -> new KCDSAFactory(), "1.2.410.200004.1.21", "1.2.410.200004.1.1");
		add("KeyPairGenerator", "RSA", () -> new eldelor.jce.provider.keypairgen.RSA());
		add("KeyPairGenerator", "DSA", () -> new eldelor.jce.provider.keypairgen.DSA());
		add("KeyPairGenerator", "KCDSA", () -> new eldelor.jce.provider.keypairgen.KCDSA());
		add("KeyGenerator", "SEED", () -> new eldelor.jce.provider.keygen.SEED());
		add("KeyGenerator", "ARIA", () -> new eldelor.jce.provider.keygen.ARIA());
		add("KeyGenerator", "DES", () -> new eldelor.jce.provider.keygen.DES());
		add("KeyGenerator", "DESEDE", () -> new DESede(), "TRIPLEDES", "3DES");
		// One EldeLorSecretKeyFactory class serves four algorithms through a constructor argument;
		// building SPIs in lambdas makes this possible. DESEDE passes the mixed-case name DESede.
		add("SecretKeyFactory", "SEED", () -> new EldeLorSecretKeyFactory("SEED"));
		add("SecretKeyFactory", "ARIA", () -> new EldeLorSecretKeyFactory("ARIA"));
		add("SecretKeyFactory", "DES", () -> new EldeLorSecretKeyFactory("DES"));
		add("SecretKeyFactory", "DESEDE", () -> new EldeLorSecretKeyFactory("DESede"));
		// Each PBE name here is registered again under Cipher with the same aliases, so a factory
		// and a cipher can be looked up under one string.
		add("SecretKeyFactory", "PBEWITHSHA1ANDDES", () -> new EldeLorPBEKeyFactory.PBEWithSHA1AndDES(), "PBEWITHSHAANDDES");
		add("SecretKeyFactory", "PBEWITHSHA1ANDSEED", () -> new EldeLorPBEKeyFactory.PBEWithSHA1AndSEED());
		add("SecretKeyFactory", "PBEWITHSHAAND3-KEYTRIPLEDES-CBC", () -> new EldeLorPBEKeyFactory.PBEWithSHAAnd3KeyTripleDES(), "PBEWITHSHA1ANDDESEDE");

		// ciphers
		add("Cipher", "SEED", () -> new EldeLorBlockCipher.SEED());
		add("Cipher", "ARIA", () -> new EldeLorBlockCipher.ARIA());
		add("Cipher", "DES", () -> new EldeLorBlockCipher.DES());
		add("Cipher", "DESEDE", () -> new EldeLorBlockCipher.DESede(), "TRIPLEDES", "3DES");
		add("Cipher", "RSA", () -> new EldeLorRSACipher());
		add("Cipher", "PBEWITHSHA1ANDDES", () -> new EldeLorPBECipher.PBEWithSHA1AndDES(), "PBEWITHSHAANDDES");
		add("Cipher", "PBEWITHSHA1ANDSEED", () -> new EldeLorPBECipher.PBEWithSHA1AndSEED());
		add("Cipher", "PBEWITHSHAAND3-KEYTRIPLEDES-CBC", () -> new EldeLorPBECipher.PBEWithSHAAnd3KeyTripleDES(), "PBEWITHSHA1ANDDESEDE");
		// EldeLorBlockCipher.engineGetParameters looks these up by its algorithm name in this
		// provider to return its IV; each block cipher name needs an entry.
		add("AlgorithmParameters", "SEED", () -> new IVAlgParameters());
		add("AlgorithmParameters", "ARIA", () -> new IVAlgParameters());
		add("AlgorithmParameters", "DES", () -> new IVAlgParameters());
		add("AlgorithmParameters", "DESEDE", () -> new IVAlgParameters());

		// MACs
		add("Mac", "HMACMD5", () -> new EldeLorHMac.HmacMD5(), "HMAC-MD5");
		// Aliases add hyphenated forms, for example HMAC-SHA1 and HMACSHA-1, beside the compact
		// name.
		add("Mac", "HMACSHA1", () -> new EldeLorHMac.HmacSHA1(), "HMAC-SHA1", "HMACSHA-1");
		add("Mac", "HMACSHA256", () -> new EldeLorHMac.HmacSHA256(), "HMAC-SHA256", "HMACSHA-256");
		add("Mac", "HMACSHA384", () -> new EldeLorHMac.HmacSHA384(), "HMAC-SHA384");
		add("Mac", "HMACSHA512", () -> new EldeLorHMac.HmacSHA512(), "HMAC-SHA512");

		// certificates and CRLs
		add("CertificateFactory", "X.509", () -> new EldeLorCertificateFactory(), "X509");
	}

	/**
	 * The varargs aliases become a list; with none given the list is empty, and only the standard
	 * name matches.
	 */
	private void add(String type, String algorithm, Callable<Object> spi, String... aliases)
	{
		putService(new SpiService(this, type, algorithm, spi, Arrays.asList(aliases)));
	}

	/**
	 * A service whose SPI object comes from a constructor call in this class, so SPIs bound to a
	 * name (EldeLorSecretKeyFactory) need no public no-argument constructor.
	 */
	private static final class SpiService extends Provider.Service
	{
		/**
		 * Called once per newInstance, so each lookup gets a new SPI object.
		 */
		private final Callable<Object> spi;

		SpiService(Provider provider, String type, String algorithm, Callable<Object> spi, List<String> aliases)
		{
			// The class-name argument is the lambda's generated class name and no attributes are
			// set; overriding newInstance keeps the JCA from loading a class by that name.
			super(provider, type, algorithm, spi.getClass().getName(), aliases, null);
			this.spi = spi;
		}

		/**
		 * constructorParameter is ignored. Any exception from the lambda, such as a failing SPI
		 * constructor, becomes a NoSuchAlgorithmException naming type and algorithm, for example
		 * Cipher.SEED.
		 */
		public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException
		{
			try
			{
				return spi.call();
			}
			catch (Exception e)
			{
				throw new NoSuchAlgorithmException("(EldeLor) " + getType() + "." + getAlgorithm() + " can't be created : " + e.toString());
			}
		}
	}
}
