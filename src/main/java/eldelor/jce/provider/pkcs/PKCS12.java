/*
 * Loads a PKCS#12 store from a stream and PIN through the inner KeyAndCerts, which keeps the
 * private key and the certificate chain. storePKCS12 writes one key with its chain into a new
 * store. getCertificate lazily picks the chain certificate whose public key verifies a signature
 * made by the private key.
 */
package eldelor.jce.provider.pkcs;

import com.eldelor.KCaseLogging;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;

import eldelor.jce.provider.keystore.PKCS12KeyStore;

public class PKCS12 {

	private KeyAndCerts keyAndCerts = null;

	/**
	 * Load failures are only logged, so the getters may then return null.
	 */
	public PKCS12(InputStream input, char[] pinNumber) {

		keyAndCerts = new KeyAndCerts(input, pinNumber);

	}

	public static void storePKCS12(String aliase, Certificate[] certificates,
			PrivateKey privateKey, char[] pinNumber, OutputStream output)
			throws Exception {
		try {

			PKCS12KeyStore pkcs12KeyStore = new PKCS12KeyStore();
			// Starts from an empty store, adds one key entry, then writes it protected by
			// pinNumber.
			pkcs12KeyStore.engineLoad(null, null);

			pkcs12KeyStore.engineSetKeyEntry(aliase, privateKey,
					null, certificates);

			pkcs12KeyStore.engineStore(output, pinNumber);

		} catch (Exception e) {
			KCaseLogging.print(e);
			// Any failure is logged and then rethrown as a plain Exception with a prefixed
			// message.
			throw new Exception(SdkHelpers.appendException(e,
					new StringBuilder("(EldeLor) Don't store PKCS12 : ")));
		}
	}

	public Certificate getCertificate() {

		Certificate returnMessage;

		returnMessage = keyAndCerts.getCert();

		return returnMessage;
	}

	public Certificate[] getCertificates() {

		Certificate[] returnMessage;

		returnMessage = keyAndCerts.getCertChain();

		return returnMessage;
	}

	public PrivateKey getPrivateKey() {

		PrivateKey returnMessage;

		returnMessage = keyAndCerts.getKey();

		return returnMessage;
	}

	public class KeyAndCerts {

		public PrivateKey key = null;

		public Certificate cert = null;

		public Certificate[] certs = null;

		public KeyAndCerts(InputStream inputStream, char[] pinNumber) {

			try {

				PKCS12KeyStore pkcs12KeyStore = new PKCS12KeyStore();
				try {
					pkcs12KeyStore.engineLoad(inputStream, pinNumber);
				} finally {
					// The stream is closed whether or not loading succeeds.
					inputStream.close();
				}

				key = pkcs12KeyStore.getPrivateKeyForEldelor();

				certs = pkcs12KeyStore.getCertificatesChainForEldelor();
			} catch (Exception e) {

				KCaseLogging.println("(EldeLor) PKCS12's keyAndCerts Error : "
						+ e.toString());
			}
		}

		public Certificate getCert() {

			if (cert == null) {

				try {

					// Signs with no data supplied, then tries each chain certificate as verifier.
					// A certificate that throws, for example on an algorithm mismatch, is skipped.
					Signature signature = Signature.getInstance(key
							.getAlgorithm(), "Eldelor");
					signature.initSign(key);

					byte[] signatureValue = signature.sign();

					// find the certificate whose public key verifies the private key's signature
					for (int i = 0; i < certs.length; i++) {
						try {
							Signature certSignature = Signature.getInstance(key
									.getAlgorithm(), "Eldelor");

							certSignature.initVerify(certs[i]);

							if (certSignature.verify(signatureValue)) {
								cert = certs[i];
								break;
							}
						} catch (Exception exe) {
							continue;
						}
					}

					// No match, or any failure such as a null key or chain, leaves cert null, so a
					// later call retries the search.
					if (cert == null) {
						throw new Exception("(EldeLor) PKCS12's Nothing");
					}

				} catch (Exception e) {
					cert = null;
				}
			}

			return cert;
		}

		public Certificate[] getCertChain() {

			return certs;
		}

		public PrivateKey getKey() {

			return key;
		}
	}
}
