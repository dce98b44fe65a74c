/*
 * Builds a CMS enveloped-data message for DES, DESEDE, SEED or ARIA in CBC mode with PKCS5
 * padding. A random symmetric key and IV are created, and the key is RSA-encrypted once for each
 * added recipient certificate into a set of key-transport recipient infos. Callers add recipients
 * and set the content stream first. generate then runs init and streams the encrypted content to
 * the output. merge reuses the cipher, the algorithm identifier and the recipient set that init
 * stored, so it needs generate to run first. It writes a DER header sized to the block-rounded
 * length of its input, then copies that input unchanged after it.
 */
package eldelor.jce.provider.pkcs;

import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1ObjectIdentifier;
import com.eldelor.asn1.ASN1Set;
import com.eldelor.asn1.BERSet;
import com.eldelor.asn1.DERNull;
import com.eldelor.asn1.DEROctetStreamString;
import com.eldelor.asn1.DEROctetString;
import com.eldelor.asn1.DERSequence;
import com.eldelor.asn1.cms.CMSObjectIdentifiers;
import com.eldelor.asn1.cms.ContentInfoSizeFake;
import com.eldelor.asn1.cms.EncryptedContentInfoSizeFake;
import com.eldelor.asn1.cms.EnvelopedData;
import com.eldelor.asn1.cms.EnvelopedDataSizeFake;
import com.eldelor.asn1.cms.IssuerAndSerialNumber;
import com.eldelor.asn1.cms.KeyTransRecipientInfo;
import com.eldelor.asn1.cms.RecipientIdentifier;
import com.eldelor.asn1.cms.RecipientInfo;
import com.eldelor.asn1.kisa.KISAObjectIdentifiers;
import com.eldelor.asn1.oiw.OIWObjectIdentifiers;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.x509.AlgorithmIdentifier;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javak.crypto.Cipher;
import javak.crypto.CipherInputStream;
import javak.crypto.SecretKey;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.provider.x509.X509CertificateObject;
import eldelor.jce.util.JCEUtil;

public class EnvelopedDataGenerator {

	private static final ASN1ObjectIdentifier DATA = CMSObjectIdentifiers.data;

	private static final ASN1ObjectIdentifier ENVELOPED_DATA = CMSObjectIdentifiers.envelopedData;

	private String algo = null;

	private ArrayList certRecipient = null;

	private CMSMessage cms = null;

	private Cipher cipher = null;

	private AlgorithmIdentifier contentEncryptionAlgorithm = null;

	private ByteArrayOutputStream bos = null;

	private IvParameterSpec iv = null;

	private InputStream inputStream = null;

	private OutputStream outputStream = null;

	private ASN1Set recipientInfos = null;

	private SecretKey secretKey = null;

	public EnvelopedDataGenerator(String cipherAlgorithm) {
		algo = cipherAlgorithm;
		certRecipient = new ArrayList();
		cms = new CMSMessage();
		bos = new ByteArrayOutputStream();
	}

	private void init() throws PKCS7Exception {

		try {
			byte[] keyBytes = null;
			byte[] ivBytes = null;
			// Each accepted algorithm overwrites both defaults, and any other name throws, so
			// these starting values are never used. DESEDE, for example, gives a 24-byte key and
			// an 8-byte IV.
			int keyByteSize = 8;
			int blockSize = 16;

			if (algo.equals("DES")) {
				keyByteSize = 8;
				blockSize = 8;
			}

			else if (algo.equals("SEED")) {
				keyByteSize = 16;
				blockSize = 16;
			}

			else if (algo.equals("DESEDE")) {
				keyByteSize = 24;
				blockSize = 8;
			}

			else if (algo.equals("ARIA")) {
				keyByteSize = 16;
				blockSize = 16;
			} else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException(
						"(EldeLor) envelopedData's CipherAlgorithm is not defined, "
								+ algo);
			}

			keyBytes = new byte[keyByteSize];
			ivBytes = new byte[blockSize];

			SecureRandom random = new SecureRandom();
			random.nextBytes(keyBytes);
			random.nextBytes(ivBytes);

			secretKey = new SecretKeySpec(keyBytes, algo);
			iv = new IvParameterSpec(ivBytes);

			// A certificate added that is not an X509CertificateObject fails this cast with
			// ClassCastException, which the catch below turns into a PKCS7Exception.
			int index = certRecipient.size();
			X509CertificateObject[] recipient = new X509CertificateObject[index];

			for (int i = 0; i < certRecipient.size(); i++) {
				X509CertificateObject x509 = (X509CertificateObject) certRecipient
						.get(i);
				recipient[i] = x509;
			}

			ASN1EncodableVector recipients = new ASN1EncodableVector();

			for (int i = 0; i < recipient.length; i++) {
				// Each recipient is identified by issuer and serial number, and it gets its own
				// RSA encryption of the same raw key bytes under its certificate.
				IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(
						recipient[i].getIssuerDnName(), recipient[i].getSerialNumber());

				RecipientIdentifier recipId = new RecipientIdentifier(
						issuerAndSerialNumber);

				AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);

				Cipher keyCipher = Cipher.getInstance("RSA", "Eldelor");
				keyCipher.init(Cipher.ENCRYPT_MODE, recipient[i]);

				byte[] tmp = keyCipher.doFinal(keyBytes);

				DEROctetString encryptedKey = new DEROctetString(tmp);

				KeyTransRecipientInfo inf = new KeyTransRecipientInfo(recipId,
						keyEncryptionAlgorithm, encryptedKey);

				recipients.add(new RecipientInfo(inf));

			}

			// With no recipients added, the set is empty and no error is raised.
			recipientInfos = new BERSet(recipients);

			// For SEED, for example, this yields "SEED/CBC/PKCS5Padding".
			String cipherAlgorithm = algo + "/CBC/" + "PKCS5Padding";
			cipher = Cipher.getInstance(cipherAlgorithm, "Eldelor");

			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

			AlgorithmIdentifier parameters = null;

			// The IV travels as an octet-string parameter of the CBC algorithm identifier, so
			// receivers can rebuild the cipher from the header alone.
			if (algo.equals("DES")) {
				parameters = new AlgorithmIdentifier(OIWObjectIdentifiers.desCBC,
						new DEROctetString(ivBytes));
			}

			else if (algo.equals("SEED")) {
				parameters = new AlgorithmIdentifier(KISAObjectIdentifiers.seedCBC,
						new DEROctetString(ivBytes));
			}

			else if (algo.equals("DESEDE")) {
				parameters = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.des_EDE3_CBC, new DEROctetString(
								ivBytes));
			}

			else if (algo.equals("ARIA")) {
				parameters = new AlgorithmIdentifier(KISAObjectIdentifiers.ariaCBC,
						new DEROctetString(ivBytes));
			} else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException(
						"(EldeLor) envelopedData's cipherAlgorithm is not defined, "
								+ algo);
			}

			contentEncryptionAlgorithm = parameters;
		} catch (Exception e) {

			// An earlier code, such as 60004 from the unknown-algorithm branch, is kept, and 60013
			// is set only when no code was recorded.
			if (JCEUtil.getErrorcode() == 0) {
				JCEUtil.setErrorcode("60013");
			}

			throw new PKCS7Exception(SdkHelpers.appendException(e,
					new StringBuilder("(EldeLor) PKCS7 : envelopedData's generate Error    ")));
		}
	}

	/**
	 * Recipients must be added before generate, since init reads the list only once to build
	 * recipientInfos.
	 */
	public void addRecipient(X509Certificate x509Certificate) {
		certRecipient.add(x509Certificate);
	}

	/**
	 * Reads the stream given to setContent and rethrows both failure kinds unchecked. The return
	 * is null, and the ASN.1 header comes from merge instead.
	 */
	public EnvelopedData generate(OutputStream output) {
		try {

			init();

			toBlockCipher(inputStream, output);

		} catch (PKCS7Exception e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}

		EnvelopedData enveloped = null;

		return enveloped;
	}

	/**
	 * This is null until generate has run init, and each generate call replaces it with a fresh
	 * random key.
	 */
	public Key getKey() {

		return secretKey;
	}

	public IvParameterSpec getParameter() {

		return iv;
	}

	public void merge(EnvelopedData envelopedData, InputStream input,
			OutputStream output) {

		try {

			// The length comes from available() and is rounded up to a whole block. For example,
			// 20 bytes with a 16-byte block leaves 4, so 12 is added for 32, while 32 stays 32.
			// Before generate, cipher is null, and getBlockSize throws NullPointerException.
			int contentLength = input.available();

			int plusLength = contentLength % cipher.getBlockSize();

			if (plusLength != 0) {
				contentLength += cipher.getBlockSize() - plusLength;
			}

			DEROctetStreamString encryptedContent = new DEROctetStreamString(
					contentLength);

			EncryptedContentInfoSizeFake encryptedContentInfo = new EncryptedContentInfoSizeFake(
					DATA, contentEncryptionAlgorithm, encryptedContent);

			// The size-fake classes take contentLength so that the outer lengths can be encoded
			// before any content bytes exist.
			EnvelopedDataSizeFake enveloped = new EnvelopedDataSizeFake(null,
					recipientInfos, encryptedContentInfo, null, contentLength);

			ContentInfoSizeFake content = new ContentInfoSizeFake(
					ENVELOPED_DATA, enveloped, contentLength);

			// The header goes out first, and the input is then appended 2048 bytes at a time. The
			// output is flushed but not closed.
			output.write(content.getDEREncoded());

			int byteRead = 0;
			byte[] buffer = new byte[2048];

			while ((byteRead = input.read(buffer)) != -1) {
				output.write(buffer, 0, byteRead);
			}

			output.flush();

		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setContent(InputStream content) {
		inputStream = content;
	}

	/**
	 * Closes an InputStream or OutputStream, ignores any other object or null, and swallows any
	 * failure while closing.
	 */
	public void streamClose(Object stream) {

		if (stream != null) {
			try {
				if (stream instanceof InputStream) {
					InputStream is = (InputStream) stream;
					is.close();
				} else if (stream instanceof OutputStream) {
					OutputStream out = (OutputStream) stream;
					out.close();
				}
			} catch (Exception e) {

			}
		}
	}

	public void toBlockCipher(InputStream input, OutputStream output)
			throws IOException {

		CipherInputStream cipherInput = null;

		int byteRead = 0;

		byte[] buffer = new byte[2048];

		try {
			// CipherInputStream produces the final padded block when the input reaches its end.
			// Only the cipher stream is closed here, and the output is left open for the caller.
			cipherInput = new CipherInputStream(input, cipher);
			while ((byteRead = cipherInput.read(buffer)) != -1) {
				output.write(buffer, 0, byteRead);
			}
			output.flush();
		} finally {
			streamClose(cipherInput);
		}
	}
}
