/*
 * Builds and opens PKCS#7/CMS messages of five content types: plain data, password-encrypted data,
 * enveloped data, signed data and signed-and-enveloped data. Builders pick a random session key
 * and IV, wrap the key with each recipient's RSA certificate, CBC-encrypt the content and
 * DER-encode the result. The verifyPKCS7 entry points parse a ContentInfo, choose a process*
 * helper by its content-type OID, and undo those steps. Key and certificate files are found
 * through mutable static fields that setEnvForPKCS7 fills, so it must run before any path-based
 * call. Failures become PKCS7Exception, and JCEUtil keeps the first error code recorded.
 */
package eldelor.jce.provider.pkcs;

import support.StringBuilderHelper;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.ASN1ObjectIdentifier;
import com.eldelor.asn1.ASN1OctetString;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.ASN1Set;
import com.eldelor.asn1.BERSet;
import com.eldelor.asn1.DEREncodable;
import com.eldelor.asn1.DERObject;
import com.eldelor.asn1.DEROctetString;
import com.eldelor.asn1.DERSequence;
import com.eldelor.asn1.cms.CMSObjectIdentifiers;
import com.eldelor.asn1.cms.ContentInfo;
import com.eldelor.asn1.cms.EncryptedContentInfo;
import com.eldelor.asn1.cms.EncryptedData;
import com.eldelor.asn1.cms.EnvelopedData;
import com.eldelor.asn1.cms.IssuerAndSerialNumber;
import com.eldelor.asn1.cms.KeyTransRecipientInfo;
import com.eldelor.asn1.cms.RecipientIdentifier;
import com.eldelor.asn1.cms.RecipientInfo;
import com.eldelor.asn1.cms.SignedAndEnveloped;
import com.eldelor.asn1.cms.SignedData;
import com.eldelor.asn1.cms.SignerIdentifier;
import com.eldelor.asn1.cms.SignerInfo;
import com.eldelor.asn1.kisa.KISAObjectIdentifiers;
import com.eldelor.asn1.nist.NISTObjectIdentifiers;
import com.eldelor.asn1.oiw.OIWObjectIdentifiers;
import com.eldelor.asn1.pkcs.PBEParameter;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.util.ASN1Dump;
import com.eldelor.asn1.x500.RDN;
import com.eldelor.asn1.x509.AlgorithmIdentifier;
import com.eldelor.asn1.x509.X509CertificateStructure;
import com.eldelor.util.x500.DN;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;

import javak.crypto.Cipher;
import javak.crypto.SecretKey;
import javak.crypto.SecretKeyFactory;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.PBEKeySpec;
import javak.crypto.spec.PBEParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.provider.x509.X509CertificateObject;
import eldelor.jce.util.Base64;
import eldelor.jce.util.HexPrint;
import eldelor.jce.util.JCEUtil;

import lombok.SneakyThrows;

/**
 * Holds no instance state; every member is static, so the mutable fields from baseDir down are
 * shared by all callers and threads.
 */
public class PKCS7
{
	/**
	 * PBE scheme OID that encryptedData writes for the DES (or null) choice and that
	 * processEncryptedData maps back to PBEWithSHA1AndDES; changing it stops earlier output from
	 * being read.
	 */
	public static final ASN1ObjectIdentifier DEFAULT_ALGORITHM_OID = PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC;
	/**
	 * Used as the marker OID for the triple-DES PBE variant in both encryptedData and
	 * processEncryptedData, so both sides must keep using this same constant.
	 */
	public static final ASN1ObjectIdentifier DESEDE = PKCSObjectIdentifiers.des_EDE3_CBC;
	public static final ASN1ObjectIdentifier ARIA = KISAObjectIdentifiers.ariaCBC;
	/**
	 * Marker OID for the SEED PBE variant, written by encryptedData and matched by
	 * processEncryptedData.
	 */
	public static final ASN1ObjectIdentifier SEED1 = KISAObjectIdentifiers.seedCBCWithSHA1;

	/**
	 * Content-type OIDs that the builders write into ContentInfo and that the verifyPKCS7 methods
	 * compare to pick a process* helper.
	 */
	public static final ASN1ObjectIdentifier DATA = CMSObjectIdentifiers.data;
	public static final ASN1ObjectIdentifier ENCRYPTED_DATA = CMSObjectIdentifiers.encryptedData;
	public static final ASN1ObjectIdentifier ENVELOPED_DATA = CMSObjectIdentifiers.envelopedData;
	public static final ASN1ObjectIdentifier SIGNED_DATA = CMSObjectIdentifiers.signedData;
	public static final ASN1ObjectIdentifier SIGNEDANDENVELOPED_DATA = CMSObjectIdentifiers.signedAndEnvelopedData;

	public static final String Data = "Data";
	public static final String EncryptedDataType = "EncryptedData";
	public static final String EnvelopedDataType = "EnvelopedData";
	public static final String SignedDataType = "SignedData";
	public static final String SignedAndEnvelopedData = "SignedAndEnvelopedData";
	/**
	 * Root directory for path-based key and certificate lookups; until setEnvForPKCS7 runs it is
	 * null, and string concatenation then makes built paths start with the text "null/".
	 */
	public static String baseDir = null;
	/**
	 * File names looked up under baseDir/<name>/: the km pair is used to open enveloped data and
	 * the sign pair to sign; setEnvForPKCS7 can replace all four.
	 */
	public static String kmCert = "kmCert.der";
	public static String signCert = "signCert.der";

	public static String kmPri = "kmPri.key";
	public static String signPri = "signPri.key";
	/**
	 * Base64 of the last session key and IV made by envelopedDataCMS; each call overwrites both,
	 * so concurrent callers can see each other's values.
	 */
	public static String Key = null;
	public static String Iv = null;
	
	/**
	 * Wraps the raw bytes as an OCTET STRING in a ContentInfo of type data and returns its DER
	 * encoding; processData reverses this. Null input fails with code 20007 before any encoding.
	 */
	public static byte[] data(byte[] input) throws PKCS7Exception
	{
		ASN1OctetString dataStr;
		byte[] result = null;

		if (input == null) {
			throw StringBuilderHelper.errorWithCode("20007", "(EldeLor) data' input value is null");
		}

		try {
			dataStr = new DEROctetString(input);

			ContentInfo cms = new ContentInfo(DATA , dataStr);

			result = cms.getDEREncoded();

		} catch(Exception e) {
			// Sets the generic code only when nothing was recorded earlier, so a more specific
			// code set by a deeper step survives; the same pattern recurs in the other catch
			// blocks.
			if(JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60013");
			throw new PKCS7Exception(
					"(EldeLor) PKCS7 : data type generate error");
		}

		return result;
	}

	/**
	 * Opens an EnvelopedData for the holder of pubkey and prikey: finds the recipient entry whose
	 * issuer and serial match the certificate, decrypts its wrapped session key, then CBC-decrypts
	 * the content with the cipher and IV named in the content-encryption AlgorithmIdentifier.
	 * Shared by both processEnvelopedData overloads. pubkey must be an X509CertificateObject or
	 * the cast throws ClassCastException.
	 */
	private static byte[] decyptContent(DEREncodable content, Certificate pubkey, PrivateKey prikey) throws PKCS7Exception {
		EnvelopedData env = EnvelopedData.getInstance(ASN1Sequence.getInstance(content));

		byte[] encryptedkey = null;
		boolean isRecipient = false;

		// Entries are checked in order and the first match wins; recInfo and transInfo keep the
		// last examined entry after the loop ends.
		Enumeration recapients = env.getRecipientInfos().getObjects();

		RecipientInfo recInfo = null;
		KeyTransRecipientInfo transInfo = null;

		while(recapients.hasMoreElements()) {
			recInfo = RecipientInfo.getInstance((ASN1Encodable) recapients.nextElement());

			// Tagged choices are skipped, because only the untagged KeyTransRecipientInfo form
			// with an IssuerAndSerialNumber identifier is handled here.
			if (recInfo.isTagged()) {
				continue;
			}
			transInfo = (KeyTransRecipientInfo) recInfo.getInfo();

			IssuerAndSerialNumber identifier = ((IssuerAndSerialNumber) transInfo.getRecipientIdentifier().getId());

			// The entry's issuer RDNs are rendered by DN.getAltDN so the string can be compared,
			// ignoring case, with the certificate's issuer DN name.
			RDN[] name = identifier.getName().getRDNs();

			X509CertificateObject thiscert = ((X509CertificateObject) pubkey);

			// 일련번호와 발급자 DN이 모두 일치해야 수신자로 본다.
			if(thiscert.getSerialNumber().equals(identifier.getSerialNumber().getValue())
					&& thiscert.getIssuerDN().getName().equalsIgnoreCase(DN.getAltDN(name)))
			{
				isRecipient = true;

				break;
		    }
		}

		// If the loop ended on a tagged entry without a match, this reports the unsupported
		// choice; if a match broke the loop, recInfo is that untagged entry and the check passes.
		if(recInfo.isTagged())
			throw new PKCS7Exception("(EldeLor) getEnvelopedData() : " +
					"unsupported receipientInfo choice tag");

		if(!isRecipient)
			throw new PKCS7Exception("(EldeLor) getEnvelopedData() : "
					+ "Invalid Recepient");

		ASN1OctetString octetString = transInfo.getEncryptedKey();

		encryptedkey = octetString.getOctets();

		if(encryptedkey == null) {
			throw StringBuilderHelper.errorWithCode("30034",
					"(EldeLor) getEnvelopedData's encryptedkey is null");
		}

		byte[] sessionKey;

		try {
			ASN1ObjectIdentifier oid = transInfo.getKeyEncryptionAlgorithm()
					.getAlgorithm();

			// The key-transport OID picks the cipher: rsaEncryption or any unrecognized OID gives
			// plain RSA, id_RSAES_OAEP gives RSA/OAEP, which is what envelopedDataCMS writes.
			String provider = "RSA";

			if (oid.equals(PKCSObjectIdentifiers.rsaEncryption)) {
				provider = "RSA";
			} else {
				if (oid.equals(PKCSObjectIdentifiers.id_RSAES_OAEP)) {
					provider = "RSA/OAEP";
				}
			}

			Cipher cipher = Cipher.getInstance(provider, "Eldelor");

			cipher.init(Cipher.DECRYPT_MODE, prikey);

			// The decrypted bytes become the raw key of the content cipher below, so their length
			// must suit that algorithm, for example 24 bytes for DESEDE or 16 for SEED and ARIA.
			sessionKey = cipher.doFinal(encryptedkey);

		} catch (Exception e) {
			// Any failure in unwrapping, such as a private key that does not match, is reported
			// with only the cause's message.
			throw new PKCS7Exception(
					"(EldeLor) getEnvelopedData's Sessionkey decrypt "
							+ e.getMessage());
		}

		EncryptedContentInfo encryptedContentInfo = env
				.getEncryptedContentInfo();
		AlgorithmIdentifier encryptedAlgorithm = encryptedContentInfo
				.getContentEncryptionAlgorithm();
		byte[] encryptedcont;
		byte[] ivData;

		ASN1ObjectIdentifier cipherOID = encryptedAlgorithm.getAlgorithm();

		byte[] plain = null;

		try {

			Cipher cipher;
			SecretKeySpec algorithm;

			// Maps the content-encryption OID back to a JCE name; the four OIDs are the ones the
			// builders in this class write, and each is used with CBC and PKCS5 padding.
			if (cipherOID.equals(OIWObjectIdentifiers.desCBC)) {

				String provider = "DES";

				cipher = Cipher.getInstance(provider + "/CBC/PKCS5Padding", "Eldelor");

				algorithm = new SecretKeySpec(sessionKey, provider);

			} else if (cipherOID.equals(KISAObjectIdentifiers.seedCBC)) {

				String provider = "SEED";

				cipher = Cipher.getInstance(provider + "/CBC/PKCS5Padding", "Eldelor");

				algorithm = new SecretKeySpec(sessionKey, provider);

			} else if (cipherOID.equals(PKCSObjectIdentifiers.des_EDE3_CBC)) {

				String provider = "DESEDE";

				cipher = Cipher.getInstance(provider + "/CBC/PKCS5Padding", "Eldelor");

				algorithm = new SecretKeySpec(sessionKey, provider);

			} else if (cipherOID.equals(KISAObjectIdentifiers.ariaCBC)) {

				String provider = "ARIA";

				cipher = Cipher.getInstance("ARIA/CBC/PKCS5Padding", "Eldelor");

				algorithm = new SecretKeySpec(sessionKey, provider);

			} else {
				// The exception is caught by the enclosing catch and rethrown as PKCS7Exception,
				// while code 60004 stays recorded in JCEUtil.
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException(
						"(EldeLor)getEnvelopedData's CipherAlgorithm is not exist"
								+ cipherOID.toString());
			}

			try {
				// The builders here store the IV in the algorithm parameters as an OCTET STRING,
				// which is read back here.
				ivData = ASN1OctetString.getInstance(encryptedAlgorithm.getParameters()).getOctets();
			} catch (Exception e) {
				// 알고리즘 파라미터에서 IV를 얻지 못하면 고정 IV를 사용한다.
				ivData = "0123456789012345".getBytes();
			}

			encryptedcont = encryptedContentInfo.getEncryptedContent()
					.getOctets();
			// A wrong session key or IV normally shows up as a padding failure in doFinal, which
			// is wrapped into PKCS7Exception.
			cipher.init(Cipher.DECRYPT_MODE, algorithm, new IvParameterSpec(ivData));
			plain = cipher.doFinal(encryptedcont);

		} catch (Exception e) {
			throw new PKCS7Exception(
					"(EldeLor) getEnvelopedData's Decrypt encryptedcont "
							+ e.getMessage());
		}
		return plain;
	}

	/**
	 * PW 기반 PKCS7 형식의 Encrypt Data를 생성한다.
	 *
	 * @param msg Encryption Data
	 * @param password password
	 * @param algorithm "DES","SEED","DESEDE". null 이면 DES이다.
	 * @return DER 인코딩된 pkcs7 Encrypt Data
	 * @throws PKCS7Exception
	 */
	public static byte[] encryptedData(byte[] msg, char[] password, String algorithm) throws PKCS7Exception
	{
		byte[] resultVal = null;
		SecretKeyFactory factory;
		SecretKey key;
		Cipher cipher;
		String pbeAlgorithm;
		String algorithmOID = null;
		try {
			if(msg == null) {
				JCEUtil.setErrorcode("20007");
				throw new PKCS7Exception(
						"(EldeLor) encryptedData's input value is null");
			}

			if(password == null) {
				JCEUtil.setErrorcode("20007");
				throw new PKCS7Exception(
						"(EldeLor) encryptedData's password value is null");
			}

			// salt
			SecureRandom random = new SecureRandom();
			// A fresh 8-byte salt and 1024 iterations go into PBEParameter; the same pair is given
			// to the cipher and written into the AlgorithmIdentifier, so processEncryptedData can
			// rebuild the key from the password.
			byte[] salt = new byte[8];
			random.nextBytes(salt);
			int itr = 1024;
			PBEParameter params = new PBEParameter(salt, itr);
			ASN1ObjectIdentifier oid;

			AlgorithmIdentifier algID ;

			// Each choice pairs a JCE PBE name with the OID stored in the output;
			// processEncryptedData maps the OID back, so both tables must change together. An
			// unknown name records code 60004 and throws.
			if(algorithm == null || algorithm.equals("DES")) {
				pbeAlgorithm = "PBEWithSHA1AndDES";
				oid = DEFAULT_ALGORITHM_OID;
				algID = new AlgorithmIdentifier(oid,params);
			} else if(algorithm.equals("SEED")) {
				pbeAlgorithm = "PBEWITHSHA1ANDSEED";
				algID = new AlgorithmIdentifier(SEED1,params);
			} else if(algorithm.equals("DESEDE")){
				pbeAlgorithm = "PBEWithSHAAnd3-KeyTripleDES-CBC";
				algID = new AlgorithmIdentifier(DESEDE, params);
			} else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException(
						"(EldeLor) encryptedData's algorthm is not exist "
								+ algorithm + ", pbeAlgorithm " + algorithmOID);
			}

			// The secret is derived from the password alone; salt and iteration count are applied
			// through PBEParameterSpec when the cipher is initialized.
			PBEKeySpec keySpec = new PBEKeySpec(password);

			factory = SecretKeyFactory.getInstance(pbeAlgorithm, "Eldelor");
			key = factory.generateSecret(keySpec);
			cipher = Cipher.getInstance(pbeAlgorithm, "Eldelor");
			cipher.init(Cipher.ENCRYPT_MODE,key,new PBEParameterSpec(salt, itr));
			byte[] encryptedval = cipher.doFinal(msg);

			// Logs the input length and the full ciphertext in hex through KCaseLogging.
			KCaseLogging.println("message length:"+msg.length);
			KCaseLogging.println("encrypted result\n"+HexPrint.byteArrayToHexString(encryptedval));


			EncryptedContentInfo eVal = new EncryptedContentInfo(DATA,algID,
					new DEROctetString(encryptedval));

			// EncryptedData is built with no unprotected attributes (null).
			EncryptedData encData = new EncryptedData(eVal,null);

			ContentInfo cms = new ContentInfo(ENCRYPTED_DATA, encData);

			resultVal = cms.getDEREncoded();


		} catch (Exception e) {
			// Every failure, including the null checks above, ends here and is wrapped into one
			// PKCS7Exception whose text names the requested algorithm.
			KCaseLogging.print(e);
			if(JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60013");
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : encryptedData type generate error , algorithm : ")
							.append(algorithm).append("    ")));
		}

		return resultVal;
	}

	/**
	 * 인증서의 공개키에 의해 PKCS7 형식의 Enveloped Data를 생성한다.
	 *
	 * @param input 데이터
	 * @param recipient 인증서정보
	 * @param algorithm "DES","SEED","DESEDE","ARIA".
	 * @return DER 인코딩된 pkcs7 Enveloped Data
	 * @throws PKCS7Exception
	 */
	@SneakyThrows
	public static byte[] envelopedData(byte[] input, Certificate[] recipient, String algorithm)
	{
		// @SneakyThrows lets the exception from errorWithCode and the PKCS7Exception from the
		// catch leave the method without a throws clause.
		byte[] resultVal = null;
		X509CertificateObject certificate;
		X509CertificateObject[] certificates = null;

		if(input == null) {
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) envelopedData's input value is null");
		}

		if(recipient == null) {
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) envelopedData's Certificate value is null");
		}

		if(algorithm == null) {
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) envelopedData's CipherAlgorithm value is null");
		}

		try
		{
			// Defaults are an 8-byte key and 16-byte IV, and each branch overrides what differs:
			// DES 8/8, SEED 16/16, DESEDE 24/8, ARIA 16/16. The IV length equals the cipher's
			// block size, so a DES call gets an 8-byte IV.
			int keylength = 8;
			int ivlength = 16;

			if(algorithm.equals("DES"))
			{
				ivlength = 8;
			} else if(algorithm.equals("SEED"))
			{
				keylength = 16;
			} else if(algorithm.equals("DESEDE"))
			{
				keylength = 24;
				ivlength = 8;
			} else if(algorithm.equals("ARIA"))
			{
				keylength = 16;
			} else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException(
						"(EldeLor) envelopedData's CipherAlgorithm is not defined, "
								+ algorithm);
			}

			byte[] sessionKey = new byte[keylength]; // Session키와 IV를 random하게
			byte[] IV = new byte[ivlength]; // 생성한다.
			SecureRandom random = new SecureRandom();
			random.nextBytes(sessionKey);
			random.nextBytes(IV);

			// One RecipientInfo per certificate, and every recipient wraps the same session key,
			// so any one of them can open the content. An empty array yields a recipient set with
			// no entries.
			int totalUsers = recipient.length;

			// total recipient info
			RecipientInfo[] recInfos = new RecipientInfo[totalUsers];

			certificates = new X509CertificateObject[recipient.length];

			for(int i = 0; i < recipient.length; i++)
			{
				// Each certificate must be the provider's X509CertificateObject; any other
				// Certificate class throws ClassCastException, which the catch reports as
				// PKCS7Exception.
				certificates[i] = (X509CertificateObject) recipient[i];
			}

			ASN1EncodableVector recInfoVector = new ASN1EncodableVector();

			for (int i = 0; i < totalUsers; i++) {

				certificate = certificates[i];

				// This IssuerAndSerialNumber is what decyptContent later compares against the
				// reader's certificate to find its entry.
				IssuerAndSerialNumber issuerAndSerialNo = new IssuerAndSerialNumber(
						certificate.getIssuerDnName(), certificate
								.getSerialNumber());

				// RecipientIdentifier
				RecipientIdentifier recipientIdentifier = new RecipientIdentifier(
						issuerAndSerialNo);

				// Encryption Algorithm
				AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.rsaEncryption);

				// Plain RSA under the rsaEncryption OID with no parameters; decyptContent selects
				// plain RSA for this OID.
				Cipher cipher = Cipher.getInstance("RSA", "Eldelor");

				// The cipher is initialized from the certificate itself, so its public key wraps
				// the session key.
				cipher.init(Cipher.ENCRYPT_MODE, certificate);

				byte[] EncryptedKey = cipher.doFinal(sessionKey);

				ASN1OctetString encryptedKey = new DEROctetString(EncryptedKey);

				KeyTransRecipientInfo info = new KeyTransRecipientInfo(
						recipientIdentifier, keyEncryptionAlgorithm,
						encryptedKey);

				// RecipientInfo
				recInfos[i] = new RecipientInfo(info);
				
				recInfoVector.add(recInfos[i]);
			}


			// EncryptedContentInfo
			BERSet recInfoseti = new BERSet(recInfoVector);

			SecretKeySpec k = new SecretKeySpec(sessionKey, algorithm);

			// The content cipher name is the caller's algorithm string plus /CBC/PKCS5Padding, and
			// the same string names the SecretKeySpec, so it must be a JCE algorithm name as well
			// as one of the accepted choices.
			Cipher cipher = Cipher.getInstance(algorithm
					+ "/CBC/PKCS5Padding", "Eldelor");

			cipher.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(IV));

			byte[] encryptedMessage = cipher.doFinal(input);

			AlgorithmIdentifier ai = null;

			ASN1ObjectIdentifier tmpOID;

			// Turns the same name into its OID and stores the IV as an OCTET STRING parameter,
			// which decyptContent reads back.
			if(algorithm.equals("DES"))
			{
				tmpOID = OIWObjectIdentifiers.desCBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			}
			else if(algorithm.equals("SEED"))
			{
				tmpOID = KISAObjectIdentifiers.seedCBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			}
			else if(algorithm.equals("DESEDE"))
			{
				tmpOID = PKCSObjectIdentifiers.des_EDE3_CBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			}
			else if(algorithm.equals("ARIA"))
			{
				tmpOID = KISAObjectIdentifiers.ariaCBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			}
			else
			{
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException(
						"(EldeLor) envelopedData's CipherAlgorithm is not defined, "
								+ algorithm);
			}

			EncryptedContentInfo eci = new EncryptedContentInfo(DATA,
					ai, new DEROctetString(encryptedMessage));

			// No OriginatorInfo and no unprotected attributes are written.
			EnvelopedData enveloped = new EnvelopedData(null,recInfoseti,eci,null);

			// Wrapped in a ContentInfo of type envelopedData, unlike envelopedDataCMS, which
			// returns the bare EnvelopedData.
			ContentInfo cms = new ContentInfo(ENVELOPED_DATA, enveloped);

			resultVal = cms.getDEREncoded();

		} catch (Exception e) {
			if(JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60013");
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : envelopedData's generate Error    ")));
		}
		return resultVal;
	}

	/**
	 * 인증서의 공개키에 의해 CMS 형식의 Enveloped Data 를 생성한다.
	 *
	 * @param input 데이터
	 * @param recipient 인증서정보
	 * @param algorithm "DES","SEED","DESEDE","ARIA".
	 * @return DER 인코딩된 Enveloped Data
	 * @throws PKCS7Exception
	 */
	public static byte[] envelopedDataCMS(byte[] input, Certificate[] recipient, String algorithm) throws PKCS7Exception {

		if (input == null) {
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) envelopedData's input value is null");
		}

		if (recipient == null) {
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) envelopedData's Certificate value is null");
		}

		if (algorithm == null) {
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) envelopedData's CipherAlgorithm value is null");
		}

		try {
			// Same key and IV sizes as envelopedData, but every branch sets both values.
			int keylength, ivlength;
			if(algorithm.equals("DES")) {
				keylength = 8;
				ivlength = 8;
			} else if(algorithm.equals("SEED")) {
				keylength = 16;
				ivlength = 16;
			} else if(algorithm.equals("DESEDE")) {
				keylength = 24;
				ivlength = 8;
			} else if(algorithm.equals("ARIA")) {
				keylength = 16;
				ivlength = 16;
			} else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor) envelopedData's CipherAlgorithm is not defined, "+ algorithm);
			}

			SecureRandom random;

			byte[] sessionKey = new byte[keylength]; // Session키와 IV를 random하게
			byte[] IV = new byte[ivlength]; // 생성한다.

			random = new SecureRandom();
			random.nextBytes(sessionKey);
			random.nextBytes(IV);

			// Publishes the session key and IV as Base64 in the static Key and Iv fields before
			// the recipients are processed, so they remain set even if a later step fails.
			Key = Base64.encode2(sessionKey);
			Iv = Base64.encode2(IV);

			int totalUsers = recipient.length;

			// total recipient info
			RecipientInfo[] recInfos = new RecipientInfo[totalUsers];

			X509CertificateObject certificate;
			X509CertificateObject[] certificates = new X509CertificateObject[recipient.length];

			for(int i = 0; i < recipient.length; i++)
			{
				certificates[i] = (X509CertificateObject) recipient[i];
			}

			ASN1EncodableVector	recInfoVector = new ASN1EncodableVector();

			for (int i = 0; i < totalUsers; i++)
			{
				certificate = certificates[i];

				IssuerAndSerialNumber issuerAndSerialNo = new IssuerAndSerialNumber(certificate.getIssuerDnName(), certificate.getSerialNumber());

				// RecipientIdentifier
				RecipientIdentifier recipientIdentifier = new RecipientIdentifier(issuerAndSerialNo);

				// Encryption Algorithm
				AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSAES_OAEP,new DERSequence());
				// Key transport here is RSA-OAEP, recorded as id_RSAES_OAEP with an empty SEQUENCE
				// of parameters; decyptContent reads that OID and selects RSA/OAEP.
				Cipher cipher = Cipher.getInstance("RSA/OAEP", "Eldelor");
				cipher.init(Cipher.ENCRYPT_MODE, certificate);
				byte[] EncryptedKey = cipher.doFinal(sessionKey);
				ASN1OctetString encryptedKey = new DEROctetString(EncryptedKey);
				KeyTransRecipientInfo info = new KeyTransRecipientInfo(recipientIdentifier, keyEncryptionAlgorithm, encryptedKey);

				// RecipientInfo
				recInfos[i] = new RecipientInfo(info);

				recInfoVector.add(recInfos[i]);
			}

			// EncryptedContentInfo

			BERSet recInfoseti = new BERSet(recInfoVector);

			SecretKeySpec cryptKey = new SecretKeySpec(sessionKey, algorithm);
			Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", "Eldelor");
			cipher.init(Cipher.ENCRYPT_MODE, cryptKey, new IvParameterSpec(IV));
			byte[] encryptedMessage = cipher.doFinal(input);
			AlgorithmIdentifier ai = null;

			if(algorithm.equals("DES")) {
				ASN1ObjectIdentifier tmpOID = OIWObjectIdentifiers.desCBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			}
			else if(algorithm.equals("SEED")) {
				ASN1ObjectIdentifier tmpOID = KISAObjectIdentifiers.seedCBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			} else if(algorithm.equals("DESEDE")) {
				ASN1ObjectIdentifier tmpOID = PKCSObjectIdentifiers.des_EDE3_CBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			} else if(algorithm.equals("ARIA")) {
				ASN1ObjectIdentifier tmpOID = KISAObjectIdentifiers.ariaCBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			}
			else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor) envelopedData's CipherAlgorithm is not defined, "+ algorithm);
			}

			EncryptedContentInfo eci = new EncryptedContentInfo(DATA, ai, new DEROctetString(encryptedMessage));

			EnvelopedData enveloped = new EnvelopedData(null, recInfoseti, eci, null);

			// Returns the EnvelopedData encoding without a ContentInfo wrapper; verifyPKCS7CMS
			// expects exactly this shape.
			return enveloped.getDEREncoded();
		}
		catch (Exception e) {
			if(JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60013");
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : envelopedData's generate Error    ")));
		}
	}

	/*
	* 키파일로부터 인증서를 읽어온다.
	*/
	private static X509CertificateObject getCertFromDir(
			String baseDir, String subjectDN, boolean isSign) throws CertException {
		// Loads the km or sign certificate from baseDir/subjectDN/file, with the file name taken
		// from the static kmCert or signCert field; subjectDN is used as a directory name just as
		// given.
		FileInputStream fis = null;
		X509CertificateObject result;
		String keyDownDir; 

		try {
			if (isSign) {
				keyDownDir = signCert;
			} else {
				keyDownDir = kmCert;
			}

			// The separator here is always '/', whereas getCetificatePath builds paths with
			// File.separator.
			fis = new FileInputStream(baseDir + "/" + subjectDN + "/"
					+ keyDownDir);

			CertificateFactory cf = CertificateFactory.getInstance("X.509",
					"Eldelor");

			// The cast assumes the X.509 factory returns its X509CertificateObject type.
			result = (X509CertificateObject) cf.generateCertificate(fis);

			// The stream is closed here and again by closeQuietly in finally; closing a
			// FileInputStream that is already closed has no effect.
			fis.close();


		} catch (FileNotFoundException e) {
			// Each failure kind records its own code: missing file, bad certificate encoding, or
			// any other error.
			KCaseLogging.print(e);
			JCEUtil.setErrorcode("20003");
			throw new CertException(
					"(EldeLor) PKCS7 : getCertFromDir's Certificate file not found    "
							+ e.toString());
		} catch (CertificateException e) {
			JCEUtil.setErrorcode("50002");
			throw new CertException(
					"(EldeLor) PKCS7 : getCertFromDir's Certificate format error    "
							+ e.toString());
		} catch (Exception e) {
			if(JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("40010");
			throw new CertException(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : getCertFromDir's certificate generate error    ")));
		} finally {
			closeQuietly(fis);
		}

		return result;
	}

	/**
	 * Null-tolerant close for finally blocks; an IOException from close is dropped so it cannot
	 * replace an exception already on its way out.
	 */
	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// 닫기 실패는 무시한다.
			}
		}
	}

	@SneakyThrows
	public static Certificate[] getCertsForPKCS7(InputStream bais) {
		Certificate[] result = null;
		try {
			if (bais == null) {
				JCEUtil.setErrorcode("20007");
				throw new PKCS7Exception(
						"(EldeLor) getCertsForPKCS7's input value is null");
			}

			ASN1InputStream ais = new ASN1InputStream(bais);

			// Only the first ASN.1 object in the stream is read; bytes after it are not looked at.
			DERObject temp = ais.readObject();

			ContentInfo cmsholder = ContentInfo.getInstance(temp);

			ASN1ObjectIdentifier oid = cmsholder.getContentType();

			DEREncodable cont = cmsholder.getContent();

			X509CertificateStructure[] tmp = null;

			if(oid.equals(SIGNED_DATA))			// signed data type
			{
				SignedData sd = SignedData.getInstance(cont);

				ASN1Set sets = sd.getCertificates();

				Enumeration e = sets.getObjects();

				// The array is sized from the set and then filled in set order.
				tmp = new X509CertificateStructure[sets.size()];

				int count = 0;

				while(e.hasMoreElements())
				{
					DEREncodable der = (DEREncodable) e.nextElement();

					tmp[count] = X509CertificateStructure.getInstance(der);
					count++;
				}
			}
			else if(oid.equals(SIGNEDANDENVELOPED_DATA))		//signed and enveloped type
			{
				SignedAndEnveloped se = SignedAndEnveloped.getInstance(cont);

				DEREncodable der = se.getCertificate();

				X509CertificateStructure cert = X509CertificateStructure.getInstance(der);

				tmp = new X509CertificateStructure[1];
				tmp[0] = cert;
			}

			result = new Certificate[tmp.length];

			// Each structure is re-encoded and parsed by the X.509 CertificateFactory so callers
			// receive provider Certificate objects, in the same order as the source.
			CertificateFactory certFac = CertificateFactory.getInstance("X.509", "Eldelor");

			for(int i = 0; i<tmp.length;i++)
			{
				byte[] certificate = tmp[i].getEncoded();
				ByteArrayInputStream bais2 = new ByteArrayInputStream(certificate);
				result[i] = certFac.generateCertificate(bais2);
			}

		} catch (Exception e) {
			KCaseLogging.print(e);
			if(JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60012");
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : getCertsForPKCS7's certificate get error    ")));
		}

		return result;
	}

	/**
	 * Accepts either a directory or a path to a file inside it and returns the directory, after
	 * checking that the signCert and signPri files exist there.
	 */
	private static String getCetificatePath(String baseDir) throws FileNotFoundException
	{
		String dir = null;
		String fileDir = null;
		if ( baseDir == null ) {
			throw new FileNotFoundException("CertPath is null");
		}

		// A dot anywhere makes the string count as a file path, which is cut after the last
		// File.separator. With '/' as separator, "/keys/signCert.der" gives "/keys/", and
		// "/opt/v1.2/keys" also gives "/opt/v1.2/". With no separator idx is -1, dir becomes empty
		// and the directory check fails.
		if ( baseDir.lastIndexOf(".") > -1 ) {
			int idx = baseDir.lastIndexOf(File.separator);
			dir = baseDir.substring(0, (idx+1));
		} else {
			dir = baseDir;
		}

		// A missing directory or either missing file raises FileNotFoundException, which
		// signedData turns into PKCS7Exception.
		if ( !new File(dir).isDirectory() ) {
			throw new FileNotFoundException(dir + " path Check");
		}

		// 인증서 및 개인키
		fileDir =  dir + File.separator + signCert;

		if ( !new File(fileDir).isFile() ) {
			throw new FileNotFoundException(StringBuilderHelper.concat(
					new StringBuilder(dir).append(File.separator), signCert, " is not Found !!"));
		}

		fileDir = dir + File.separator + signPri;

		if ( !new File(fileDir).isFile() ) {
			throw new FileNotFoundException(StringBuilderHelper.concat(
					new StringBuilder(dir).append(File.separator), signPri, " is not Found !!"));
		}

		return dir;
	}

	/*
	 * 키파일로부터 개인키를 읽어온다.
	 */
	private static PrivateKey getPrivateKeyFromDir(String baseDir,
			String subjectDN, char[] KeyPassword, boolean isSign) throws PrivateKeyException {
		// Reads baseDir/subjectDN/file with the name from signPri or kmPri, decrypts it with the
		// password through PKCS5.PKCS5Decode into a buffer, passes the result through
		// PKCS5.privateKeyInfoEncodeValue to get PKCS#8 bytes, and builds the key with a
		// KeyFactory fixed to RSA.
		FileInputStream fis = null;
		PrivateKey result;
		String keyDownDir;

		try {
			if (isSign) {
				keyDownDir = signPri;
			} else {
				keyDownDir = kmPri;
			}

			fis = new FileInputStream(baseDir + "/" + subjectDN + "/"
					+ keyDownDir);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			PKCS5.PKCS5Decode(fis, KeyPassword, baos);

			byte[] PKCS8 = PKCS5.privateKeyInfoEncodeValue(baos.toByteArray());

			KeyFactory KeyF = KeyFactory.getInstance("RSA",
					"Eldelor");

			PKCS8EncodedKeySpec PKCSKEY = new PKCS8EncodedKeySpec(PKCS8);

			result = KeyF.generatePrivate(PKCSKEY);

			baos.close();

		} catch (FileNotFoundException e) {
			// FileNotFoundException must be caught before IOException because it is a subclass;
			// missing file, decryption failure and other errors each record their own code.
			JCEUtil.setErrorcode("20003");
			throw new PrivateKeyException(
					"(EldeLor) PKCS7 : getPrivateKeyFromDir's private key not found    "
							+ e.toString());

		} catch (IOException e) {
			JCEUtil.setErrorcode("30024");
			throw new PrivateKeyException(
					"(EldeLor) PKCS7 : getPrivateKeyFromDir's private key decrypt error    "
							+ e.toString());

		} catch (Exception e) {
			if(JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("30024");
			throw new PrivateKeyException(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : getPrivateKeyFromDir's private key generate error    ")));
		} finally {
			closeQuietly(fis);
		}

		return result;
	}

	/*
	 * 다이제스트/서명 알고리즘 식별자로 서명 검증에 사용할 Signature 구현체를 판단한다.
	 */
	private static Signature getSignClassForSignedData(
			AlgorithmIdentifier digestAL, AlgorithmIdentifier sigAlg)
			throws NoSuchAlgorithmException, NoSuchProviderException, OIDNotFoundException {
		// Tests run top to bottom and the first hit wins: a full signature OID such as
		// sha256WithRSAEncryption decides alone, while a bare rsaEncryption or kcdsa1 OID needs
		// the digest OID. For example id_sha256 with rsaEncryption gives SHA256WITHRSA, and
		// id_sha256 with kcdsa1 gives SHA256WITHKCDSA. No match records code 60004 and throws
		// OIDNotFoundException.
		ASN1ObjectIdentifier digestAlg = digestAL.getAlgorithm();
		Signature result;

		if (sigAlg.getAlgorithm().equals(PKCSObjectIdentifiers.md5WithRSAEncryption)) {
			result = Signature.getInstance("MD5WITHRSA", "Eldelor");
		} else if (digestAlg.equals(PKCSObjectIdentifiers.md5)&& sigAlg.getAlgorithm() .equals(PKCSObjectIdentifiers.rsaEncryption)) {
			result = Signature.getInstance("MD5WITHRSA", "Eldelor");
		} else if (sigAlg.getAlgorithm().equals(PKCSObjectIdentifiers.sha1WithRSAEncryption)) {
			result = Signature.getInstance("SHA1WITHRSA", "Eldelor");
		} else if (digestAlg.equals(OIWObjectIdentifiers.idSHA1)&& sigAlg.getAlgorithm() .equals(PKCSObjectIdentifiers.rsaEncryption)) {
			result = Signature.getInstance("SHA1WITHRSA", "Eldelor");
		} else if (sigAlg.getAlgorithm().equals(PKCSObjectIdentifiers.sha256WithRSAEncryption)) {
			result = Signature.getInstance("SHA256WITHRSA", "Eldelor");
		} else if (digestAlg.equals(NISTObjectIdentifiers.id_sha256)&& sigAlg.getAlgorithm() .equals(PKCSObjectIdentifiers.rsaEncryption)) {
			result = Signature.getInstance("SHA256WITHRSA", "Eldelor");
		} else if (sigAlg.getAlgorithm().equals(KISAObjectIdentifiers.kcdsaWithHAS160)) {
			result = Signature.getInstance("KCDSA", "Eldelor");
		} else if (digestAlg.equals(OIWObjectIdentifiers.idSHA1)
				&& sigAlg.getAlgorithm().equals(KISAObjectIdentifiers.kcdsa1)) {
			result = Signature.getInstance("KCDSA", "Eldelor");
		} else if (digestAlg.equals(NISTObjectIdentifiers.id_sha256)&& sigAlg.getAlgorithm() .equals(KISAObjectIdentifiers.kcdsa1)) {
			result = Signature.getInstance("SHA256WITHKCDSA", "Eldelor");
		} else if (sigAlg.getAlgorithm().equals(KISAObjectIdentifiers.kcdsa256)) {
			result = Signature.getInstance("SHA256WITHKCDSA", "Eldelor");
		} else if (sigAlg.getAlgorithm().equals(KISAObjectIdentifiers.kcdsaWithSHA256)) {
			result = Signature.getInstance("SHA256WITHKCDSA", "Eldelor");
		} else {
			JCEUtil.setErrorcode("60004");
			throw new OIDNotFoundException("(EldeLor) (EldeLor) getSignedData's, DigestAlgorithm : "+ digestAlg.toString()
					+ ", SigAlgorithm : " + sigAlg.getAlgorithm());
		}

		return result;
	}

	/*
	 * 원문을 추출한다.
	 */
	public static byte[] getSignedMessageForPKCS7(InputStream bais) throws PKCS7Exception {
		// Returns the encapsulated content of a SignedData without checking any signature; any
		// other content type ends in PKCS7Exception.
		byte[] result;
		try {
			ASN1InputStream ais = new ASN1InputStream(bais);

			DERObject temp = ais.readObject();

			ContentInfo cmsholder = ContentInfo.getInstance(temp);

			ASN1ObjectIdentifier oid = cmsholder.getContentType();

			DEREncodable cont = cmsholder.getContent();

			if(oid.equals(SIGNED_DATA))			// signed data type
			{
				SignedData sd = SignedData.getInstance(cont);

				ASN1OctetString derStr =
					ASN1OctetString.getInstance(sd.getEncapContentInfo().getContent());

				result = derStr.getOctets();
			} else {
				throw new PKCS7Exception
					("(EldeLor) getSignedMessageForPKCS7's  error: Unsupported cms type : "
							+ oid);
			}

		} catch (Exception e) {
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) getSignedMessageForPKCS7's get error    ")));
		}

		return result;
	}

	/*
	 * 서명 값(Signature)을 추출한다.
	 */
	public static byte[] getSignedSignatureForPKCS7(InputStream bais) throws PKCS7Exception {
		// Returns the raw signature octets of the first SignerInfo only; later signers are not
		// read, and an empty signer set throws.
		byte[] result;

		try {
			ASN1InputStream ais = new ASN1InputStream(bais);

			DERObject temp = ais.readObject();

			ContentInfo cmsholder = ContentInfo.getInstance(temp);

			ASN1ObjectIdentifier oid = cmsholder.getContentType();

			DEREncodable cont = cmsholder.getContent();

			if(oid.equals(SIGNED_DATA)) {	// signed data type
				SignedData sd = SignedData.getInstance(cont);

				Enumeration signerInfos = sd.getSignerInfos().getObjects();

				if(signerInfos != null && signerInfos.hasMoreElements()) {

					SignerInfo signerInfo = SignerInfo.getInstance((DEREncodable) signerInfos
							.nextElement());

					result = signerInfo.getEncryptedDigest().getOctets();
				}
				else {
					throw new PKCS7Exception("(EldeLor) getSignedSignatureForPKCS7's  error: signedValues is null");
				}

			}
			else {
				throw new PKCS7Exception("(EldeLor) getSignedSignatureForPKCS7's  error: Unsupported cms type : "+  oid);
			}
		} catch (Exception e) {
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) getSignedSignatureForPKCS7's get Error    ")));
		}

		return result;
	}

	/**
	 * Expects the content to be an OCTET STRING, as data() writes it, and returns its bytes; null
	 * content records code 20007.
	 */
	private static byte[] processData(DEREncodable cont) throws PKCS7Exception {
		byte[] result;

		try {

			if (cont == null) {
				JCEUtil.setErrorcode("20007");
				throw new PKCS7Exception(
						"(EldeLor) getData' input value is null");
			}

			DERObject der = cont.getDERObject();

			ASN1OctetString seq = ASN1OctetString.getInstance(der);

			result = seq.getOctets();

		} catch (Exception e) {
			KCaseLogging.print(e);
			if(JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60012");
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : Data get error    ")));
		}

		return result;
	}

	/**
	 * Decrypts an EncryptedData with a password: salt and iteration count come from the
	 * PBEParameter in the algorithm parameters, and the OID picks the PBE scheme, mirroring the
	 * table in encryptedData.
	 */
	private static byte[] processEncryptedData(DEREncodable cont, char[] password) throws PKCS7Exception {
		byte[] result;
		SecretKeyFactory factory;
		Cipher cipher;
		String algorithm = "PBEWithSHAAnd3-KeyTripleDES-CBC";

		try {

			if (cont == null) {
				JCEUtil.setErrorcode("20007");
				throw new PKCS7Exception(
						"(EldeLor) getEncryptedData's input value is null");
			}
			if (password == null) {
				JCEUtil.setErrorcode("20007");
				throw new PKCS7Exception(
						"(EldeLor) getEncryptedData's password value is null");
			}

			DERObject der = cont.getDERObject();

			// The content is re-encoded and parsed again as a SEQUENCE before
			// EncryptedData.getInstance reads it.
			ASN1Sequence seq = ASN1Sequence.getInstance(der.getEncoded());

			EncryptedData encData = EncryptedData.getInstance(seq);

			EncryptedContentInfo eVal = encData.getEncryptedContentInfo();

			AlgorithmIdentifier algID = eVal.getContentEncryptionAlgorithm();

			PBEKeySpec keySpec = new PBEKeySpec(password);

			PBEParameter param = PBEParameter.getInstance(algID.getParameters());
			PBEParameterSpec pbeSpec = new PBEParameterSpec(param.getSalt(),param.getIterationCount().intValue());
			ASN1ObjectIdentifier oid = algID.getAlgorithm();

			// OID back to PBE name: DEFAULT_ALGORITHM_OID gives the DES scheme, SEED1 the SEED
			// scheme, DESEDE the three-key triple-DES scheme; anything else records code 60004 and
			// throws.
			if(oid.equals(DEFAULT_ALGORITHM_OID)) {
				algorithm = "PBEWithSHA1AndDES";
				factory = SecretKeyFactory.getInstance(algorithm, "Eldelor");
				cipher = Cipher.getInstance(algorithm,"Eldelor");
			} else if(oid.equals(SEED1)) {
				algorithm = "PBEWITHSHA1ANDSEED";
				factory = SecretKeyFactory.getInstance("PBEWithSHA1AndSEED", "Eldelor");
				cipher = Cipher.getInstance(algorithm, "Eldelor");
			} else if(oid.equals(DESEDE)) {
				algorithm = "PBEWithSHAAnd3-KeyTripleDES-CBC";
				factory = SecretKeyFactory.getInstance(algorithm, "Eldelor");
				cipher = Cipher.getInstance(algorithm,"Eldelor");
			} else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException(
						"(EldeLor) getEncryptedData's cipher algoirthm is not exist " + oid);
			}
			// A wrong password normally fails here as a padding error in doFinal, which is wrapped
			// into PKCS7Exception.
			cipher.init(Cipher.DECRYPT_MODE,factory.generateSecret(keySpec),pbeSpec);
			result = cipher.doFinal(eVal.getEncryptedContent().getOctets());

		} catch (Exception e) {
			KCaseLogging.print(e);
			if(JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60012");
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : getEncryptedData's encrypted data Get Error    ")));
		}

		return result;
	}

	/**
	 * Path-based variant: loads the km private key and km certificate from baseDir/subjectDN
	 * (isSign false) and hands them to decyptContent, so setEnvForPKCS7 must have set baseDir
	 * first. Failures are rethrown with only the cause's message.
	 */
	private static byte[] processEnvelopedData(DEREncodable cont, String subjectDN, char[] password) throws PKCS7Exception {
		byte[] result;

		PrivateKey pvk;
		Certificate pbk;

		if(subjectDN == null)
			throw StringBuilderHelper
					.errorWithCode("20007", "(EldeLor) getEnvelopedData's subjectDN value is null");

		if(password == null)
			throw StringBuilderHelper
				.errorWithCode("20007", "(EldeLor) getEnvelopedData's password value is null");

		try {
			// The private key is read before the certificate, so a wrong password is reported even
			// when the certificate file is also missing.
			pvk = getPrivateKeyFromDir(baseDir, subjectDN, password, false);
			pbk = getCertFromDir(baseDir, subjectDN, false);

			result = decyptContent(cont, pbk, pvk);
		} catch (Exception e) {
			throw new PKCS7Exception("getEnvelopedData() : "+ e.getMessage());
		}

		return result;
	}

	/**
	 * Key-based variant used by verifyPKCS7 and verifyPKCS7CMS; it checks only for nulls and
	 * delegates to decyptContent.
	 */
	private static byte[] processEnvelopedData(DEREncodable cont, Certificate pbk, PrivateKey pvk) throws PKCS7Exception {
		byte[] result;

		if(cont == null)
			throw StringBuilderHelper
					.errorWithCode("20007", "(EldeLor) getEnvelopedData's input is null");

		if(pbk == null)
			throw StringBuilderHelper
					.errorWithCode("20007", "(EldeLor) getEnvelopedData's Certificate is null");

		if(pvk == null)
			throw StringBuilderHelper
					.errorWithCode("20007", "(EldeLor) getEnvelopedData's private key is null");

		result = decyptContent(cont, pbk, pvk);

		return result;
	}

	/**
	 * Works in two phases: first decrypts the content much as decyptContent does, then decrypts
	 * the first signer's signature with the same session key and IV and verifies it over the
	 * recovered plaintext with the embedded certificate. The plaintext is returned only if that
	 * signature verifies.
	 */
	private static byte[] processSignedAndEnvelopedData(DEREncodable cont, Certificate pbk, PrivateKey pvk) throws PKCS7Exception {
		byte[] result = null;

		SignerInfo signerInfo = null;
		DEREncodable encodable = null;

		if ( cont == null) {
			throw StringBuilderHelper
					.errorWithCode("20007", "(EldeLor) getSignedAndEnvelopedData' input is null");
		}

		if ( pbk == null ) {
			throw StringBuilderHelper.errorWithCode("20007", "(EldeLor) getSignedAndEnvelopedData' certificate is null");
		}

		if ( pvk == null ) {
			throw StringBuilderHelper.errorWithCode("20007", "(EldeLor) getSignedAndEnvelopedData' privatekey is null");
		}

		SignedAndEnveloped SnE = SignedAndEnveloped.getInstance(cont);

		Cipher cipher;
		SecretKeySpec algorithm;
		byte[] ivData;

		try {
			boolean isRecipient = false;
			byte[] encryptedkey = null;

			Enumeration recapients = SnE.getRecipientInfos().getObjects();

			RecipientInfo recInfo = null;

			KeyTransRecipientInfo transInfo = null;

			// Same recipient search as decyptContent: tagged choices are skipped and the first
			// entry whose serial and issuer match pbk wins.
			while(recapients.hasMoreElements()) {
				recInfo = RecipientInfo.getInstance((ASN1Encodable) recapients.nextElement());

				if (recInfo.isTagged()) {

					continue;
				}

				transInfo = (KeyTransRecipientInfo) recInfo.getInfo();

				IssuerAndSerialNumber identifier = ((IssuerAndSerialNumber) transInfo.getRecipientIdentifier().getId());

				RDN[] name = identifier.getName().getRDNs();

				X509CertificateObject thiscert = ((X509CertificateObject) pbk);

				// 일련번호와 발급자 DN이 모두 일치해야 수신자로 본다.
				if(thiscert.getSerialNumber().equals(identifier.getSerialNumber().getValue())
						&& thiscert.getIssuerDN().getName().equalsIgnoreCase(DN.getAltDN(name)))
				{
					isRecipient = true;

					break;
			    }
			}

			if(recInfo.isTagged())
				throw new PKCS7Exception("(EldeLor) getEnvelopedData() : unsupported receipientInfo choice tag");

			if(isRecipient == false)
				throw new PKCS7Exception("(EldeLor) getEnvelopedData() : Invalid Recepient");

			ASN1OctetString octetString = transInfo.getEncryptedKey();

			encryptedkey = octetString.getOctets();

			if(encryptedkey == null) {
				JCEUtil.setErrorcode("30034");
				throw new PKCS7Exception(
						"(EldeLor) getEnvelopedData's encryptedkey is null");
			}

			byte[] sessionKey;

			try {
				// Session key unwrapping here always uses plain RSA, whatever key-transport OID
				// the entry carries.
				Cipher rsaCipher = Cipher.getInstance("RSA", "Eldelor");

				rsaCipher.init(Cipher.DECRYPT_MODE, pvk);

				sessionKey = rsaCipher.doFinal(encryptedkey);

			} catch (Exception e) {
				throw new PKCS7Exception(
						"(EldeLor) getEnvelopedData's Sessionkey decrypt " + e.getMessage());
			}

			EncryptedContentInfo encryptedContentInfo = SnE.getEncryptedContentInfo();

			AlgorithmIdentifier encryptedAlgorithm = encryptedContentInfo.getContentEncryptionAlgorithm();

			ASN1ObjectIdentifier cipherOID = encryptedAlgorithm.getAlgorithm();

			if(cipherOID.equals(OIWObjectIdentifiers.desCBC)) {

				String provider = "DES";

				cipher = Cipher.getInstance(provider + "/CBC/PKCS5Padding", "Eldelor");

				algorithm = new SecretKeySpec(sessionKey, provider);
			}
			else if(cipherOID.equals(KISAObjectIdentifiers.seedCBC)) {

				String provider = "SEED";

				cipher = Cipher.getInstance(provider + "/CBC/PKCS5Padding", "Eldelor");

				algorithm = new SecretKeySpec(sessionKey, provider);
			}
			else if(cipherOID.equals(PKCSObjectIdentifiers.des_EDE3_CBC)) {

				String provider = "DESEDE";

				cipher = Cipher.getInstance(provider + "/CBC/PKCS5Padding", "Eldelor");

				algorithm = new SecretKeySpec(sessionKey, provider);
			}
			else if(cipherOID.equals(KISAObjectIdentifiers.ariaCBC)) {

				String provider = "ARIA";

				cipher = Cipher.getInstance(provider + "/CBC/PKCS5Padding", "Eldelor");

				algorithm = new SecretKeySpec(sessionKey, provider);
			}

			else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException(
						"(EldeLor)getEnvelopedData's CipherAlgorithm is not exist"
								+ cipherOID.toString());
			}

			// There is no fallback here: the IV must be an OCTET STRING in the algorithm
			// parameters, as the signedAndEnvelopedData builders write it.
			ivData = ASN1OctetString.getInstance(encryptedAlgorithm.getParameters()).getOctets();

			byte[] encryptedcont = encryptedContentInfo.getEncryptedContent().getOctets();

			cipher.init(Cipher.DECRYPT_MODE, algorithm,
					new IvParameterSpec(ivData));

			result = cipher.doFinal(encryptedcont);

		} catch (Exception e) {
			KCaseLogging.print(e);
			throw new PKCS7Exception(
					"(EldeLor) SignedEnvelopedData's Decrypt encryptedcont "
							+ e.getMessage());
		}

		// This phase runs only after the content has been decrypted and reuses cipher, algorithm
		// and ivData from the first phase.
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509","Eldelor");

			// The verifying certificate is the one in the structure's certificate field.
			encodable = SnE.getCertificate();

			byte[] encodedcertbytes = X509CertificateStructure.getInstance(encodable).getEncoded();

			X509CertificateObject cert = (X509CertificateObject) cf.generateCertificate(new ByteArrayInputStream(encodedcertbytes));

			if(cert == null) {
				JCEUtil.setErrorcode("60027");
				throw new CertException(
						"(EldeLor) getSignedAndEnvelopedData : The SignedData doesn't have the field for signer's certificate.");
			}

			// Only the first SignerInfo is read.
			Enumeration signerInfos = SnE.getSignerInfos().getObjects();

			byte[] sigValue = null;

			if(signerInfos != null && signerInfos.hasMoreElements()) {

				encodable = (DEREncodable) signerInfos.nextElement();

				// Dumps the whole SignerInfo structure to the log.
				KCaseLogging.println("DEREncodable : \n"+ASN1Dump.dumpAsString(encodable));

				signerInfo = SignerInfo.getInstance(encodable);

				byte[] signvalue = signerInfo.getEncryptedDigest().getOctets();

				// 서명값은 본문과 같은 세션키와 IV로 암호화되어 있다.
				cipher.init(Cipher.DECRYPT_MODE, algorithm, new IvParameterSpec(ivData));

				sigValue = cipher.doFinal(signvalue);
			}
			else {
				sigValue = null;
			}

			// The Signature is chosen from the SignerInfo's digest and signature OIDs via
			// getSignClassForSignedData and fed the decrypted content; no signed attributes are
			// involved.
			Signature sign = getSignClassForSignedData(
					signerInfo.getDigestAlgorithm(), signerInfo
							.getDigestEncryptionAlgorithm());

			sign.initVerify(cert);
			sign.update(result);

			// A mismatch records code 80014; the catch below rewraps every failure of this phase
			// with only its message.
			if (!sign.verify(sigValue)) {
				JCEUtil.setErrorcode("80014");
				throw new PKCS7Exception(
						"(EldeLor) getSignedData's signvalue is different, DigestAlgorithm : "
								+ signerInfo.getDigestAlgorithm().getAlgorithm()
								+ ", SignAlgorithm : "
								+ signerInfo.getDigestEncryptionAlgorithm()
										.getAlgorithm());
			}
		} catch (Exception e) {
			KCaseLogging.print(e);
			throw new PKCS7Exception(e.getMessage());
		}

		return result;
	}

	/**
	 * Compares the messageDigest signed attribute with a fresh hash of content. Only MD5, SHA-1
	 * and SHA-256 are recomputed; any other digest OID returns true and leaves the check to
	 * signature verification. For SHA-256 the 32-byte hash is compared with MessageDigest.isEqual.
	 * Attributes are scanned in order and the first messageDigest one decides; none at all gives
	 * false.
	 */
	private static boolean matchesMessageDigest(ASN1Set signedAttrs, AlgorithmIdentifier digestAlg, byte[] content)
			throws NoSuchAlgorithmException {
		ASN1ObjectIdentifier oid = digestAlg.getAlgorithm();
		String name;
		if (oid.equals(PKCSObjectIdentifiers.md5)) {
			name = "MD5";
		} else if (oid.equals(OIWObjectIdentifiers.idSHA1)) {
			name = "SHA-1";
		} else if (oid.equals(NISTObjectIdentifiers.id_sha256)) {
			name = "SHA-256";
		} else {
			// 그 밖의 다이제스트는 서명 검증에 맡긴다.
			return true;
		}
		byte[] digest = MessageDigest.getInstance(name).digest(content);
		Enumeration attrs = signedAttrs.getObjects();
		while (attrs.hasMoreElements()) {
			ASN1Sequence attr = ASN1Sequence.getInstance(attrs.nextElement());
			// Each attribute is a SEQUENCE of a type OID and a SET of values; only the first value
			// is compared.
			if (PKCSObjectIdentifiers.pkcs_9_at_messageDigest.equals(attr.getObjectAt(0))) {
				ASN1Set values = ASN1Set.getInstance(attr.getObjectAt(1));
				return MessageDigest.isEqual(digest,
						ASN1OctetString.getInstance(values.getObjectAt(0)).getOctets());
			}
		}
		return false;
	}

	@SneakyThrows
	private static byte[] processSignedData(DEREncodable cont) {
		byte[] result;

		try {

			SignedData signedData = SignedData.getInstance(ASN1Sequence
					.getInstance(cont));

			Enumeration signerInfos = signedData.getSignerInfos().getObjects();

			byte[] originalValue = null;
			AlgorithmIdentifier signature = null;
			AlgorithmIdentifier digestAlg = null;
			byte[] signatureValue = null;
			ASN1Encodable signedAttrs = null;

			// Only the first signer is read; with none, these values stay null and the
			// signatureValue check below throws.
			if(signerInfos != null && signerInfos.hasMoreElements()) {
				SignerInfo signerInfo = SignerInfo.getInstance((DEREncodable) signerInfos.nextElement());

				signature = signerInfo.getDigestEncryptionAlgorithm();
				signatureValue = signerInfo.getEncryptedDigest().getOctets();
				signedAttrs= signerInfo.getAuthenticatedAttributes();
				digestAlg = signerInfo.getDigestAlgorithm();
			}

			// Only the first certificate is used, and only when it is a plain SEQUENCE; otherwise
			// tempCert stays null and the usercert error follows.
			Enumeration cert = signedData.getCertificates().getObjects();

			Certificate tempCert = null;

			if(cert != null && cert.hasMoreElements()) {
				DEREncodable der = (DEREncodable) cert.nextElement();

				DERObject derTemp = der.getDERObject();

				if(derTemp instanceof ASN1Sequence) {
					byte[] certificatebytes = X509CertificateStructure.getInstance(derTemp).getEncoded();

					CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");

					tempCert = cf.generateCertificate(new ByteArrayInputStream(certificatebytes));
				}
			}


			if(tempCert == null) {
				JCEUtil.setErrorcode("60027");
				throw new CertException("(EldeLor) getSignedData's usercert is null");
			}

			boolean hasSignedAttr = false;

			if(signedAttrs != null) {
				hasSignedAttr = true;
				try{
					// getDEREncoded on the parsed ASN1Set encodes it with the universal SET tag
					// rather than the implicit [0] tag it has inside SignerInfo, and this SET form
					// is what the signature is checked against.
					originalValue = (byte[]) signedAttrs.getDEREncoded();
				}catch(Exception e) {
					// 인코딩에 실패하면 아래의 null 검사에서 처리된다.
				}
				
			}
			else {

				if(hasSignedAttr == false && signedData.getEncapContentInfo() != null) {
					DEREncodable der = signedData.getEncapContentInfo().getContent();

					ASN1OctetString encap = ASN1OctetString.getInstance(der);

					originalValue = encap.getOctets();
				}

			}

			if(originalValue == null) {
				JCEUtil.setErrorcode("60026");
				throw new PKCS7Exception("(EldeLor) getSignedData's originalValues is null");
			}

			if(signatureValue == null) {
				JCEUtil.setErrorcode("300015");
				throw new PKCS7Exception("(EldeLor) getSignedData's signedValues is null");
			}

			Signature sign = getSignClassForSignedData(digestAlg, signature);

			sign.initVerify(tempCert);
			sign.update(originalValue);

			// A mismatch records code 50024, which the catch keeps because a code is already set.
			if (!sign.verify(signatureValue)) {
				JCEUtil.setErrorcode("50024");
				throw new PKCS7Exception(
						"(EldeLor) getSignedData's signvalue is different, DigestAlgorithm : "
								+ digestAlg.toString() + ", SignAlgorithm : "
								+ sign.getAlgorithm());
			}

			// With signed attributes the signature covered only the attributes, so the content is
			// checked separately through matchesMessageDigest; without them originalValue already
			// holds the verified content.
			if ( hasSignedAttr == true && signedData.getEncapContentInfo() != null ) {
				DEREncodable der = signedData.getEncapContentInfo().getContent();

				ASN1OctetString encap = ASN1OctetString.getInstance(der);

				result = encap.getOctets();

				if (!matchesMessageDigest(ASN1Set.getInstance(signedAttrs), digestAlg, result)) {
					throw new PKCS7Exception("(EldeLor) getSignedData's message digest is different");
				}
			}
			else {
				result = originalValue;
			}

		} catch (Exception e) {
			if(JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60012");
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : getSignedData type get error :     ")));
		}

		return result;
	}

	/**
	 * Changes only baseDir; the four file names keep their current values, and the change applies
	 * to the whole process.
	 */
	public static void setEnvForPKCS7(String kmCertPath) {
		PKCS7.baseDir = kmCertPath;
	}

	/**
	 * Replaces the root directory and all four file names used by the path-based methods.
	 */
	public static void setEnvForPKCS7(String baseDir, String kmCert,
			String signCert, String kmPri, String signPri) {
		PKCS7.baseDir = baseDir;
		PKCS7.kmCert = kmCert;
		PKCS7.signCert = signCert;
		PKCS7.kmPri = kmPri;
		PKCS7.signPri = signPri;
	}

	/**
	 * 데이터를 인증서, 개인키 기반 PKCS7 형식의 SignedAndEnvelopedData를 생성한다.
	 *
	 * @param msg 대상문자
	 * @param dirPath baseDir 하위의 서명용 인증서/개인키 디렉토리 이름
	 * @param plainPasswd 개인키 암호
	 * @param recipients 수신자 인증서정보
	 * @param cipherAlgorithm "DES","SEED","DESEDE","ARIA".
	 * @param mdAlgorithm "MD5","SHA1","SHA256".
	 * @return DER 인코딩된 PKCS7 SignedAndEnvelopedData
	 * @throws PKCS7Exception
	 */
	public static byte[] signedAndEnvelopedData(byte[] msg, String dirPath,
				char[] plainPasswd, Certificate[] recipients, String cipherAlgorithm,
					String mdAlgorithm) throws PKCS7Exception {
		// Loads the signing certificate and key from baseDir/dirPath using the signCert and
		// signPri names through JCEUtil, then delegates to the key-based overload. The password is
		// turned into a String for JCEUtil.readPrivateKey, and every failure, including those from
		// the delegate, is wrapped into PKCS7Exception once more.
		Certificate certificate = null;
		PrivateKey key;

		try {
			if (dirPath == null) {
				JCEUtil.setErrorcode("20007");
				throw new PKCS7Exception(
						"(EldeLor) signedAndEnvelopedData's subjectDN value is null");
			}

			if (plainPasswd == null) {
				JCEUtil.setErrorcode("20007");
				throw new PKCS7Exception(
						"(EldeLor) signedAndEnvelopedData's password value is null");
			}

			String certPath = baseDir + "/" + dirPath + "/" + signCert;

			certificate = JCEUtil.readCertificate(certPath);

			String keyPath = baseDir + "/" + dirPath + "/" + signPri;

			key = JCEUtil.readPrivateKey( new String(plainPasswd), keyPath);

			return signedAndEnvelopedData(msg, certificate, key, recipients,
					cipherAlgorithm, mdAlgorithm);
		} catch (Exception e) {
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : signedAndEnvelopedData's Generate error    ")));
		}
	}

	/**
	 * 데이터를 인증서, 개인키 기반 PKCS7 형식의 SignedAndEnvelopedData를 생성한다.
	 *
	 * @param msg 대상문자
	 * @param signer 서명자 인증서정보
	 * @param privatekey 서명자 개인키
	 * @param recipients 수신자 인증서정보
	 * @param cipherAlgorithm "DES","SEED","DESEDE","ARIA".
	 * @param mdAlgorithm "MD5","SHA1","SHA256".
	 * @return DER 인코딩된 PKCS7 SignedAndEnvelopedData
	 * @throws PKCS7Exception
	 */
	public static byte[] signedAndEnvelopedData(byte[] msg,
			Certificate signer, PrivateKey privatekey, Certificate[] recipients, String cipherAlgorithm, String mdAlgorithm) throws OIDNotFoundException, PKCS7Exception
	{
		// One random session key and IV encrypt the content for all recipients; the plaintext is
		// signed with privatekey, and the signature bytes are encrypted with that same key and IV
		// before going into the SignerInfo, which processSignedAndEnvelopedData undoes.
		byte[] result = null;
		X509CertificateObject[] certificates = null;
		// The argument checks and the cipher-name check run before the try, so their exceptions
		// reach the caller without the generic wrapper.
		if(msg == null)
			throw StringBuilderHelper
					.errorWithCode("20007", "(EldeLor) signedAndEnvelopedData's input value is null");

		if(signer == null)
			throw StringBuilderHelper
					.errorWithCode("20007", "(EldeLor) signedAndEnvelopedData's Sender certificate is null");

		if(privatekey == null)
			throw StringBuilderHelper
					.errorWithCode("20007", "(EldeLor) signedAndEnvelopedData's Sender private key is null");

		if(recipients == null)
			throw StringBuilderHelper
					.errorWithCode("20007", "(EldeLor) signedAndEnvelopedData's Recipient certificate is null");

		if(cipherAlgorithm == null)
			throw StringBuilderHelper
					.errorWithCode("20007", "(EldeLor) signedAndEnvelopedData's Cipher Algorithm value is null");

		if(mdAlgorithm == null) {
			throw StringBuilderHelper
					.errorWithCode("20007", "(EldeLor) signedAndEnvelopedData's MD Algorithm value is null");
		}

		int keylength, ivlength;

		// Key and IV sizes per cipher, in bytes: DES 8/8, SEED 16/16, DESEDE 24/8, ARIA 16/16.
		if(cipherAlgorithm.equals("DES")) {
			keylength = 8;
			ivlength = 8;
		} else if (cipherAlgorithm.equals("SEED")) {
			keylength = 16;
			ivlength = 16;
		} else if (cipherAlgorithm.equals("DESEDE")) {
			keylength = 24;
			ivlength = 8;
		} else if (cipherAlgorithm.equals("ARIA")) {
			keylength = 16;
			ivlength = 16;
		} else {
			JCEUtil.setErrorcode("60004");
			throw new OIDNotFoundException(
					"(EldeLor) signedAndEnvelopedData : Cipher Algorithm is not defined : "
							+ cipherAlgorithm);
		}

		try {
			// session key, initial vector random 생성
			SecureRandom random;
			byte[] sessionKey = new byte[keylength];
			byte[] IV = new byte[ivlength];

			random = new SecureRandom();
			random.nextBytes(sessionKey);
			random.nextBytes(IV);

			int totalUsers = recipients.length;

			// total recipient info
			RecipientInfo[] recInfos = new RecipientInfo[totalUsers];

			X509CertificateObject certificate;

			certificates = new X509CertificateObject[recipients.length];

			for(int i = 0; i < recipients.length; i++)
			{
				certificates[i] = (X509CertificateObject) recipients[i];
			}

			ASN1EncodableVector recInfoVector = new ASN1EncodableVector();

			// Same per-recipient RSA key wrapping as envelopedData, under rsaEncryption with no
			// parameters.
			for(int i = 0; i < totalUsers; i++)
			{
				certificate = certificates[i];

				IssuerAndSerialNumber issuerAndSerialNo = new IssuerAndSerialNumber(
						certificate.getIssuerDnName(), certificate.getSerialNumber());

				// RecipientIdentifier
				RecipientIdentifier recipientIdentifier = new RecipientIdentifier(
						issuerAndSerialNo);

				// Encryption Algorithm
				AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.rsaEncryption);

				Cipher cipher = Cipher.getInstance("RSA", "Eldelor");

				cipher.init(Cipher.ENCRYPT_MODE, certificate);

				byte[] EncryptedKey = cipher.doFinal(sessionKey);

				ASN1OctetString encryptedKey = new DEROctetString(EncryptedKey);

				KeyTransRecipientInfo info = new KeyTransRecipientInfo(recipientIdentifier,
						keyEncryptionAlgorithm, encryptedKey);

				// RecipientInfo
				recInfos[i] = new RecipientInfo(info);
				recInfoVector.add(recInfos[i]);
			}

			// EncryptedContentInfo

			BERSet recInfoseti = new BERSet(recInfoVector);

			SecretKeySpec algorithm = new SecretKeySpec(sessionKey, cipherAlgorithm);
			Cipher cipher = Cipher.getInstance(cipherAlgorithm + "/CBC/PKCS5Padding", "Eldelor");
			cipher.init(Cipher.ENCRYPT_MODE, algorithm, new IvParameterSpec(IV));

			byte[] encryptedMessage = cipher.doFinal(msg);

			AlgorithmIdentifier ai = null;
			ASN1ObjectIdentifier tmpOID;
			if(cipherAlgorithm.equals("DES")) {
				tmpOID = OIWObjectIdentifiers.desCBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			} else if(cipherAlgorithm.equals("SEED")) {
				tmpOID = KISAObjectIdentifiers.seedCBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			} else if(cipherAlgorithm.equals("DESEDE")) {
				tmpOID = PKCSObjectIdentifiers.des_EDE3_CBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			} else if(cipherAlgorithm.equals("ARIA")) {
				tmpOID = KISAObjectIdentifiers.ariaCBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			} else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException(
						"(EldeLor) envelopedData's CipherAlgorithm is not defined, "+ cipherAlgorithm);
			}

			EncryptedContentInfo eci = new EncryptedContentInfo(DATA,
					ai, new DEROctetString(encryptedMessage));

			AlgorithmIdentifier digestAlg = null;

			AlgorithmIdentifier sigAlg = null;

			Signature s = null;

			String tmpSigAlgorithm = null;

			// The key's algorithm name together with mdAlgorithm picks the signature: MD5 always
			// uses MD5WITHRSA, while SHA1 and SHA256 use RSA for an "RSA" key and KCDSA for a
			// "KCDSA" key. For example SHA256 with a KCDSA key writes the kcdsa1 OID and signs
			// with SHA256WithKCDSA, which getSignClassForSignedData maps back to SHA256WITHKCDSA.
			String keyAlgorithm = privatekey.getAlgorithm();

			if(mdAlgorithm.equals("MD5")) {
				digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5);
				sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5WithRSAEncryption);
				tmpSigAlgorithm = "MD5WITHRSA";
				s = Signature.getInstance(tmpSigAlgorithm, "Eldelor");
			} else if(mdAlgorithm.equals("SHA1")) {
				digestAlg = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
				if(keyAlgorithm.equals("RSA")) {
					sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
					tmpSigAlgorithm = "SHA1WITHRSA";
					s = Signature.getInstance(tmpSigAlgorithm, "Eldelor");
				} else if(keyAlgorithm.equals("KCDSA")) {
					sigAlg = new AlgorithmIdentifier(KISAObjectIdentifiers.kcdsaWithHAS160);
					tmpSigAlgorithm = "KCDSAWITHHAS160";
					s = Signature.getInstance(tmpSigAlgorithm, "Eldelor");
				}
			} else if(mdAlgorithm.equals("SHA256")) {
				digestAlg = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
				if(keyAlgorithm.equals("RSA")) {
					sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
					tmpSigAlgorithm = "SHA256WITHRSA";
					s = Signature.getInstance(tmpSigAlgorithm, "Eldelor");
				} else if(keyAlgorithm.equals("KCDSA")) {
					sigAlg = new AlgorithmIdentifier(KISAObjectIdentifiers.kcdsa1);
					tmpSigAlgorithm = "SHA256WithKCDSA";
					s = Signature.getInstance(tmpSigAlgorithm, "Eldelor");
				}
			} else {
				JCEUtil.setErrorcode("60003");
				throw new OIDNotFoundException(
						"(EldeLor) signedData's MD algorithm is not defined : "+ mdAlgorithm);
			}
			// The signature covers msg itself; no signed attributes are added.
			s.initSign(privatekey);
			s.update(msg);

			byte[] signvalue = s.sign();

			// A fresh cipher gets the content's session key and IV, so the encrypted signature
			// decrypts with the same parameters as the content.
			cipher = Cipher.getInstance(cipherAlgorithm+"/CBC/PKCS5Padding", "Eldelor");
			cipher.init(Cipher.ENCRYPT_MODE, algorithm, new IvParameterSpec(IV));
			byte[] encryptedValue = cipher.doFinal(signvalue);

			// The signer identifier is taken from the certificate structure's issuer and serial
			// number.
			X509CertificateStructure cert = ((X509CertificateObject) signer).getCertificate();

			IssuerAndSerialNumber sigInfo = new IssuerAndSerialNumber(cert.getIssuer(),cert.getSerialNumber().getValue());

			SignerIdentifier sigID = new SignerIdentifier(sigInfo);

			// No authenticated or unauthenticated attributes; the encrypted signature fills the
			// encryptedDigest field.
			SignerInfo sigI = new SignerInfo(sigID,digestAlg,null,sigAlg,new DEROctetString(encryptedValue),null);

			ASN1EncodableVector signerInfo = new ASN1EncodableVector();

			signerInfo.add(sigI);

			// The signer certificate, the single digest algorithm and the single SignerInfo each
			// go into their own set.
			BERSet certSet = new BERSet(cert);
			BERSet signerAI = new BERSet(digestAlg);
			BERSet signerSet = new BERSet(signerInfo);

			SignedAndEnveloped signEnv = new SignedAndEnveloped(recInfoseti, signerAI, eci, certSet, signerSet);

			ContentInfo cms = new ContentInfo(SIGNEDANDENVELOPED_DATA, signEnv);

			result = cms.getDEREncoded();

		} catch (Exception e) {
			if(JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60013");
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : signedAndEnvelopedData's Generate error    ")));
		}

		return result;
	}

	/**
	 * 이미 생성된 서명값을 이용하여 SignedAndEnvelopedData 포맷을 생성한다.
	 * <br>서명이 다른 곳에서 생성된 경우에 이 메소드를 이용하면된다.
	 *
	 * @param msg The data to be signed.
	 * @param certificate The certificate of signer.
	 * @param signedValue 서명값
	 * @param recipients 수신자의 인증서
	 * @param cipherAlgorithm "DES","SEED","DESEDE","ARIA".
	 * @param mdAlgorithm null 이 아니어야 한다. 항상 SHA1, RSA 식별자가 사용된다.
	 * @throws OIDNotFoundException
	 * @throws PKCS7Exception
	 * @return DER 인코딩된 PKCS7 SignedAndEnvelopedData
	 */
	public static byte[] signedAndEnvelopedData(byte[] msg,
			Certificate certificate, byte[] signedValue,
				Certificate[] recipients, String cipherAlgorithm,
					String mdAlgorithm) throws OIDNotFoundException,
						PKCS7Exception {
		// Same construction as the key-based overload, but signedValue is a signature made
		// elsewhere: it is encrypted with the session key and IV and stored, while the digest and
		// signature OIDs are fixed to SHA-1 and sha1WithRSAEncryption whatever mdAlgorithm says.
		// msg is only encrypted here, never signed.
		byte[] result = null;
		X509CertificateObject[] certificates = null;

		// These checks and the cipher-name check run before the try, so their exceptions reach the
		// caller unwrapped.
		if (msg == null)
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) signedAndEnvelopedData's input value is null");

		if (certificate == null)
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) signedAndEnvelopedData's Sender certificate is null");

		if (recipients == null)
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) signedAndEnvelopedData's Recipient certificate is null");

		if (cipherAlgorithm == null)
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) signedAndEnvelopedData's Cipher Algorithm value is null");

		if (mdAlgorithm == null)
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) signedAndEnvelopedData's MD Algorithm value is null");

		int keylength, ivlength;

		if (cipherAlgorithm.equals("DES")) {
			keylength = 8;
			ivlength = 8;
		} else if (cipherAlgorithm.equals("SEED")) {
			keylength = 16;
			ivlength = 16;
		} else if (cipherAlgorithm.equals("DESEDE")) {
			keylength = 24;
			ivlength = 8;
		} else if (cipherAlgorithm.equals("ARIA")) {
			keylength = 16;
			ivlength = 16;
		} else {
			JCEUtil.setErrorcode("60004");
			throw new OIDNotFoundException(
					"(EldeLor) signedAndEnvelopedData : Cipher Algorithm is not defined : "
							+ cipherAlgorithm);
		}

		try {
			SecureRandom random;
			byte[] sessionKey = new byte[keylength];
			byte[] IV = new byte[ivlength];

			random = new SecureRandom();
			random.nextBytes(sessionKey);
			random.nextBytes(IV);

			// 2. recipient information 생성(RSA encryption 적용)
			int totalUsers = recipients.length;

			// total recipient info
			RecipientInfo[] recInfos = new RecipientInfo[totalUsers];

			X509CertificateObject recipient;

			certificates = new X509CertificateObject[recipients.length];

			for (int i = 0; i < recipients.length; i++) {
				certificates[i] = (X509CertificateObject) recipients[i];
			}

			ASN1EncodableVector recInfoVector = new ASN1EncodableVector();

			// recipient 수만큼 설정
			for (int i = 0; i < totalUsers; i++) {
				recipient = certificates[i];

				IssuerAndSerialNumber issuerAndSerialNo = new IssuerAndSerialNumber(
						recipient.getIssuerDnName(), recipient
								.getSerialNumber());

				// RecipientIdentifier
				RecipientIdentifier recipientIdentifier = new RecipientIdentifier(
						issuerAndSerialNo);

				// Encryption Algorithm
				AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.rsaEncryption);

				Cipher cipher = Cipher.getInstance("RSA",
						"Eldelor");

				cipher.init(Cipher.ENCRYPT_MODE, recipient);

				byte[] EncryptedKey = cipher.doFinal(sessionKey);

				ASN1OctetString encryptedKey = new DEROctetString(EncryptedKey);

				KeyTransRecipientInfo info = new KeyTransRecipientInfo(
						recipientIdentifier, keyEncryptionAlgorithm,
						encryptedKey);

				// RecipientInfo
				recInfos[i] = new RecipientInfo(info);

				recInfoVector.add(recInfos[i]);

			}

			// 3. EncryptedContentInfo 생성

			BERSet recInfoseti = new BERSet(recInfoVector);

			// EncryptedContent Encryption
			SecretKeySpec algorithm = new SecretKeySpec(sessionKey, cipherAlgorithm);
			Cipher cipher = Cipher.getInstance(cipherAlgorithm + "/CBC/PKCS5Padding", "Eldelor");
			cipher.init(Cipher.ENCRYPT_MODE, algorithm, new IvParameterSpec(IV));

			byte[] encryptedMessage = cipher.doFinal(msg);

			AlgorithmIdentifier ai = null;
			ASN1ObjectIdentifier tmpOID;

			if (cipherAlgorithm.equals("DES")) {
				tmpOID = OIWObjectIdentifiers.desCBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			} else if (cipherAlgorithm.equals("SEED")) {
				tmpOID = KISAObjectIdentifiers.seedCBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			} else if (cipherAlgorithm.equals("DESEDE")) {
				tmpOID = PKCSObjectIdentifiers.des_EDE3_CBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			} else if (cipherAlgorithm.equals("ARIA")) {
				tmpOID = KISAObjectIdentifiers.ariaCBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			} else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException(
						"(EldeLor) envelopedData's CipherAlgorithm is not defined, "
								+ cipherAlgorithm);
			}

			EncryptedContentInfo eci = new EncryptedContentInfo(DATA,
					ai, new DEROctetString(encryptedMessage));

			// Readers choose the verifier from these fixed identifiers, so signedValue has to be a
			// SHA-1 with RSA signature for processSignedAndEnvelopedData to accept it.
			AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);

			AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);

			// signedEvelope의 SignerInfo를 위한 암호화 EncryptedDigest
			cipher = Cipher.getInstance(cipherAlgorithm + "/CBC/PKCS5Padding", "Eldelor");
			cipher.init(Cipher.ENCRYPT_MODE, algorithm, new IvParameterSpec(IV));
			byte[] encryptedValue = cipher.doFinal(signedValue);

			// 4. ContentInfo 생성
			X509CertificateStructure cert = ((X509CertificateObject) certificate).getCertificate();

			IssuerAndSerialNumber sigInfo = new IssuerAndSerialNumber(cert.getIssuer(),cert.getSerialNumber().getValue());

			SignerIdentifier sigID = new SignerIdentifier(sigInfo);

			SignerInfo sigI = new SignerInfo(sigID,digestAlg, null,sigAlg,new DEROctetString(encryptedValue),null);

			ASN1EncodableVector signerInfo = new ASN1EncodableVector();

			signerInfo.add(sigI);

			BERSet certSet = new BERSet(cert);

			BERSet signerAI = new BERSet(digestAlg);

			BERSet signerSet = new BERSet(signerInfo);

			// 5. signedEnveloped Data 생성
			SignedAndEnveloped signEnv = new SignedAndEnveloped(recInfoseti,
					signerAI, eci, certSet, signerSet);

			// 6. content info에 추가
			ContentInfo cms = new ContentInfo(SIGNEDANDENVELOPED_DATA, signEnv);

			result = cms.getDEREncoded();

		}

		catch (Exception e) {
			if (JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60013");
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : signedAndEnvelopedData's Generate error    ")));
		}

		return result;
	}

	/**
	 * 이미 생성된 서명값을 이용하여 SignedAndEnvelopedData 포맷을 생성한다.
	 *
	 * @param msg The data to be signed.
	 * @param signedValue 서명값
	 * @param certificate The certificate of signer.
	 * @param recipients 수신자의 인증서
	 * @param cipherAlgorithm "DES","SEED","DESEDE","ARIA".
	 * @param mdAlgorithm null 이 아니어야 한다. 항상 SHA1, RSA 식별자가 사용된다.
	 * @throws OIDNotFoundException
	 * @throws PKCS7Exception
	 * @return DER 인코딩된 PKCS7 SignedAndEnvelopedData
	 */
	public static byte[] signedAndEnvelopedData(byte[] msg,
			byte[] signedValue, Certificate certificate,
				Certificate[] recipients, String cipherAlgorithm,
					String mdAlgorithm) throws OIDNotFoundException,
						PKCS7Exception {
		// Same as the overload above with signedValue and certificate swapped in the parameter
		// list; Java picks between the two by argument types.
		byte[] result = null;
		X509CertificateObject[] certificates = null;

		if (msg == null)
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) signedAndEnvelopedData's input value is null");

		if (certificate == null)
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) signedAndEnvelopedData's Sender certificate is null");

		if (recipients == null)
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) signedAndEnvelopedData's Recipient certificate is null");

		if (cipherAlgorithm == null)
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) signedAndEnvelopedData's Cipher Algorithm value is null");

		if (mdAlgorithm == null)
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) signedAndEnvelopedData's MD Algorithm value is null");

		int keylength, ivlength;

		if (cipherAlgorithm.equals("DES")) {
			keylength = 8;
			ivlength = 8;
		} else if (cipherAlgorithm.equals("SEED")) {
			keylength = 16;
			ivlength = 16;
		} else if (cipherAlgorithm.equals("DESEDE")) {
			keylength = 24;
			ivlength = 8;
		} else if (cipherAlgorithm.equals("ARIA")) {
			keylength = 16;
			ivlength = 16;
		} else {
			JCEUtil.setErrorcode("60004");
			throw new OIDNotFoundException(
					"(EldeLor) signedAndEnvelopedData : Cipher Algorithm is not defined : "
							+ cipherAlgorithm);
		}

		try {
			SecureRandom random;
			byte[] sessionKey = new byte[keylength];
			byte[] IV = new byte[ivlength];

			random = new SecureRandom();
			random.nextBytes(sessionKey);
			random.nextBytes(IV);

			int totalUsers = recipients.length;

			// total recipient info
			RecipientInfo[] recInfos = new RecipientInfo[totalUsers];

			X509CertificateObject recipient;

			certificates = new X509CertificateObject[recipients.length];

			for (int i = 0; i < recipients.length; i++) {
				certificates[i] = (X509CertificateObject) recipients[i];
			}

			ASN1EncodableVector recInfoVector = new ASN1EncodableVector();

			// recipient 수만큼 설정
			for (int i = 0; i < totalUsers; i++) {
				recipient = certificates[i];

				IssuerAndSerialNumber issuerAndSerialNo = new IssuerAndSerialNumber(
						recipient.getIssuerDnName(), recipient
								.getSerialNumber());

				// RecipientIdentifier
				RecipientIdentifier recipientIdentifier = new RecipientIdentifier(
						issuerAndSerialNo);

				// Encryption Algorithm
				AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.rsaEncryption);

				Cipher cipher = Cipher.getInstance("RSA",
						"Eldelor");

				cipher.init(Cipher.ENCRYPT_MODE, recipient);

				byte[] EncryptedKey = cipher.doFinal(sessionKey);

				ASN1OctetString encryptedKey = new DEROctetString(EncryptedKey);

				KeyTransRecipientInfo info = new KeyTransRecipientInfo(
						recipientIdentifier, keyEncryptionAlgorithm,
						encryptedKey);

				// RecipientInfo
				recInfos[i] = new RecipientInfo(info);

				recInfoVector.add(recInfos[i]);

			}

			BERSet recInfoseti = new BERSet(recInfoVector);

			// EncryptedContent Encryption
			SecretKeySpec algorithm = new SecretKeySpec(sessionKey, cipherAlgorithm);
			Cipher cipher = Cipher.getInstance(cipherAlgorithm + "/CBC/PKCS5Padding", "Eldelor");
			cipher.init(Cipher.ENCRYPT_MODE, algorithm, new IvParameterSpec(IV));

			byte[] encryptedMessage = cipher.doFinal(msg);

			AlgorithmIdentifier ai = null;
			ASN1ObjectIdentifier tmpOID;

			if (cipherAlgorithm.equals("DES")) {
				tmpOID = OIWObjectIdentifiers.desCBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			} else if (cipherAlgorithm.equals("SEED")) {
				tmpOID = KISAObjectIdentifiers.seedCBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			} else if (cipherAlgorithm.equals("DESEDE")) {
				tmpOID = PKCSObjectIdentifiers.des_EDE3_CBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			} else if (cipherAlgorithm.equals("ARIA")) {
				tmpOID = KISAObjectIdentifiers.ariaCBC;
				ai = new AlgorithmIdentifier(tmpOID, new DEROctetString(IV));
			} else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException(
						"(EldeLor) envelopedData's CipherAlgorithm is not defined, "
								+ cipherAlgorithm);
			}

			EncryptedContentInfo eci = new EncryptedContentInfo(DATA,
					ai, new DEROctetString(encryptedMessage));

			// The same fixed SHA-1 and sha1WithRSAEncryption identifiers as the overload above.
			AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);

			AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);

			// signedEvelope의 SignerInfo를 위한 암호화 EncryptedDigest
			cipher = Cipher.getInstance(cipherAlgorithm + "/CBC/PKCS5Padding", "Eldelor");
			cipher.init(Cipher.ENCRYPT_MODE, algorithm, new IvParameterSpec(IV));
			byte[] encryptedValue = cipher.doFinal(signedValue);

			X509CertificateStructure cert = ((X509CertificateObject) certificate).getCertificate();

			IssuerAndSerialNumber sigInfo = new IssuerAndSerialNumber(cert.getIssuer(),cert.getSerialNumber().getValue());

			SignerIdentifier sigID = new SignerIdentifier(sigInfo);

			SignerInfo sigI = new SignerInfo(sigID,digestAlg, null,sigAlg,new DEROctetString(encryptedValue),null);

			ASN1EncodableVector signerInfo = new ASN1EncodableVector();

			signerInfo.add(sigI);

			BERSet certSet = new BERSet(cert);

			BERSet signerAI = new BERSet(digestAlg);

			BERSet signerSet = new BERSet(signerInfo);

			SignedAndEnveloped signEnv = new SignedAndEnveloped(recInfoseti,
					signerAI, eci, certSet, signerSet);

			ContentInfo cms = new ContentInfo(SIGNEDANDENVELOPED_DATA, signEnv);

			result = cms.getDEREncoded();

		}

		catch (Exception e) {
			if (JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60013");
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : signedAndEnvelopedData's Generate error    ")));
		}

		return result;
	}

	/**
	 * 인증서, 개인키를 이용하여 PKCS7 형식의 SignedData를 생성한다.
	 *
	 * @param message 대상문자
	 * @param signerPath 디렉토리 i.g)c:/cert/ 하위에 인증서가 있어야한다.
	 * @param plainPassword 개인키 암호
	 * @param mdAlgorithm "MD5","SHA1","SHA256".
	 * @param isbase64 사용하지 않는다.
	 * @return pkcs7 Encode Sign Data
	 * @throws PKCS7Exception
	 */
	public static byte[] signedData(byte[] message, String signerPath,
			String plainPassword, String mdAlgorithm, boolean isbase64)
			throws PKCS7Exception {
		// Finds the key directory with getCetificatePath, which also accepts a file path inside
		// it, reads signCert and signPri from there and delegates to the key-based overload.
		// Certificate, key-password and missing-file errors each get their own message; isbase64
		// is passed on unchanged.
		Certificate signer;
		PrivateKey privatekey;
		String signPath;

		try {
			signPath = getCetificatePath(signerPath);
			signer = JCEUtil.readCertificate(signPath + File.separator + signCert);
			privatekey = JCEUtil.readPrivateKey(new String(plainPassword), signPath + File.separator + signPri);
		} catch (CertException e) {
			KCaseLogging.print(e);
			throw new PKCS7Exception("(EldeLor) PKCS7 : Cetificate Exception    "+ e.toString());
		} catch (PrivateKeyException e) {
			KCaseLogging.print(e);
			throw new PKCS7Exception("(EldeLor) PKCS7 : Private Key password Exception    "+ e.toString());
		} catch (FileNotFoundException e) {
			KCaseLogging.print(e);
			throw new PKCS7Exception("(EldeLor) PKCS7 : File Not Found !!     "+ e.toString());
		}

		return signedData(message, signer, privatekey, mdAlgorithm, isbase64);
	}

	/**
	 * 인증서, 개인키를 이용하여 PKCS7 형식의 Signature Data를 생성한다.
	 *
	 * @param message 대상문자
	 * @param signer 서명자 인증서 정보
	 * @param privateKey 서명자 개인키
	 * @param mdAlgorithm "MD5","SHA1","SHA256","SHA256WithRSA".
	 * @param isBase64 사용하지 않는다.
	 * @return pkcs7 Encoded Signature Data
	 * @throws PKCS7Exception
	 */
	public static byte[] signedData(byte[] message, Certificate signer, PrivateKey privateKey, String mdAlgorithm, boolean isBase64)
					throws PKCS7Exception
	{
		// Produces an attached SignedData: the message itself is signed with no signed attributes
		// and embedded as a data ContentInfo, so processSignedData checks the signature over the
		// content directly.
		try {
			if(message == null) {
				JCEUtil.setErrorcode("20007");
				throw new PKCS7Exception("(EldeLor) signedData's input is null");
			}

			if(signer == null) {
				JCEUtil.setErrorcode("20007");
				throw new PKCS7Exception("(EldeLor) signedData's Certificate is null");
			}

			if(privateKey == null) {
				JCEUtil.setErrorcode("20007");
				throw new PKCS7Exception("(EldeLor) signedData's private key is null");
			}

			if(mdAlgorithm == null) {
				JCEUtil.setErrorcode("20007");
				throw new PKCS7Exception("(EldeLor) signedData's MDAlgoirthm is null");
			}

			AlgorithmIdentifier sigAlg = null;
			AlgorithmIdentifier digestAlg = null;

			Signature s = null;

			X509CertificateObject cert = ((X509CertificateObject) signer);

			String tmpSigAlgorithm = null;

			String keyAlgorithm = privateKey.getAlgorithm();

			// Same algorithm table as signedAndEnvelopedData, plus "SHA256WithRSA" accepted as an
			// alias of "SHA256"; the key's algorithm still decides between RSA and KCDSA.
			if (mdAlgorithm.equals("MD5")) {
				digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5);
				sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5WithRSAEncryption);
				tmpSigAlgorithm = "MD5WITHRSA";
				s = Signature.getInstance(tmpSigAlgorithm, "Eldelor");
			} else if(mdAlgorithm.equals("SHA1")) {
				digestAlg = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
				if(keyAlgorithm.equals("RSA")) {
					sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
					tmpSigAlgorithm = "SHA1WITHRSA";
					s = Signature.getInstance(tmpSigAlgorithm, "Eldelor");
				} else if(keyAlgorithm.equals("KCDSA")) {
					sigAlg = new AlgorithmIdentifier(KISAObjectIdentifiers.kcdsaWithHAS160);
					tmpSigAlgorithm = "KCDSAWITHHAS160";
					s = Signature.getInstance(tmpSigAlgorithm, "Eldelor");
				}
			} else if(mdAlgorithm.equals("SHA256") || mdAlgorithm.equals("SHA256WithRSA")) {
				digestAlg = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
				if(keyAlgorithm.equals("RSA")) {
					sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
					tmpSigAlgorithm = "SHA256WITHRSA";
					s = Signature.getInstance(tmpSigAlgorithm, "Eldelor");
				} else if(keyAlgorithm.equals("KCDSA")) {
					sigAlg = new AlgorithmIdentifier(KISAObjectIdentifiers.kcdsa1);
					tmpSigAlgorithm = "SHA256WithKCDSA";
					s = Signature.getInstance(tmpSigAlgorithm, "Eldelor");
				}
			} else {
				JCEUtil.setErrorcode("60003");
				throw new OIDNotFoundException("(EldeLor) signedData's MD algorithm is not defined : " + mdAlgorithm);
			}
			s.initSign(privateKey);
			s.update(message);

			byte[] signvalue = s.sign();

			// Unlike the signed-and-enveloped builders, the signer identifier here uses
			// getIssuerDnName from the certificate object.
			IssuerAndSerialNumber info = new IssuerAndSerialNumber(cert.getIssuerDnName(), cert.getSerialNumber());

			SignerIdentifier sigID = new SignerIdentifier(info);

			SignerInfo sigI = new SignerInfo(sigID, digestAlg, null, sigAlg, new DEROctetString(signvalue), null);

			ASN1EncodableVector signerInfo = new ASN1EncodableVector();

			signerInfo.add(sigI);

			BERSet signerSet = new BERSet(signerInfo);

			ContentInfo cms = new ContentInfo(DATA , new DEROctetString(message));

			ASN1EncodableVector certVector = new ASN1EncodableVector();

			// Only the signer's certificate is embedded, which is the one processSignedData and
			// getCertsForPKCS7 read back.
			certVector.add(cert.getCertificate());

			BERSet certSet = new BERSet(certVector);

			// No CRLs are included (null).
			SignedData sigData = new SignedData(new BERSet(digestAlg),cms, certSet, null, signerSet);

			ContentInfo content = new ContentInfo(SIGNED_DATA, sigData);

			return content.getDEREncoded();

		} catch (Exception e) {
			KCaseLogging.print(e);
			if(JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60013");
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : signedData type generate error    ")));
		}
	}

	/**
	 * 인증서, 서명의 결과값을 이용하여 PKCS7 형식의 Signature Data를 생성한다.
	 *
	 * @param message 대상문자
	 * @param signer 서명자 인증서 정보
	 * @param signvalue 서명값
	 * @param isBase64 사용하지 않는다.
	 * @return pkcs7 Encoded Signature Data
	 * @throws PKCS7Exception
	 */
	public static byte[] signedData(byte[] message, Certificate signer, byte[] signvalue, boolean isBase64)
			throws PKCS7Exception
	{
		// Wraps a signature made elsewhere in the same attached SignedData layout, labeling it
		// SHA-1 with sha1WithRSAEncryption regardless of how it was produced; signvalue is stored
		// as given.
		try {
			if(message == null) {
				JCEUtil.setErrorcode("20007");
				throw new PKCS7Exception("(EldeLor) signedData's input is null");
			}

			if(signer == null) {
				JCEUtil.setErrorcode("20007");
				throw new PKCS7Exception("(EldeLor) signedData's Certificate is null");
			}

			AlgorithmIdentifier sigAlg;
			AlgorithmIdentifier digestAlg = null;

			X509CertificateObject cert = ((X509CertificateObject) signer);

			sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
			digestAlg = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);

			IssuerAndSerialNumber info = new IssuerAndSerialNumber(cert.getIssuerDnName(), cert.getSerialNumber());

			SignerIdentifier sigID = new SignerIdentifier(info);

			SignerInfo sigI = new SignerInfo(sigID, digestAlg, null, sigAlg, new DEROctetString(signvalue), null);

			ASN1EncodableVector signerInfo = new ASN1EncodableVector();

			signerInfo.add(sigI);

			BERSet signerSet = new BERSet(signerInfo);

			ContentInfo cms = new ContentInfo(DATA , new DEROctetString(message));

			ASN1EncodableVector certVector = new ASN1EncodableVector();

			certVector.add(cert.getCertificate());

			BERSet certSet = new BERSet(certVector);

			SignedData sigData = new SignedData(new BERSet(digestAlg),cms, certSet, null, signerSet);

			ContentInfo content = new ContentInfo(SIGNED_DATA, sigData);

			return content.getDEREncoded();

		} catch (Exception e) {
			KCaseLogging.print(e);
			if(JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60013");
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : signedData type generate error    ")));
		}
	}

	/**
	 * PKCS7 형식의 Data를 디코딩하여 원문을 리턴한다.
	 *
	 * @param bais PKCS7 형식의 DER 인코딩된 데이터 스트림
	 * @param path baseDir 하위의 키 디렉토리 이름 (Enveloped Data 인 경우)
	 * @param KeyPassword 개인키 또는 PBE 암호
	 * @return 원문데이터. 지원하지 않는 형식이면 null
	 * @throws PKCS7Exception
	 */
	public static byte[] verifyPKCS7(InputStream bais, String path, char[] KeyPassword) throws PKCS7Exception {

		// Path-based entry point: reads one ContentInfo, dispatches data, encryptedData,
		// envelopedData and signedData to their helpers, and returns null for any other type,
		// signedAndEnveloped included. KeyPassword is the PBE password for encryptedData and the
		// km private-key password for envelopedData, whose files come from baseDir/path.
		byte[] result = null;
		try {
			if (bais == null) {
				JCEUtil.setErrorcode("20007");
				throw new PKCS7Exception(
						"(EldeLor) verifyPKCS7's input value is null");
			}

			ASN1InputStream ais = new ASN1InputStream(bais);	//byte Data Stream
			DERObject temp = ais.readObject();

			ContentInfo cmsholder = ContentInfo.getInstance(temp);

			ASN1ObjectIdentifier oid = cmsholder.getContentType();	//contentType 추출

			DEREncodable cont = cmsholder.getContent();			//content 추출

			if( oid.equals(DATA) )				// data type
			{
				result = processData( cont );
			}
			else if( oid.equals(ENCRYPTED_DATA) )		// encrypted data type
			{
				result = processEncryptedData( cont, KeyPassword );
			}
			else if( oid.equals(ENVELOPED_DATA) )		// enveloped data type
			{
				result = processEnvelopedData( cont, path, KeyPassword );
			}
			else if( oid.equals(SIGNED_DATA) )			// signed data type
			{
				result = processSignedData( cont );
			}

		}
		catch (Exception e) {
			KCaseLogging.print(e);
			// Every failure is rewrapped with only its message, so the original exception type is
			// not kept.
			throw new PKCS7Exception("verifyPKCS7 error: " + e.getMessage());
		}
		return result;

	}


	/**
	 * pkcs#7 data를 검증 또는 복호화하여 plainText를 추출해낸다.
	 * @param bais : pkcs7 data stream.
	 * @param x509Certificate : 수신자 인증서.
	 * @param privateKey : decrypt private key
	 * @param KeyPassword : Encrypted Data 용 암호.
	 * @return : plainText.
	 */
	@SneakyThrows
	public static byte[] verifyPKCS7(InputStream bais,Certificate x509Certificate, PrivateKey privateKey, char[] KeyPassword) {

		// Key-based entry point; it also handles signedAndEnveloped and throws for an unknown type
		// instead of returning null. x509Certificate and privateKey serve both the recipient
		// lookup and decryption, and KeyPassword is used only for encryptedData. @SneakyThrows
		// lets the checked exceptions leave undeclared.
		if (bais == null) {
			throw StringBuilderHelper.errorWithCode("20007", "(EldeLor) verifyPKCS7's input value is null");
		}

		byte[] result = null;
		ASN1ObjectIdentifier oid;
		DEREncodable cont;

		// Decoding errors are reported with their own message, apart from processing errors.
		try {
			ASN1InputStream ais = new ASN1InputStream(bais);	//byte Data Stream
			DERObject temp = ais.readObject();

			ContentInfo cmsholder = ContentInfo.getInstance(temp);
			oid = cmsholder.getContentType();	//contentType 추출
			
			cont = cmsholder.getContent();			//content 추출
		} catch (IOException e) {
			throw new PKCS7Exception(
					"(EldeLor) verifyPKCS7 : ContentInfo decode error     "
							+ e.toString());
		}

		try {
			if (oid.equals(DATA)) {	// data type
				result = processData(cont);
			} else if (oid.equals(ENCRYPTED_DATA)) {	// encrypted data type
				result = processEncryptedData(cont, KeyPassword);
			} else if (oid.equals(ENVELOPED_DATA)	// enveloped data type
					) {
				result = processEnvelopedData(cont, x509Certificate,
						privateKey);
			} else if (oid.equals(SIGNED_DATA)) {	// signed data type
				result = processSignedData(cont);
			} else if (oid.equals(SIGNEDANDENVELOPED_DATA)) { // signed and enveloped data type
				result = processSignedAndEnvelopedData(cont, x509Certificate,
						privateKey);
			}
			else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor) verifyPKCS7's data type is error"+oid.toString());
			}
		}

		catch (Exception e) {
			if (JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60012");

			KCaseLogging.print(e);
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : verifyPKCS7's Verify Error    ")));

		}

		return result;

	}

	/**
	 * Opens the output of envelopedDataCMS: the top-level object is the bare EnvelopedData with no
	 * ContentInfo around it, so it goes straight to processEnvelopedData, where decyptContent sees
	 * id_RSAES_OAEP and uses RSA/OAEP for the session key.
	 */
	public static byte[] verifyPKCS7CMS(InputStream bais, Certificate cert,
			PrivateKey key) throws PKCS7Exception {
		if (bais == null)
			throw StringBuilderHelper.errorWithCode("20007",
					"(EldeLor) verifyPKCS7's input value is null");

		byte[] result = null;
		ASN1InputStream ais;
		DERObject temp;

		try {
			ais = new ASN1InputStream(bais);
			temp = ais.readObject();
		} catch (IOException e) {
			throw new PKCS7Exception(
					"(EldeLor) verifyPKCS7 : ContentInfo decode error     "
							+ e.toString());
		}

		try {
			DEREncodable cont = temp;
			result = processEnvelopedData(cont, cert, key);
		} catch (Exception e) {
			if (JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("60012");

			KCaseLogging.print(e);
			throw new PKCS7Exception(SdkHelpers.appendError(e,
					new StringBuilder("(EldeLor) PKCS7 : verifyPKCS7's Verify Error    ")));
		}

		return result;
	}
	
}
