package eldelor.jce.provider.pkcs;

import helper.StringBuilderHelper;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.ASN1Object;
import com.eldelor.asn1.ASN1ObjectIdentifier;
import com.eldelor.asn1.ASN1OctetString;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.ASN1Set;
import com.eldelor.asn1.ASN1UTCTime;
import com.eldelor.asn1.BERSet;
import com.eldelor.asn1.DEREncodable;
import com.eldelor.asn1.DERNull;
import com.eldelor.asn1.DERObject;
import com.eldelor.asn1.DEROctetString;
import com.eldelor.asn1.DERSequence;
import com.eldelor.asn1.DERUTCTime;
import com.eldelor.asn1.DERUTF8String;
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
import com.eldelor.asn1.x509.Time;
import com.eldelor.asn1.x509.X509CertificateStructure;
import com.eldelor.util.x500.DN;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import javak.crypto.Cipher;
import javak.crypto.CipherInputStream;
import javak.crypto.SecretKey;
import javak.crypto.SecretKeyFactory;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.PBEKeySpec;
import javak.crypto.spec.PBEParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.provider.x509.X509CertificateObject;
import eldelor.jce.util.JCEUtil;

public class CMSMessageObject {

	// asn1 object_identifier
	public final ASN1ObjectIdentifier DEFAULT_ALGORITHM_OID = PKCSObjectIdentifiers.pbeWithSHA1AndDES_CBC;
	
	/**
	 * PBE algorithm identifier for three-key triple DES, written by encryptedData for "DESEDE" and
	 * mapped back to the same PBE cipher by verifyEncrypted.
	 */
	public final ASN1ObjectIdentifier DESEDE = PKCSObjectIdentifiers.des_EDE3_CBC;
	public final ASN1ObjectIdentifier ARIA = KISAObjectIdentifiers.ariaCBC;
	/**
	 * PBE algorithm identifier for SEED, written by encryptedData for "SEED" and mapped back to
	 * PBEWITHSHA1ANDSEED by verifyEncrypted.
	 */
	public final ASN1ObjectIdentifier SEED1 = KISAObjectIdentifiers.seedCBCWithSHA1;
	
	// content type OID
	public final ASN1ObjectIdentifier DATA = CMSObjectIdentifiers.data;
	/**
	 * Content type identifiers: the builders tag their ContentInfo with them, and verify compares
	 * the parsed content type against each in turn to choose a handler.
	 */
	public final ASN1ObjectIdentifier ENCRYPTED_DATA = CMSObjectIdentifiers.encryptedData;
	public final ASN1ObjectIdentifier ENVELOPED_DATA = CMSObjectIdentifiers.envelopedData;
	public final ASN1ObjectIdentifier SIGNED_DATA = CMSObjectIdentifiers.signedData;
	public final ASN1ObjectIdentifier SIGNEDANDENVELOPED_DATA = CMSObjectIdentifiers.signedAndEnvelopedData;
	
	
	public static final String Data = "Data";
	public static final String EncryptedData_2 = "EncryptedData";
	public static final String EnvelopedData_2 = "EnvelopedData";
	public static final String SignedData_2 = "SignedData";
	public static final String SignedAndEnvelopedData = "SignedAndEnvelopedData";
	
	
	//key set 
	public SecretKey secretKey;
	/**
	 * Content-encryption IV; setBlockcipherKeySet fills it when building, and the enveloped and
	 * signed-and-enveloped readers overwrite it with the IV found in the message.
	 * getBlockCipherAlgorithmIdentifier and getContentEncryptionAlgorithm copy it into the
	 * algorithm parameters, so they need it set first.
	 */
	public IvParameterSpec iv;
	
	/**
	 * When true, builders leave the content out of the encoded ContentInfo and append a file name,
	 * the current UTC time and the content as separate DER objects; setFileName turns it on while
	 * reading such a message, and only init turns it off.
	 */
	public boolean isFile = false;
	
	/**
	 * Block cipher name picked by setBlockcipherKeySet; getSymBlockCipher and
	 * getContentEncryptionAlgorithm build on it, so both need setBlockcipherKeySet to have run.
	 */
	public String algo;
	
	/**
	 * Name written as a UTF8String after the ContentInfo in file mode, and filled in by
	 * setFileName when a message being read carries one.
	 */
	public String fileName;
	
	/**
	 * UTC time read from the object following the ContentInfo of a file-mode message; the builders
	 * write the current time rather than this field.
	 */
	public Time time;
	
	/**
	 * Recipient certificates collected by addRecipientCert; the enveloping builders read them in
	 * insertion order and clear the list when they finish, and getRecipientInfos casts each entry
	 * to X509CertificateObject.
	 */
	public ArrayList certRecipient;
	
	/**
	 * Certificates whose public key verified the last signed message, filled by signVerify; null
	 * until a signature verifies, and returned by getSignCertficates.
	 */
	public ArrayList signCertificate;
	
	/**
	 * Message parsed by setContentInfo; each handler that verify dispatches to reads its content
	 * from here.
	 */
	private ContentInfo contentInfo = null;
	
	/**
	 * Salt and iteration count of the latest password-based encryption or decryption.
	 */
	public PBEParameterSpec pbeParamSpec;
	
	/**
	 * Starts from the state init sets, including an empty recipient list.
	 */
	public CMSMessageObject(){
		init();
	}
	
	/**
	 * Resets the per-message state: key, IV, cipher name, file mode, file name, time and signer
	 * certificates, and replaces the recipient list with a new empty one. contentInfo and
	 * pbeParamSpec are left as they are.
	 */
	public void init(){
		secretKey = null;
		iv = null;
		algo = null;
		
		isFile = false;
		
		certRecipient = new ArrayList();
		fileName = null;
		time = null;
		signCertificate = null;		
	}
	
	/**
	 * Signs the whole input in a single update and returns the raw signature bytes; signAlgorithm
	 * is a name such as "SHA256WITHRSA" as produced by getSignAlgName.
	 */
	private byte[] getSignData(String signAlgorithm, 
			PrivateKey privKey, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, 
																				NoSuchProviderException, SignatureException{
		Signature sig = Signature.getInstance(signAlgorithm, "Eldelor");
		sig.initSign(privKey);
		sig.update(data);
		
		return sig.sign();
	}
	
	/**
	 * Checks signed against data with the public key taken from cert; a mismatch returns false,
	 * while an unusable key or malformed signature raises one of the declared exceptions.
	 */
	private boolean isVerify(String signAlgorithm, Certificate cert, byte[] data, 
			byte[] signed) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException{
		Signature sig = Signature.getInstance(signAlgorithm, "Eldelor");
		sig.initVerify(cert);
		sig.update(data);
		
		return sig.verify(signed);
	}
	
	/**
	 * Resolves a signer's digest and signature algorithm identifiers to a Signature instance.
	 * Combined OIDs such as sha256WithRSAEncryption are matched on the signature identifier alone,
	 * while a bare key OID such as rsaEncryption or kcdsa1 needs the digest identifier to decide
	 * the hash. For example, digest id_sha256 with rsaEncryption fails the first five checks and
	 * returns SHA256WITHRSA at the sixth. Any pair not listed sets an error code and throws
	 * OIDNotFoundException.
	 */
	private Signature getSignature(AlgorithmIdentifier digest, 
			AlgorithmIdentifier sign) throws NoSuchAlgorithmException, NoSuchProviderException, OIDNotFoundException{
		if(sign.getAlgorithm().equals(PKCSObjectIdentifiers.md5WithRSAEncryption)){
			// MD5WithRSA
			return Signature.getInstance("MD5WITHRSA", "Eldelor");
		} else if(digest.getAlgorithm().equals(PKCSObjectIdentifiers.md5) && sign.getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption)){
			// MD5WithRSA(2)
			return Signature.getInstance("MD5WITHRSA", "Eldelor");
		} else if(sign.getAlgorithm().equals(PKCSObjectIdentifiers.sha1WithRSAEncryption)){
			// SHA1WithRSA
			return Signature.getInstance("SHA1WITHRSA", "Eldelor");
		} else if(digest.getAlgorithm().equals(OIWObjectIdentifiers.idSHA1) && sign.getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption)){
			// SHA1WithRSA(2)
			return Signature.getInstance("SHA1WITHRSA", "Eldelor");
		} else if(sign.getAlgorithm().equals(PKCSObjectIdentifiers.sha256WithRSAEncryption)) {
			// SHA256WithRSA
			return Signature.getInstance("SHA256WITHRSA", "Eldelor");
		} else if(digest.getAlgorithm().equals(NISTObjectIdentifiers.id_sha256) && sign.getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption)){
			// SHA256WithRSA
			return Signature.getInstance("SHA256WITHRSA", "Eldelor");
		} else if(sign.getAlgorithm().equals(KISAObjectIdentifiers.kcdsaWithHAS160)){
			// KCDSA 
			return Signature.getInstance("KCDSA", "Eldelor");
		}else if(digest.getAlgorithm().equals(OIWObjectIdentifiers.idSHA1) && sign.getAlgorithm().equals(KISAObjectIdentifiers.kcdsa1)){
			// KCDSA(2)
			return Signature.getInstance("KCDSA", "Eldelor");
		} else if(digest.getAlgorithm().equals(NISTObjectIdentifiers.id_sha256) && sign.getAlgorithm().equals(KISAObjectIdentifiers.kcdsa1)){
			// SHA-256 KCDSA
			return Signature.getInstance("SHA256WITHKCDSA", "Eldelor");
		} else if(digest.getAlgorithm().equals(NISTObjectIdentifiers.id_sha256) && sign.getAlgorithm().equals(KISAObjectIdentifiers.kcdsaWithSHA256)){
			// SHA-256 KCDSA(2)
			return Signature.getInstance("SHA256WITHKCDSA", "Eldelor");
		} else if(sign.getAlgorithm().equals(KISAObjectIdentifiers.kcdsa256)){
			// SHA-256 KCDSA(3)
			return Signature.getInstance("SHA256WITHKCDSA", "Eldelor");
		} else {
			JCEUtil.setErrorcode("60004");

			throw new OIDNotFoundException("(EldeLor) (EldeLor) getSignedData's, DigestAlgorithm : " + digest.getAlgorithm().toString() + ", SigAlgorithm : " + sign.getAlgorithm());
		}
	}
	
	/**
	 * Same pairing rules as getSignature, but returning only the algorithm name that getSignData
	 * and isVerify take. Traced with the builders' own identifiers: an RSA key with "SHA1" gives
	 * sha1WithRSAEncryption, hence "SHA1WITHRSA"; a KCDSA key with "SHA256" gives kcdsa1 with
	 * digest id_sha256, hence "SHA256WITHKCDSA"; a KCDSA key with "SHA1" gives kcdsaWithHAS160,
	 * hence "KCDSA".
	 */
	private String getSignAlgName(AlgorithmIdentifier digest, 
			AlgorithmIdentifier sign) throws OIDNotFoundException{
		
		if(isEqualsOID(sign, PKCSObjectIdentifiers.md5WithRSAEncryption) || (isEqualsOID(digest, PKCSObjectIdentifiers.md5) && isEqualsOID(sign, PKCSObjectIdentifiers.rsaEncryption))){
			// MD5 or MD5withRSA
			return "MD5WITHRSA";
		}else if(isEqualsOID(sign, PKCSObjectIdentifiers.sha1WithRSAEncryption) || (isEqualsOID(digest, OIWObjectIdentifiers.idSHA1) && isEqualsOID(sign, PKCSObjectIdentifiers.rsaEncryption))){
			// SHA1 or SHA1withRSA
			return "SHA1WITHRSA";
		} else if(isEqualsOID(sign, PKCSObjectIdentifiers.sha256WithRSAEncryption) || (isEqualsOID(digest, NISTObjectIdentifiers.id_sha256) && isEqualsOID(sign, PKCSObjectIdentifiers.rsaEncryption))){
			// SHA256withRSA
			return "SHA256WITHRSA";
		} else if(isEqualsOID(sign, KISAObjectIdentifiers.kcdsaWithHAS160) || (isEqualsOID(digest, OIWObjectIdentifiers.idSHA1) && isEqualsOID(sign, KISAObjectIdentifiers.kcdsa1))){
			// KCDSA or KCDSAwithHAS160(SHA1)
			return "KCDSA";
		} else if(((isEqualsOID(digest, NISTObjectIdentifiers.id_sha256) && isEqualsOID(sign, KISAObjectIdentifiers.kcdsa1)))
							|| isEqualsOID(sign, KISAObjectIdentifiers.kcdsa256) || isEqualsOID(sign, KISAObjectIdentifiers.kcdsaWithSHA256)){
			// KCDSA With SHA256
			return "SHA256WITHKCDSA";
		} else {
			JCEUtil.setErrorcode("60004");
			
			throw new OIDNotFoundException("(EldeLor) (EldeLor) getSignedData's, DigestAlgorithm : " + digest.getAlgorithm().toString() + ", SigAlgorithm : " + sign.getAlgorithm());
		}
	}
	
	/**
	 * Compares only the algorithm OID of the identifier; its parameters are ignored, so an RSA
	 * identifier with or without a NULL parameter matches the same OID.
	 */
	private boolean isEqualsOID(AlgorithmIdentifier algId, 
			ASN1ObjectIdentifier oid){
		return algId.getAlgorithm().equals(oid);
	}
	
	/**
	 * Recomputes the content digest and compares it with the messageDigest signed attribute. The
	 * content comes from the encapsulated content info, or from detached, the octet string that
	 * follows the ContentInfo in file mode, when the encapsulated content is absent.
	 */
	private boolean isMessageDigestMatched(ASN1Set attrs, AlgorithmIdentifier digestAlg, SignedData signed, DERObject detached) throws Exception{
		byte[] expected = null;
		Enumeration e = attrs.getObjects();
		
		while(e.hasMoreElements()){
			// Each attribute is a SEQUENCE of its type OID and a SET of values; the expected
			// digest is the first value of the messageDigest attribute, and a later duplicate of
			// that attribute replaces an earlier one.
			ASN1Sequence attr = ASN1Sequence.getInstance(e.nextElement());
			
			if(PKCSObjectIdentifiers.pkcs_9_at_messageDigest.equals(attr.getObjectAt(0))){
				expected = ASN1OctetString.getInstance(((ASN1Set)attr.getObjectAt(1)).getObjectAt(0)).getOctets();
			}
		}
		
		DEREncodable content = (signed.getEncapContentInfo() != null) ? signed.getEncapContentInfo().getContent() : null;
		
		if(content == null){
			content = detached;
		}
		
		// Maps the digest OID to the name digest() passes to MessageDigest; for example id_sha256
		// gives "SHA256".
		String name = isEqualsOID(digestAlg, PKCSObjectIdentifiers.md5) ? "MD5"
				: isEqualsOID(digestAlg, OIWObjectIdentifiers.idSHA1) ? "SHA1"
				: isEqualsOID(digestAlg, NISTObjectIdentifiers.id_sha224) ? "SHA224"
				: isEqualsOID(digestAlg, NISTObjectIdentifiers.id_sha256) ? "SHA256"
				: isEqualsOID(digestAlg, NISTObjectIdentifiers.id_sha384) ? "SHA384"
				: isEqualsOID(digestAlg, NISTObjectIdentifiers.id_sha512) ? "SHA512" : null;
		
		if(name == null){
			return true;
		}
		// Without an expected value or any content there is nothing to compare, so the check
		// fails.
		if(expected == null || content == null){
			return false;
		}
		
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// The freshly computed digest is collected in bo, then compared with the attribute value
		// over the full length of both arrays.
		digest(toInputStream(ASN1OctetString.getInstance(content).getOctets()), bo, name);
		
		return MessageDigest.isEqual(expected, bo.toByteArray());
	}
	
	/**
	 * Closes obj when it is an InputStream or OutputStream; null and other types do nothing, which
	 * lets it run in finally blocks without replacing an exception already in flight.
	 */
	public void streamClose(Object obj){
		if(obj != null){
			try{
				if(obj instanceof InputStream){
					((InputStream)obj).close();
				} else if(obj instanceof OutputStream){
					((OutputStream)obj).close();
				}
			}catch(Exception e){
				// close failures are ignored
			}
		}
	}
	
	/**
	 * Hashes everything readable from in, 5120 bytes at a time, and writes the digest bytes to
	 * out; neither stream is closed here, so callers own both.
	 */
	public void digest(InputStream in, OutputStream out, String digestAlg) throws IOException, NoSuchAlgorithmException, NoSuchProviderException{
		MessageDigest alg = MessageDigest.getInstance(digestAlg, "Eldelor");
		int len = 0;
		
		byte[] temp = new byte[5120];
		
		while((len = in.read(temp)) != -1){
			alg.update(temp, 0, len);
		}
		
		out.write(alg.digest());
		out.flush();
	}
	
	/**
	 * Runs the cipher over in by reading through a CipherInputStream, so the cipher's mode, key
	 * and IV must already be set by init. Output goes to out in pieces of up to 1 MiB; closing the
	 * CipherInputStream in finally also closes in, while out is only flushed.
	 */
	public void toBlockCipher(InputStream in, OutputStream out, 
			Cipher cipher) throws IOException{
		
		int len = 0;
		
		CipherInputStream encIn = null;
		byte[] temp = new byte[1048576];
		
		try{
			encIn = new CipherInputStream(in, cipher);
			while((len = encIn.read(temp)) != -1){
				out.write(temp, 0, len);
			}
			out.flush();
		}finally{
			streamClose(encIn);
		}
	}
	
	/**
	 * Byte-array form of the stream version; the array is read through a ByteArrayInputStream.
	 */
	public void toBlockCipher(byte[] data, OutputStream out, 
			Cipher cipher) throws IOException{
		
		toBlockCipher(toInputStream(data), out, cipher);
	}
	
	/**
	 * Returns the whole processed result in memory, for callers that embed it in an octet string.
	 */
	public byte[] toBlockCipher(byte[] data, 
			Cipher cipher) throws IOException{
		
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		
		toBlockCipher(data, bo, cipher);
		
		return bo.toByteArray();
	}
	
	/**
	 * True only when both pairs match ignoring case; for example ("rsa", "RSA", "sha256",
	 * "SHA256") matches, which lets getSigAlgIdentifier accept key algorithm names in any case.
	 */
	private boolean equals(String key1, String key2, String getKey, String checkKey){
		if(key1.equalsIgnoreCase(key2) && getKey.equalsIgnoreCase(checkKey)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Rejects null with an error code and a PKCS7Exception naming the field; empty arrays and
	 * strings pass.
	 */
	private void checkData(Object obj, String checkName) throws PKCS7Exception{
		if(obj == null){
			JCEUtil.setErrorcode("20007");
			throw new PKCS7Exception("(EldeLor) CMSMessage " + checkName + " value is null");
		}
	}
	
	/**
	 * Reads in to its end in 16 KiB chunks and returns all bytes; the same variable first holds
	 * the buffer, then the result. Any failure, checked or not, is thrown on unchanged through
	 * rethrow, and in is not closed.
	 */
	public byte[] inputStreamToByteArray(InputStream in){
		int len = 0;
		
		byte[] context = new byte[16384];
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		
		try{
			while((len = in.read(context)) != -1){
				bo.write(context, 0, len);
			}
			
			context = bo.toByteArray();
		}catch(Exception e){
			throw rethrow(e);
		}finally{
			try{
				bo.close();
			}catch(IOException e){}
		}
		
		return context;
	}
	
	/**
	 * Reads one DER object and sets contentInfo from it. A SEQUENCE is classified by element
	 * count: five elements are wrapped as bare SignedData, three as bare EnvelopedData, and two
	 * are read as a ContentInfo of type and content. For example, a bare EnvelopedData of version,
	 * recipientInfos and encryptedContentInfo has three elements. Other sizes leave contentInfo as
	 * it was.
	 */
	private void setContentInfo(ASN1InputStream stream) throws IOException{
		DERObject obj = stream.readObject();
		
		if (obj instanceof ASN1Sequence){
			ASN1Sequence seq = (ASN1Sequence) obj;
			
			if (seq.size() == 5){
				contentInfo = new ContentInfo(SIGNED_DATA, seq);
			}else if(seq.size() == 3){
				contentInfo = new ContentInfo(ENVELOPED_DATA, seq);
			}else if(seq.size() == 2){
				contentInfo = ContentInfo.getInstance(obj);
			}else {
				return;
			}
		}else if(((Object) obj) instanceof ContentInfo){
			contentInfo = ContentInfo.getInstance(obj);
		}
	}
	
	/**
	 * Writes the octets of a plain data ContentInfo to out and returns out; failures are printed
	 * through KCaseLogging and wrapped in PKCS7Exception.
	 */
	private OutputStream verifyData(ASN1InputStream stream, OutputStream out) throws PKCS7Exception{
		try{
			checkData(stream, "Content");
			
			out.write(ASN1OctetString.getInstance(contentInfo.getContent()).getOctets());
			out.flush();
		}catch(Exception e){
			KCaseLogging.print(e);
			
			// The generic read error code is set only when no earlier code was recorded, so a more
			// specific code set deeper in the call survives.
			if(JCEUtil.getErrorcode() == 0){
				JCEUtil.setErrorcode("60012");
			}
			
			throw new PKCS7Exception(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) CMSMessage : Data get error    ")));
		}
		
		return out;
	}
	
	/**
	 * Decrypts password-encrypted content. The salt and iteration count come from the PBE
	 * parameters of the content-encryption algorithm, the key is derived from password by the
	 * factory matching the algorithm OID, and the decrypted bytes are streamed to out. For a
	 * message from encryptedData with "SEED", SEED1 selects PBEWITHSHA1ANDSEED with the 8-byte
	 * salt and 1024 iterations written there. secretKey and pbeParamSpec keep the values used.
	 */
	private void verifyEncrypted(ASN1InputStream stream, OutputStream out, char[] password) throws PKCS7Exception{
		try{
			// The content is re-encoded and parsed again as a SEQUENCE before EncryptedData reads
			// it.
			EncryptedData encData = EncryptedData.getInstance(ASN1Sequence.getInstance(contentInfo.getContent().getDERObject().getEncoded()));
			EncryptedContentInfo encContentInfo = encData.getEncryptedContentInfo();
			AlgorithmIdentifier contentEncryptionAlgorithm = encContentInfo.getContentEncryptionAlgorithm();
			
			PBEKeySpec pbParam = new PBEKeySpec(password);
			PBEParameter param = PBEParameter.getInstance(contentEncryptionAlgorithm.getParameters());
			
			pbeParamSpec = new PBEParameterSpec(param.getSalt(), param.getIterationCount().intValue());
			
			ASN1ObjectIdentifier cipher = contentEncryptionAlgorithm.getAlgorithm();
			
			SecretKeyFactory fac = null;
			Cipher pCip = null;
	
			if(cipher.equals(DEFAULT_ALGORITHM_OID)){
				// PBEWithSHA1AndDES
				fac = SecretKeyFactory.getInstance("PBEWithSHA1AndDES", "Eldelor");
				pCip = Cipher.getInstance("PBEWithSHA1AndDES", "Eldelor");
			} else if(cipher.equals(SEED1)){
				// SEED
				fac = SecretKeyFactory.getInstance("PBEWithSHA1AndSEED", "Eldelor");
				pCip = Cipher.getInstance("PBEWITHSHA1ANDSEED", "Eldelor");
			} else if(cipher.equals(DESEDE)){
				// DES-3Key
				fac = SecretKeyFactory.getInstance("PBEWithSHAAnd3-KeyTripleDES-CBC", "Eldelor");
				pCip = Cipher.getInstance("PBEWithSHAAnd3-KeyTripleDES-CBC", "Eldelor");
			} else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor) getEncryptedData's cipher algoirthm is not exist " + cipher);
			}

			// The password becomes the key here; the salt and count only enter through
			// pbeParamSpec when the cipher is initialised.
			secretKey = fac.generateSecret(pbParam);
			
			pCip.init(Cipher.DECRYPT_MODE, secretKey, pbeParamSpec);
			
			toBlockCipher(encContentInfo.getEncryptedContent().getOctets(), out, pCip);
		}catch(Exception e){
			KCaseLogging.print(e);
			
			if(JCEUtil.getErrorcode() == 0){
				JCEUtil.setErrorcode("60012");
			}
			throw new PKCS7Exception(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) CMSMessage : Data get error    ")));
		}
	}
	
	/**
	 * Decrypts enveloped content for the recipient identified by cert. The three objects after the
	 * ContentInfo are read first: a file name, a time and, in file mode, the encrypted content;
	 * each may be absent. The session key comes from the RecipientInfo matching cert, unwrapped
	 * with privKey, and is used with the IV from the algorithm parameters to decrypt into out.
	 */
	private void verifyEnvelopedData(ASN1InputStream stream, OutputStream out, Certificate cert, 
			PrivateKey privKey) throws IOException, PKCS7Exception{
		// check fileName
		setFileName(stream.readObject());
		// check time
		setTime(stream.readObject());
		DERObject envelopedData = stream.readObject();
		
		EnvelopedData _envData = EnvelopedData.getInstance(ASN1Sequence.getInstance(contentInfo.getContent()));
		Enumeration _enum = _envData.getRecipientInfos().getObjects();

		byte[] encKey = null;
		String key_alg = "RSA";
		
		boolean isCheck = false;
		
		RecipientInfo recipientInfo = null;
		KeyTransRecipientInfo _issuer = null;
		
		// Searches untagged RecipientInfos for one whose serial number and issuer name match cert,
		// comparing issuer names as strings ignoring case; the loop stops at the first match and
		// leaves _issuer on it, while tagged choices are skipped.
		while(_enum.hasMoreElements()){
			recipientInfo = RecipientInfo.getInstance((ASN1Encodable)_enum.nextElement());
			
			if(recipientInfo.isTagged()){
				continue;
			}else{
				_issuer = (KeyTransRecipientInfo)recipientInfo.getInfo();
				
				IssuerAndSerialNumber id = (IssuerAndSerialNumber)_issuer.getRecipientIdentifier().getId();
				
				ASN1Object pKeyAlg = _issuer.getKeyEncryptionAlgorithm().getAlgorithm();
				
				// A recipient whose key encryption algorithm is RSAES-OAEP switches the unwrap
				// transformation to "RSA/OAEP"; otherwise plain "RSA" is used.
				if(pKeyAlg != null && pKeyAlg.equals(PKCSObjectIdentifiers.id_RSAES_OAEP)){
					key_alg = "RSA/OAEP";
				}
				
				RDN[] rdns = id.getName().getRDNs();
				
				if(((X509CertificateObject)cert).getSerialNumber().equals(id.getSerialNumber().getValue()) && 
						((X509CertificateObject)cert).getIssuerDN().getName().equalsIgnoreCase(DN.getAltDN(rdns))){
					isCheck = true;
					break;
				}
			}
		}
		
		if(recipientInfo.isTagged()) throw new PKCS7Exception("(EldeLor) getEnvelopedData() : unsupported receipientInfo choice tag");
		// Reached when no untagged recipient matched both the serial number and the issuer name.
		if(!isCheck) throw new PKCS7Exception("(EldeLor) getEnvelopedData() : Invalid Recepient");
		
		encKey = _issuer.getEncryptedKey().getOctets();
		
		if(encKey != null){
			try {
				Cipher cipher = Cipher.getInstance(key_alg, "Eldelor");
		
				cipher.init(Cipher.DECRYPT_MODE, privKey);
		
				// The unwrapped bytes are the raw block-cipher key; unwrap failures become
				// PKCS7Exception carrying the cause's message.
				encKey = cipher.doFinal(encKey);
			
			} catch (Exception e) {
				throw new PKCS7Exception("(EldeLor) getEnvelopedData's Sessionkey decrypt " + e.getMessage());
			}
		}else{
			throw StringBuilderHelper.newException("30034", "(EldeLor) getEnvelopedData's encryptedkey is null");
		}
		
		EncryptedContentInfo encContentInfo = _envData.getEncryptedContentInfo();
		AlgorithmIdentifier contentEncryptionAlgorithm = encContentInfo.getContentEncryptionAlgorithm();
		
		ASN1ObjectIdentifier cipherAlg = contentEncryptionAlgorithm.getAlgorithm();
		
		try {
			Cipher cipher = null;

			// Each content OID pairs with the same CBC/PKCS5Padding transformation and key
			// algorithm the builders use, so DES, SEED, triple DES and ARIA content written by
			// this class can be read back.
			if (cipherAlg.equals(OIWObjectIdentifiers.desCBC)) {
				cipher = Cipher.getInstance("DES/CBC/PKCS5Padding", "Eldelor");
				secretKey = new SecretKeySpec(encKey, "DES");
			} else if (cipherAlg.equals(KISAObjectIdentifiers.seedCBC)) {
				cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
				secretKey = new SecretKeySpec(encKey, "SEED");
			} else if (cipherAlg.equals(PKCSObjectIdentifiers.des_EDE3_CBC)) {
				cipher = Cipher.getInstance("DESEDE/CBC/PKCS5Padding", "Eldelor");
				secretKey = new SecretKeySpec(encKey, "DESEDE");
			} else if(cipherAlg.equals(KISAObjectIdentifiers.ariaCBC)){
				cipher = Cipher.getInstance("ARIA/CBC/PKCS5Padding", "Eldelor");
				secretKey = new SecretKeySpec(encKey, "ARIA");
			} else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor)getEnvelopedData's CipherAlgorithm is not exist" + cipherAlg.toString());
			}
			
			byte[] iv = null;
			
			try{
				ASN1OctetString ivByte = ASN1OctetString.getInstance(contentEncryptionAlgorithm.getParameters());
				iv = ivByte.getOctets();
			} catch(Exception e){
				// fall back to a fixed IV when the parameters carry none
				iv = "0123456789012345".getBytes(); 
			}
			
			byte[] cont = null;
			
			// Content inside the EncryptedContentInfo is used when present; otherwise the octet
			// string that a file-mode builder appended after the ContentInfo supplies it.
			if(encContentInfo.getEncryptedContent() != null){
				cont = encContentInfo.getEncryptedContent().getOctets();
			} else if(envelopedData != null){
				cont = ASN1OctetString.getInstance(envelopedData).getOctets();
			}
			
			// The IV is kept in the iv field alongside secretKey after decryption.
			this.iv = new IvParameterSpec(iv);
	    	cipher.init(Cipher.DECRYPT_MODE, secretKey, this.iv);
	    	
	    	toBlockCipher(cont, out, cipher);
		} catch (Exception e) {
			throw new PKCS7Exception("(EldeLor) getEnvelopedData's Decrypt encryptedcont " + e.getMessage());
		}
	}
	
	/**
	 * Reads signed-and-enveloped content: finds the RecipientInfo matching cert, unwraps the
	 * session key, decrypts the content into memory, then checks the first SignerInfo against the
	 * signer certificate embedded in the structure.
	 */
	private void verifySignedAndEnveloped(ASN1InputStream stream, OutputStream out, Certificate cert, 
			PrivateKey privKey) throws PKCS7Exception{
		SignedAndEnveloped _sign = SignedAndEnveloped.getInstance(contentInfo.getContent());
		
		Cipher cipher = null;
		byte[] decValue = null;
		
		try{
			boolean isCheck = false;
			Enumeration _enum = _sign.getRecipientInfos().getObjects();
			
			RecipientInfo recipientInfo = null;
			KeyTransRecipientInfo _issuer = null;
			
			// Same recipient matching as verifyEnvelopedData: the first untagged entry whose
			// serial number and issuer name match cert.
			while(_enum.hasMoreElements()){
				recipientInfo = RecipientInfo.getInstance((ASN1Encodable)_enum.nextElement());
				
				if(recipientInfo.isTagged()){
					continue;
				}else{
					_issuer = (KeyTransRecipientInfo)recipientInfo.getInfo();
					
					IssuerAndSerialNumber id = (IssuerAndSerialNumber)_issuer.getRecipientIdentifier().getId();
					
					RDN[] rdns = id.getName().getRDNs();
					
					if(((X509CertificateObject)cert).getSerialNumber().equals(id.getSerialNumber().getValue()) && 
							((X509CertificateObject)cert).getIssuerDN().getName().equalsIgnoreCase(DN.getAltDN(rdns))){
						isCheck = true;
						break;
					}
				}
			}
			
			if(recipientInfo.isTagged()) throw new PKCS7Exception("(EldeLor) getEnvelopedData() : unsupported receipientInfo choice tag");
			if(!isCheck) throw new PKCS7Exception("(EldeLor) getEnvelopedData() : Invalid Recepient");
			
			byte[] encKey = _issuer.getEncryptedKey().getOctets();
			
			if(encKey != null){
				try {
					String key_alg = "RSA";
					
					ASN1Object signatureAlgorithm = _issuer.getKeyEncryptionAlgorithm().getAlgorithm();
					
					// The key transport algorithm is read from the matched recipient only;
					// rsaEncryption and any OID other than RSAES-OAEP keep plain "RSA".
					boolean isRSA = signatureAlgorithm.equals(PKCSObjectIdentifiers.rsaEncryption);
					
					if(!isRSA){
						if(signatureAlgorithm.equals(PKCSObjectIdentifiers.id_RSAES_OAEP)){
							key_alg = "RSA/OAEP";
						}
					}
					
					Cipher keyCipher = Cipher.getInstance(key_alg, "Eldelor");
			
					keyCipher.init(Cipher.DECRYPT_MODE, privKey);
			
					encKey = keyCipher.doFinal(encKey);
				} catch (Exception e) {
					throw new PKCS7Exception("(EldeLor) getEnvelopedData's Sessionkey decrypt " + e.getMessage());
				}
			}else{
				JCEUtil.setErrorcode("30034");
				throw new PKCS7Exception("(EldeLor) getEnvelopedData's encryptedkey is null");
			}
			
			EncryptedContentInfo encContentInfo = _sign.getEncryptedContentInfo();
			AlgorithmIdentifier contentEncryptionAlgorithm = encContentInfo.getContentEncryptionAlgorithm();
			
			ASN1ObjectIdentifier cipherAlg = contentEncryptionAlgorithm.getAlgorithm();

			if (cipherAlg.equals(OIWObjectIdentifiers.desCBC)) {
				cipher = Cipher.getInstance("DES/CBC/PKCS5Padding", "Eldelor");
				secretKey = new SecretKeySpec(encKey, "DES");
			} else if (cipherAlg.equals(KISAObjectIdentifiers.seedCBC)) {
				cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
				secretKey = new SecretKeySpec(encKey, "SEED");
			} else if (cipherAlg.equals(PKCSObjectIdentifiers.des_EDE3_CBC)) {
				cipher = Cipher.getInstance("DESEDE/CBC/PKCS5Padding", "Eldelor");
				secretKey = new SecretKeySpec(encKey, "DESEDE");
			} else if(cipherAlg.equals(KISAObjectIdentifiers.ariaCBC)){
				cipher = Cipher.getInstance("ARIA/CBC/PKCS5Padding", "Eldelor");
				secretKey = new SecretKeySpec(encKey, "ARIA");
			} else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor)getEnvelopedData's CipherAlgorithm is not exist" + cipherAlg.toString());
			}
			
			// Here the IV must be present as an octet string in the algorithm parameters;
			// otherwise decryption fails and is wrapped below.
			iv = new IvParameterSpec(ASN1OctetString.getInstance(contentEncryptionAlgorithm.getParameters()).getOctets());
	    	cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
	    	
	    	// The whole decrypted content is kept in decValue because the signature check below
	    	// needs it.
	    	decValue = toBlockCipher(encContentInfo.getEncryptedContent().getOctets(), cipher);
		}catch(Exception e){
			KCaseLogging.print(e);
			
			throw new PKCS7Exception("(EldeLor) SignedEnvelopedData's Decrypt encryptedcont " + e.getMessage());
		}
		
		try{
			// The encoded signer certificate is passed to CMSMessageUtil.getCertificate and cast;
			// the code treats a null result as a missing signer certificate.
			X509CertificateObject pCert = (X509CertificateObject)CMSMessageUtil.getCertificate(_sign.getCertificate().getDERObject().getDEREncoded());
			
			if(pCert == null){
				JCEUtil.setErrorcode("60027");
				throw new CertException("(EldeLor) getSignedAndEnvelopedData : The SignedData doesn't have the field for signer's certificate.");
			}
			
			Enumeration _enum2 = _sign.getSignerInfos().getObjects();

			// Only the first SignerInfo is checked, with the Signature chosen from its digest and
			// signature algorithm identifiers.
			if(_enum2 != null && _enum2.hasMoreElements()){
				DEREncodable signedDataSequence = (DEREncodable)_enum2.nextElement();
				
				KCaseLogging.println("DEREncodable : \n" + ASN1Dump.dumpAsString(signedDataSequence));
				
				SignerInfo signer = SignerInfo.getInstance(signedDataSequence);
				
				// the signature value is encrypted with the content cipher
				byte[] signValue = cipher.doFinal(signer.getEncryptedDigest().getOctets());

				Signature sig = getSignature(signer.getDigestAlgorithm(), signer.getDigestEncryptionAlgorithm());
				
				// sig is fed decValue, the decrypted content, and must accept signValue, the
				// decrypted signature value.
				sig.initVerify(pCert);
				sig.update(decValue);
				
				// A failed check sets its own error code before throwing, and the outer catch
				// rewraps it keeping only its message.
				if(!sig.verify(signValue)){
					JCEUtil.setErrorcode("80014");
					throw new PKCS7Exception("(EldeLor) Failed to validate electronic signatures. : " + signer.getDigestAlgorithm().getAlgorithm()
							+ ", SignAlgorithm : " + signer.getDigestEncryptionAlgorithm().getAlgorithm());
				}
			}
		}catch(Exception e){
			KCaseLogging.print(e);
			throw new PKCS7Exception(e.getMessage());
		}
	}
	
	/**
	 * Builds an initialised CBC/PKCS5Padding cipher from algo, secretKey and iv, so
	 * setBlockcipherKeySet must run first; for algo "SEED" the transformation is
	 * "SEED/CBC/PKCS5Padding".
	 */
	private Cipher getSymBlockCipher(int mode) throws Exception{
		Cipher cipher = Cipher.getInstance(algo + "/CBC/PKCS5Padding", "Eldelor");
		
		cipher.init(mode, secretKey, iv);
		
		return cipher;
	}
	
	/**
	 * Maps a key algorithm name and a digest name to the signature identifier the builders write,
	 * without parameters. Five pairs are accepted: RSA with MD5, SHA1 or SHA256, and KCDSA with
	 * SHA1 or SHA256; any other pair, such as RSA with SHA512, sets an error code and throws.
	 */
	private AlgorithmIdentifier getSigAlgIdentifier(String keyAlgorithm, String digestAlg) throws OIDNotFoundException{
		ASN1ObjectIdentifier sigAlg = null;

		if(equals(keyAlgorithm, "RSA", digestAlg, "MD5")){
			sigAlg = PKCSObjectIdentifiers.md5WithRSAEncryption;
		}else if(equals(keyAlgorithm, "RSA", digestAlg, "SHA1")){
			sigAlg = PKCSObjectIdentifiers.sha1WithRSAEncryption;
		}else if(equals(keyAlgorithm, "RSA", digestAlg, "SHA256")){
			sigAlg = PKCSObjectIdentifiers.sha256WithRSAEncryption;
		}else if(equals(keyAlgorithm, "KCDSA", digestAlg, "SHA1")){
			sigAlg = KISAObjectIdentifiers.kcdsaWithHAS160;
		}else if(equals(keyAlgorithm, "KCDSA", digestAlg, "SHA256")){
			sigAlg = KISAObjectIdentifiers.kcdsa1;
		}
		
		if(sigAlg == null){
			JCEUtil.setErrorcode("60003");
			throw new OIDNotFoundException("(EldeLor) signedData's Digital Signature Algorithm does not support  : " + keyAlgorithm + "With" + digestAlg);
		}
		
		return new AlgorithmIdentifier(sigAlg);
	}
	
	/**
	 * Maps an exact, case-sensitive digest name to its OID: "SHA256" works but "sha256" throws.
	 */
	private AlgorithmIdentifier getDigetstAlgIdentifier(String digestAlg) throws OIDNotFoundException{
		ASN1ObjectIdentifier digestAlgorithm;
	
		if(digestAlg.equals("MD5")){
			digestAlgorithm = PKCSObjectIdentifiers.md5;
		}else if(digestAlg.equals("SHA1")){
			digestAlgorithm = OIWObjectIdentifiers.idSHA1;
		}else if(digestAlg.equals("SHA256")){
			digestAlgorithm = NISTObjectIdentifiers.id_sha256;
		}else if(digestAlg.equals("SHA512")){
			digestAlgorithm = NISTObjectIdentifiers.id_sha512;
		}else if(digestAlg.equals("SHA224")){
			digestAlgorithm = NISTObjectIdentifiers.id_sha224;
		}else{
			JCEUtil.setErrorcode("60003");
			throw new OIDNotFoundException("(EldeLor) signedData's Message Digest algorithm is not defined : " + digestAlg);
		}
		
		return new AlgorithmIdentifier(digestAlgorithm);
	}
	
	/**
	 * Builds the content-encryption identifier for a named cipher, with the current IV as an octet
	 * string parameter that the readers later parse back.
	 */
	private AlgorithmIdentifier getBlockCipherAlgorithmIdentifier(String cipherAlg) throws OIDNotFoundException{
		ASN1ObjectIdentifier cipherAlgorithm;
		
		if(cipherAlg.equals("DES")){
			cipherAlgorithm = OIWObjectIdentifiers.desCBC;
		}else if(cipherAlg.equals("SEED")){
			cipherAlgorithm = KISAObjectIdentifiers.seedCBC;
		}else if(cipherAlg.equals("DESEDE")){
			cipherAlgorithm = PKCSObjectIdentifiers.des_EDE3_CBC;
		}else if(cipherAlg.equals("ARIA")){
			cipherAlgorithm = KISAObjectIdentifiers.ariaCBC;
		}else{
			JCEUtil.setErrorcode("60004");

			throw new OIDNotFoundException("(EldeLor) envelopedData's cipherAlgorithm is not defined, " + cipherAlg);
		}
		
		return new AlgorithmIdentifier(cipherAlgorithm, new DEROctetString(iv.getIV()));
	}
	
	/**
	 * Same mapping as getBlockCipherAlgorithmIdentifier, but driven by the algo field, so it
	 * reflects the last setBlockcipherKeySet call.
	 */
	private AlgorithmIdentifier getContentEncryptionAlgorithm() throws OIDNotFoundException{
		ASN1ObjectIdentifier cipherAlgorithm;
		
		if(algo.equals("DES")){
			cipherAlgorithm = OIWObjectIdentifiers.desCBC;
		}else if(algo.equals("SEED")){
			cipherAlgorithm = KISAObjectIdentifiers.seedCBC;
		}else if(algo.equals("DESEDE")){
			cipherAlgorithm = PKCSObjectIdentifiers.des_EDE3_CBC;
		}else if(algo.equals("ARIA")){
			cipherAlgorithm = KISAObjectIdentifiers.ariaCBC;
		}else{
			JCEUtil.setErrorcode("60004");

			throw new OIDNotFoundException("(EldeLor) envelopedData's CipherAlgorithm is not defined, " + algo);
		}
		
		return new AlgorithmIdentifier(cipherAlgorithm, new DEROctetString(iv.getIV()));
	}
	
	/**
	 * Creates a fresh random key and IV for the named cipher and stores them with the name in
	 * algo, secretKey and iv. Sizes in bytes: DES 8 and 8, SEED 16 and 16, DESEDE 24 and 8, ARIA
	 * 16 and 16; for example "DESEDE" gives a 24-byte key and an 8-byte IV. An unknown name sets
	 * an error code and throws before any field changes.
	 */
	private void setBlockcipherKeySet(String cipherAlgorithm) throws OIDNotFoundException{
		
			SecureRandom random = new SecureRandom();
			int keySize = 0;
			int ivSize = 0;
			
			if(cipherAlgorithm.equals("DES")){
				keySize = 8;
				ivSize = 8;
			}else if(cipherAlgorithm.equals("SEED")){
				keySize = 16;
				ivSize = 16;
			}else if(cipherAlgorithm.equals("DESEDE")){
				keySize = 24;
				ivSize = 8;
			}else if(cipherAlgorithm.equals("ARIA")){
				keySize = 16;
				ivSize = 16;
			}else{
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor) envelopedData's CipherAlgorithm is not defined, " + cipherAlgorithm);
			}
			
			byte[] key = new byte[keySize];
			byte[] iv = new byte[ivSize];
		
			random.nextBytes(key);
			random.nextBytes(iv);
			
			algo = cipherAlgorithm;
			secretKey = new SecretKeySpec(key, cipherAlgorithm);
			this.iv = new IvParameterSpec(iv);
	}
	
	
	/**
	 * Builds one KeyTransRecipientInfo per collected certificate, in list order: the recipient is
	 * named by the certificate's issuer and serial number, and secretKey is encrypted with the
	 * certificate's public key under rsaEncryption with a NULL parameter. One RSA cipher is
	 * reinitialised for each certificate. secretKey must already be set, and an empty list gives
	 * an empty set.
	 */
	private ASN1Set getRecipientInfos() throws Exception{
		ASN1EncodableVector recipientInfos = new ASN1EncodableVector();
		
		AlgorithmIdentifier key_alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
		Cipher rsaCip = Cipher.getInstance("RSA", "Eldelor");
		
		X509CertificateObject[] x509Cert = new X509CertificateObject[certRecipient.size()];
		
		for(int i = 0 ; i < certRecipient.size() ; i++){
			x509Cert[i] = (X509CertificateObject)certRecipient.get(i);
			
			rsaCip.init(Cipher.ENCRYPT_MODE, x509Cert[i]);
			RecipientIdentifier recip_id = new RecipientIdentifier(new IssuerAndSerialNumber(x509Cert[i].getIssuerDnName(), x509Cert[i].getSerialNumber()));
			
			KeyTransRecipientInfo trans = new KeyTransRecipientInfo(recip_id , key_alg, new DEROctetString(rsaCip.doFinal(secretKey.getEncoded())));
			
			recipientInfos.add(new RecipientInfo(trans));		
		}
		
		return new BERSet(recipientInfos);
	}
	
	/**
	 * Adds one recipient to any already collected, then builds the message for all of them.
	 */
	public byte[] envlopeData(byte[] input, Certificate cert, String cipherAlgorithm) throws PKCS7Exception{
		addRecipientCert(cert);
		
		return envlopeData(input, cipherAlgorithm);
	}
	
	/**
	 * Adds the certificates in cert to the collected recipients; addRecipientCert rejects a null
	 * or empty array.
	 */
	public byte[] envlopeData(byte[] input, Certificate[] cert, String cipherAlgorithm) throws PKCS7Exception{
		addRecipientCert(cert);
		
		return envlopeData(input, cipherAlgorithm);
	}

	/**
	 * Builds an enveloped ContentInfo for all collected recipients: new key and IV, wrapped keys,
	 * CBC encryption of input, then DER encoding. The null check on certRecipient only rejects a
	 * missing list; an empty list still yields a message with no recipients.
	 */
	private byte[] envlopeData(byte[] input, String cipherAlgorithm) throws PKCS7Exception{
		try{
			// check data
			checkData(input, "envlopeData");
			checkData(certRecipient, "Certificate");
			checkData(cipherAlgorithm, "cipherAlgorithm");
			
			setBlockcipherKeySet(cipherAlgorithm);
			
			// recipientInfos
			ASN1Set recipientInfos = getRecipientInfos();
			
			// encrypted	
			Cipher cipher = getSymBlockCipher(Cipher.ENCRYPT_MODE);
			
			byte[] encData = toBlockCipher(input, cipher);
			
			// EncryptedContentInfo
			EncryptedContentInfo encContentInfo = new EncryptedContentInfo(DATA, getBlockCipherAlgorithmIdentifier(algo), (isFile) ? null : new DEROctetString(encData));
			EnvelopedData envData = new EnvelopedData(null, recipientInfos, encContentInfo, null);

			ASN1Encodable contentInfo = new ContentInfo(ENVELOPED_DATA, envData);
			
			// File-mode layout: ContentInfo, UTF8String file name, UTCTime of now, octet string of
			// the encrypted bytes; verifyEnvelopedData reads the last three back in the same
			// order.
			if(isFile){
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				
				out.write(contentInfo.getDEREncoded());
				// file 이름 set
				out.write(new DERUTF8String(fileName).getDEREncoded());
				
				// time set
				out.write(new DERUTCTime(new Date()).getDEREncoded());
				out.write(new DEROctetString(encData).getDEREncoded());
				
				return out.toByteArray();
			}else{
				return contentInfo.getDEREncoded();
			}
		}catch(Exception e){
			// Errors keep any code already set and otherwise get the generic build error code,
			// then become a PKCS7Exception built by SdkHelpers.appendException from the cause and
			// a message prefix.
			if(JCEUtil.getErrorcode() == 0){
				JCEUtil.setErrorcode("60013");
			}
			
			throw new PKCS7Exception(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) PKCS7 : envelopedData's generate Error    ")));
		}finally{
			// the recipients added for this message are not kept for the next one
			certRecipient.clear();
		}
	}
	
	/**
	 * Builds a bare EnvelopedData, not wrapped in a ContentInfo, whose recipients get the session
	 * key wrapped with RSA-OAEP. The certificates are also added to certRecipient, which is
	 * cleared at the end, while the recipient loop reads the cert array itself. The content is
	 * encrypted in one doFinal call rather than streamed.
	 */
	public byte[] envelopedDataCMS(byte[] input, Certificate[] cert, String cipherAlgorithm) throws PKCS7Exception{
		addRecipientCert(cert);
		
		if(input == null){
			throw StringBuilderHelper.newException("20007", "(EldeLor) envelopedData's input value is null");
		}
		
		if(cert == null){
			throw StringBuilderHelper.newException("20007", "(EldeLor) envelopedData's Certificate value is null");
		}
		
		if(cipherAlgorithm == null){
			throw StringBuilderHelper.newException("20007", "(EldeLor) envelopedData's CipherAlgorithm value is null");
		}
		
		try{
			setBlockcipherKeySet(cipherAlgorithm);
			
			RecipientIdentifier recipientIdentifier;
			KeyTransRecipientInfo keyInfo;
			AlgorithmIdentifier key_alg;
			Cipher rsaCip;
			
			// Each certificate must be an X509CertificateObject; another type fails the cast and
			// ends in the wrapped error.
			X509CertificateObject[] x509Cert = new X509CertificateObject[cert.length];
			
			for(int i = 0 ; i < cert.length ; i++){
				x509Cert[i] = (X509CertificateObject)cert[i];
			}
			
			// recipientInfos
			ASN1EncodableVector recipientInfos = new ASN1EncodableVector();
			
			for(int i = 0 ; i < x509Cert.length ; i++){
				recipientIdentifier = new RecipientIdentifier(new IssuerAndSerialNumber(x509Cert[i].getIssuerDnName(), x509Cert[i].getSerialNumber()));
				
				// RSAES-OAEP identifier with an empty parameter sequence, matching the "RSA/OAEP"
				// cipher used just below; verifyEnvelopedData switches to the same transformation
				// when it sees this OID.
				key_alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSAES_OAEP, new DERSequence());
				
				rsaCip = Cipher.getInstance("RSA/OAEP", "Eldelor");
				rsaCip.init(Cipher.ENCRYPT_MODE, x509Cert[i]);
				keyInfo = new KeyTransRecipientInfo(recipientIdentifier , key_alg, new DEROctetString(rsaCip.doFinal(secretKey.getEncoded())));
				
				recipientInfos.add(new RecipientInfo(keyInfo));		
			}
			
			BERSet recipientInfoSet = new BERSet(recipientInfos);
			
			// Cipher cipher
			Cipher cs = Cipher.getInstance(cipherAlgorithm + "/CBC/PKCS5Padding", "Eldelor");
			cs.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			byte [] encrypted = cs.doFinal(input);
			
			// Block Cipher Algirithm set
			AlgorithmIdentifier contentEncryptionAlgorithm;
			
			// Content OID with the IV as its octet string parameter, the same mapping
			// getBlockCipherAlgorithmIdentifier performs.
			if(cipherAlgorithm.equals("DES")){
				contentEncryptionAlgorithm = new AlgorithmIdentifier(OIWObjectIdentifiers.desCBC, new DEROctetString(iv.getIV()));
			}else if(cipherAlgorithm.equals("SEED")){
				contentEncryptionAlgorithm = new AlgorithmIdentifier(KISAObjectIdentifiers.seedCBC, new DEROctetString(iv.getIV()));
			}else if(cipherAlgorithm.equals("DESEDE")){
				contentEncryptionAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC, new DEROctetString(iv.getIV()));
			}else if(cipherAlgorithm.equals("ARIA")){
				contentEncryptionAlgorithm = new AlgorithmIdentifier(KISAObjectIdentifiers.ariaCBC, new DEROctetString(iv.getIV()));
			}else{
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor) envelopedData's CipherAlgorithm is not defined, " + cipherAlgorithm);
			}
			
			// EncryptedContentinfo content type data
			EncryptedContentInfo encContentInfo = new EncryptedContentInfo(DATA, contentEncryptionAlgorithm, new DEROctetString(encrypted));
			
			// Returned without a ContentInfo; setContentInfo recognises a bare EnvelopedData by
			// its SEQUENCE of three elements.
			return new EnvelopedData(null, recipientInfoSet, encContentInfo, null).getDEREncoded();
		}catch(Exception e){
			if(JCEUtil.getErrorcode() == 0){
				JCEUtil.setErrorcode("60013");
			}
			
			throw new PKCS7Exception(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) PKCS7 : envelopedData's generate Error    ")));
		}finally{
			certRecipient.clear();
		}
	}
	
	
	// signedData 
	public byte[] signedData(byte[] input, Certificate cert, PrivateKey privKey, String digestAlg) throws PKCS7Exception{
		// Builds a SignedData ContentInfo with a single signer and the signer's certificate. The
		// signature covers input directly, with no signed attributes, so signVerify checks it
		// against the content itself. For example, an RSA key with "SHA256" gives digest
		// id_sha256, signature sha256WithRSAEncryption and the Signature name "SHA256WITHRSA".
		byte[] value = null;
		
		try{
			// data 입력 확인.
			checkData(input, "SignedData");
			checkData(cert, "Certificate");
			checkData(privKey, "Private");
			checkData(digestAlg, "Message Digest Algoirthm");
			
			// The certificate must be an X509CertificateObject; its issuer and serial number
			// identify the signer and its structure goes into the certificate set, while the
			// private key's algorithm name picks the signature identifier.
			X509CertificateObject x509Cert = (X509CertificateObject)cert;
					
			// message digest algorithm set
			AlgorithmIdentifier digAlgIdentifier = getDigetstAlgIdentifier(digestAlg);
			
			// signed algorithm set
			AlgorithmIdentifier sigAlgIdentifier = getSigAlgIdentifier(privKey.getAlgorithm(), digestAlg);
			
			// signed value
			byte[] signData = getSignData(getSignAlgName(digAlgIdentifier, sigAlgIdentifier), privKey, input);
				
			// SignerInfo
			IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(x509Cert.getIssuerDnName(), x509Cert.getSerialNumber());
			
			SignerIdentifier signerIdentifier = new SignerIdentifier(issuerAndSerialNumber);
			// No signed or unsigned attributes are included.
			SignerInfo signerInfo = new SignerInfo(signerIdentifier, digAlgIdentifier, 
					null, sigAlgIdentifier, new DEROctetString(signData), null);  
	
			ASN1EncodableVector signerInfoSet = new ASN1EncodableVector();
			signerInfoSet.add(signerInfo);
			BERSet signerInfo_set = new BERSet(signerInfoSet);
			
			// DigestSet
			BERSet digestSet = new BERSet(digAlgIdentifier);
			
			// EncapsulatedContentInfo
			ContentInfo encapsulatedContentInfo = new ContentInfo(DATA, ((isFile) ? null : new DEROctetString(input)));
			
			// EncodedCertificateSet
			X509CertificateStructure connerCert = x509Cert.getCertificate();
			
			ASN1EncodableVector certSet = new ASN1EncodableVector();
			certSet.add(connerCert);
			BERSet certificateSet = new BERSet(certSet);
			
			// signedData
			SignedData signedData = new SignedData(digestSet, encapsulatedContentInfo, certificateSet, null, signerInfo_set);
			
			ASN1Encodable contentInfo = new ContentInfo(SIGNED_DATA, signedData);
			
			// File-mode layout matches the enveloped one, with the plain input as the last octet
			// string; signVerify takes its content from there when the encapsulated content is
			// absent.
			if(isFile){
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				
				out.write(contentInfo.getDEREncoded());
				// file 이름 set
				out.write(new DERUTF8String(fileName).getDEREncoded());
				
				// time set
				out.write(new DERUTCTime(new Date()).getDEREncoded());
				
				out.write(new DEROctetString(input).getDEREncoded());
				
				value = out.toByteArray();
			}else{
				value = contentInfo.getDEREncoded();
			}
		}catch(Exception e){
			KCaseLogging.print(e);

			if(JCEUtil.getErrorcode() == 0){
				JCEUtil.setErrorcode("60013");
			}
			
			throw new PKCS7Exception(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) PKCS7 : signedData type generate error    ")));
		}
		
		return value;
	}
	
	
	/**
	 * Builds a bare SignedAndEnveloped structure: the recipients get the session key under plain
	 * RSA, the content is CBC-encrypted, and the signer's signature over input goes into a single
	 * SignerInfo. The input checks and the key set run before the try, so their exceptions reach
	 * the caller unwrapped.
	 */
	public byte[] signedAndEnvelopedDataCMS(byte[] input, Certificate signCert, PrivateKey privKey, Certificate[] cmp, 
			String cipherAlgorithm, String digestAlg) throws OIDNotFoundException, PKCS7Exception {

		addRecipientCert(cmp);

		checkData(input, "Sign and Envlope Data");
		checkData(certRecipient, "Certificate");
		checkData(cipherAlgorithm, "Cipher Algorithm");
		checkData(digestAlg, "Message Digest Algorithm");
		
		setBlockcipherKeySet(cipherAlgorithm);
		
		byte[] value = null;
		
		try{
			RecipientIdentifier recipientIdentifier;
			KeyTransRecipientInfo keyInfo;
			AlgorithmIdentifier key_alg;
			Cipher rsaCip;
			
			// Recipients are taken from the cmp array; certRecipient, filled above, only serves
			// the null check and is cleared in finally.
			X509CertificateObject[] x509Cert = new X509CertificateObject[cmp.length];
			
			for(int i = 0 ; i < cmp.length ; i++){
				x509Cert[i] = (X509CertificateObject)cmp[i];
			}
			
			// recipientInfos
			ASN1EncodableVector recipientInfos = new ASN1EncodableVector();
			
			for(int i = 0 ; i < x509Cert.length ; i++){
				recipientIdentifier = new RecipientIdentifier(new IssuerAndSerialNumber(x509Cert[i].getIssuerDnName(), x509Cert[i].getSerialNumber()));
				
				// rsaEncryption with a NULL parameter marks plain RSA key transport, which
				// verifySignedAndEnveloped unwraps with "RSA".
				key_alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
				
				rsaCip = Cipher.getInstance("RSA", "Eldelor");
				rsaCip.init(Cipher.ENCRYPT_MODE, x509Cert[i]);
				keyInfo = new KeyTransRecipientInfo(recipientIdentifier , key_alg, new DEROctetString(rsaCip.doFinal(secretKey.getEncoded())));
				
				recipientInfos.add(new RecipientInfo(keyInfo));		
			}
			
			ASN1Set recipientInfoSet = new BERSet(recipientInfos);
			
			// Cipher cipher
			Cipher cs = Cipher.getInstance(cipherAlgorithm + "/CBC/PKCS5Padding", "Eldelor");
			cs.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			// The content is encrypted in one call; the same cipher object is used again below for
			// the signature value.
			byte [] encrypted = cs.doFinal(input);
			
			
			// Block Cipher Algirithm set
			
			AlgorithmIdentifier contentEncryptionAlgorithm;
			
			if(cipherAlgorithm.equals("DES")){
				contentEncryptionAlgorithm = new AlgorithmIdentifier(OIWObjectIdentifiers.desCBC, new DEROctetString(iv.getIV()));
			}else if(cipherAlgorithm.equals("SEED")){
				contentEncryptionAlgorithm = new AlgorithmIdentifier(KISAObjectIdentifiers.seedCBC, new DEROctetString(iv.getIV()));
			}else if(cipherAlgorithm.equals("DESEDE")){
				contentEncryptionAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC, new DEROctetString(iv.getIV()));
			}else if(cipherAlgorithm.equals("ARIA")){
				contentEncryptionAlgorithm = new AlgorithmIdentifier(KISAObjectIdentifiers.ariaCBC, new DEROctetString(iv.getIV()));
			}else{
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor) envelopedData's CipherAlgorithm is not defined, " + cipherAlgorithm);
			}
			
			
			// EncryptedContentinfo content type data
			EncryptedContentInfo encContentInfo = new EncryptedContentInfo(DATA, contentEncryptionAlgorithm, new DEROctetString(encrypted));
			
			
			// digestAlgorithm
			AlgorithmIdentifier digAlgIdentifier = getDigetstAlgIdentifier(digestAlg);
			
			// The signature identifiers come from the private key's algorithm name and digestAlg,
			// as in signedData.
			AlgorithmIdentifier sigAlgIdentifier = getSigAlgIdentifier(privKey.getAlgorithm(), digestAlg);
			String sigAlg = getSignAlgName(digAlgIdentifier, sigAlgIdentifier);
			
			// the signature value is encrypted with the content cipher
			byte[] signValues = cs.doFinal(getSignData(sigAlg, privKey, input));
			
			// signer certificate structure
			X509CertificateStructure sigCert = ((X509CertificateObject)signCert).getCertificate();
			
			// signer identifier
			IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(sigCert.getIssuer(), sigCert.getSerialNumber().getValue());
			// The signer is named by the issuer and serial number read from the certificate
			// structure.
			SignerIdentifier signerIdentifier = new SignerIdentifier(issuerAndSerialNumber);
			
			// signerInfo
			SignerInfo signerInfo = new SignerInfo(signerIdentifier, digAlgIdentifier, 
					null, sigAlgIdentifier, new DEROctetString(signValues), null);
			
			ASN1EncodableVector signerInfoSet = new ASN1EncodableVector();
			signerInfoSet.add(signerInfo);
			
			BERSet signerInfos = new BERSet(signerInfoSet);
			
			BERSet digestSet = new BERSet(digAlgIdentifier);
			
			// EncodedCertificateSet
			
			BERSet encodedCertificates = new BERSet(sigCert);
			
			// SignedAndEnveloped
			SignedAndEnveloped signedData = new SignedAndEnveloped(recipientInfoSet, digestSet, encContentInfo, encodedCertificates, signerInfos);
			
			// Returned without a ContentInfo wrapper.
			value = signedData.getDEREncoded();
		}catch(Exception e){
			if(JCEUtil.getErrorcode() == 0){
				JCEUtil.setErrorcode("60013");
			}
			
			throw new PKCS7Exception(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) CMSMessage : signedAndEnvelopedDataCMS's Generate error    ")));
		}finally{
			certRecipient.clear();
		}
		
		return value;
	}
	
	/**
	 * Builds the same SignedAndEnveloped structure as signedAndEnvelopedDataCMS through the shared
	 * helpers getRecipientInfos, getSymBlockCipher and getContentEncryptionAlgorithm, then wraps
	 * it in a ContentInfo, the form verify dispatches to verifySignedAndEnveloped.
	 */
	public byte[] signedAndEnvelopedData(byte[] input, Certificate signCert, PrivateKey privKey, Certificate[] cmp, 
			String cipherAlgorithm, String digestAlg) throws OIDNotFoundException, PKCS7Exception {
		addRecipientCert(cmp);
		
		checkData(input, "Sign and Envlope Data");
		checkData(certRecipient, "Certificate");
		checkData(cipherAlgorithm, "Cipher Algorithm");
		checkData(digestAlg, "Message Digest Algorithm");
		
		setBlockcipherKeySet(cipherAlgorithm);
		
		byte[] value = null;
		
		try{
			// RecipientInfos
			ASN1Set recipientInfos = getRecipientInfos();
			
			// Block Cipher Algirithm set
			Cipher cs = getSymBlockCipher(Cipher.ENCRYPT_MODE);
			
			// EncryptedContentInfo
			EncryptedContentInfo encContentInfo = new EncryptedContentInfo(DATA, getContentEncryptionAlgorithm(), 
					new DEROctetString(cs.doFinal(input)));
			
			// digestAlgorithm
			AlgorithmIdentifier digAlgIdentifier = getDigetstAlgIdentifier(digestAlg);
			
			AlgorithmIdentifier sigAlgIdentifier = getSigAlgIdentifier(privKey.getAlgorithm(), digestAlg);
			
			String sigAlg = getSignAlgName(digAlgIdentifier, sigAlgIdentifier);
			
			// cs has already finished the content with doFinal; the signature bytes go through it
			// as a second, separate operation under the same key and IV.
			byte[] signValues = cs.doFinal(getSignData(sigAlg, privKey, input));
			
			// signer certificate structure
			X509CertificateStructure sigCert = ((X509CertificateObject)signCert).getCertificate();
			
			// signer identifier
			IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(sigCert.getIssuer(), sigCert.getSerialNumber().getValue());
			SignerIdentifier signerIdentifier = new SignerIdentifier(issuerAndSerialNumber);
			
			// signerInfo
			SignerInfo signerInfo = new SignerInfo(signerIdentifier, digAlgIdentifier, 
					null, sigAlgIdentifier, new DEROctetString(signValues), null);
			
			ASN1EncodableVector signerInfoSet = new ASN1EncodableVector();
			signerInfoSet.add(signerInfo);
			
			BERSet signerInfos = new BERSet(signerInfoSet);
			
			BERSet digestSet = new BERSet(digAlgIdentifier);
			
			// EncodedCertificateSet
			BERSet encodedCertificates = new BERSet(sigCert);
			
			// SignedAndEnveloped
			SignedAndEnveloped signedData = new SignedAndEnveloped(recipientInfos, digestSet, encContentInfo, encodedCertificates, signerInfos);
			
			//  ContentInfo(Envelope Format)
			ContentInfo contentInfo = new ContentInfo(SIGNEDANDENVELOPED_DATA, signedData);
			
			value = contentInfo.getDEREncoded();
			
		}catch(Exception e){
			if(JCEUtil.getErrorcode() == 0){
				JCEUtil.setErrorcode("60013");
			}
			
			throw new PKCS7Exception(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) CMSMessage : signedAndEnvelopedData's Generate error    ")));
		}finally{
			certRecipient.clear();
		}
		
		return value;
	}
	
	/**
	 * Builds a password-encrypted ContentInfo. A random 8-byte salt and 1024 iterations go both
	 * into the PBE parameters of the algorithm identifier and into the cipher, so verifyEncrypted
	 * can derive the same key from the password. A null name or "DES" selects the default DES
	 * scheme, "SEED" and "DESEDE" their PBE schemes; other names, "ARIA" included, throw.
	 */
	public byte[] encryptedData(byte[] input, char[] password, String cipherAlgorithm) throws PKCS7Exception{
		try{
			// check data
			checkData(input, "encrypted Data");
			checkData(password, "encrypted password");
			
			Cipher _cipher = null;
			byte[] salt = new byte[8];
			// salt set
			new SecureRandom().nextBytes(salt);
			
			// iterator set
			int iterator = 1024;
			
			// contentEncryptionAlgorithm
			String defAlg = null;

			PBEParameter p = new PBEParameter(salt, iterator); 
			AlgorithmIdentifier contentEncryptionAlgorithm = null;
			
			if(cipherAlgorithm == null || cipherAlgorithm.equals("DES")){
				contentEncryptionAlgorithm = new AlgorithmIdentifier(DEFAULT_ALGORITHM_OID, p);	
				defAlg = "PBEWithSHA1AndDES";
			} else if(cipherAlgorithm.equals("SEED")){
				contentEncryptionAlgorithm = new AlgorithmIdentifier(SEED1, p);
				defAlg = "PBEWITHSHA1ANDSEED";
			} else if(cipherAlgorithm.equals("DESEDE")){
				contentEncryptionAlgorithm = new AlgorithmIdentifier(DESEDE, p);
				defAlg = "PBEWithSHAAnd3-KeyTripleDES-CBC";
			} else {
				JCEUtil.setErrorcode("60004");
				throw new OIDNotFoundException("(EldeLor) encryptedData's algorthm is not exist " + cipherAlgorithm + ", pbeAlgorithm " + defAlg);
			}
			
		
			// encryption
			PBEKeySpec pbeSpec = new PBEKeySpec(password);
			SecretKeyFactory fac = SecretKeyFactory.getInstance(defAlg, "Eldelor");
			
			// secretKey now holds the password-derived key, replacing any block-cipher key from an
			// earlier call.
			secretKey = fac.generateSecret(pbeSpec);
			_cipher = Cipher.getInstance(defAlg, "Eldelor");
			this.pbeParamSpec = new PBEParameterSpec(salt, iterator);
			
			_cipher.init(Cipher.ENCRYPT_MODE, secretKey, this.pbeParamSpec);
			
			byte[] encryptedCont = toBlockCipher(input, _cipher);
			
			// EncryptedContentinfo content type data
			EncryptedContentInfo encContentInfo = new EncryptedContentInfo(DATA, contentEncryptionAlgorithm, new DEROctetString(encryptedCont));
			
			// EncryptedData
			EncryptedData envData = new EncryptedData(encContentInfo, null);
	
			// ContentInfo
			ContentInfo contentInfo = new ContentInfo(ENCRYPTED_DATA, envData);
			
			return contentInfo.getDEREncoded();
		}catch(Exception e){
			KCaseLogging.print(e);
			
			if(JCEUtil.getErrorcode() == 0){
				JCEUtil.setErrorcode("60013");
			}
			
			throw new PKCS7Exception(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) PKCS7 : encryptedData type generate error , algorithm : ").append(cipherAlgorithm)
					.append("    ")));
		}
	}
	
	
	/**
	 * Wraps data in a ByteArrayInputStream, which reads the array itself without copying.
	 */
	public InputStream toInputStream(byte[] data){
		return new ByteArrayInputStream(data);
	}
	
	/**
	 * Reads in to its end in 1 MiB chunks and closes it in every case; an IOException is printed
	 * and rethrown as PKCS7Exception.
	 */
	public byte[] toByteArray(InputStream in) throws PKCS7Exception{
		ByteArrayOutputStream out = null;
		byte[] temp = new byte[1048576];
		int len = 0;
		
		try{
			out = new ByteArrayOutputStream();
			
			while((len = in.read(temp)) != -1){
				out.write(temp, 0, len);
			}
			
			out.flush();
		}catch(IOException e){
			KCaseLogging.print(e);
			
			throw new PKCS7Exception("Data Read Exception :" + e.getMessage());
		}finally{
			streamClose(in);
		}
		
		return out.toByteArray();
	}
	
	/**
	 * Adds the certificate as given: no null check, and a duplicate becomes a second RecipientInfo
	 * when the message is built.
	 */
	public void addRecipientCert(Certificate cert){
		certRecipient.add(cert);
	}
	
	/**
	 * Rejects a null or empty array before adding anything, then adds the elements in order.
	 */
	public void addRecipientCert(Certificate[] cert) throws PKCS7Exception{
		if(cert == null || cert.length == 0){
			throw StringBuilderHelper.newException("20007", "(EldeLor) envelopedData's Certificate value is null");
		}
		
		for(int i = 0 ; i < cert.length ; i++){
			addRecipientCert(cert[i]);
		}
	}
	
	/**
	 * Switches the builders to file mode until init runs.
	 */
	public void setFileMode(){
		isFile = true;
	}
	
	/**
	 * Takes the file name only from a UTF8String and then turns on file mode; any other object, or
	 * null, leaves both fields unchanged.
	 */
	private void setFileName(DERObject obj){
		if(obj != null && obj instanceof DERUTF8String){
			fileName = ((DERUTF8String)obj).toString();
			isFile = true;
		}
	}

	/**
	 * Keeps the time only when the object is a UTC time; otherwise time stays as it was.
	 */
	private void setTime(DERObject _time){
		if(_time != null && _time instanceof ASN1UTCTime){
			this.time = new Time((ASN1UTCTime)_time);
		}
	}
	
	/**
	 * Parses one message from in and writes its recovered content to out, creating a
	 * ByteArrayOutputStream when out is null; the returned stream holds the result. keySign and
	 * priv serve the enveloped types, password the encrypted type. Both input streams are closed
	 * in finally. PKCS7Exception passes through as is and other exceptions are wrapped, and the
	 * outer catch throws whatever arrives without wrapping, though the method declares no checked
	 * exceptions.
	 */
	public OutputStream verify(InputStream in, OutputStream out, Certificate keySign, PrivateKey priv, char[] password){
		try{
			ASN1InputStream is = new ASN1InputStream(in);
			
			if(out == null) out = new ByteArrayOutputStream();
			
			try{
				setContentInfo(is);

				// The content type picks the handler; an unknown type sets an error code and
				// throws.
				if (contentInfo.getContentType().equals(DATA)){
					verifyData(is, out);
				}else if (contentInfo.getContentType().equals(ENCRYPTED_DATA)){
					verifyEncrypted(is, out, password);
				}else if (contentInfo.getContentType().equals(ENVELOPED_DATA)){
	 				verifyEnvelopedData(is, out, keySign, priv);
				}else if (contentInfo.getContentType().equals(SIGNED_DATA)){
					signVerify(is, out);
				}else if (contentInfo.getContentType().equals(SIGNEDANDENVELOPED_DATA)){
					verifySignedAndEnveloped(is, out, keySign, priv);
				}else{
					JCEUtil.setErrorcode("60004");
					throw new OIDNotFoundException("(EldeLor) verifyPKCS7's data type is error" + contentInfo.getContentType().toString());
				}
			}catch(PKCS7Exception e){
				throw e;
			}catch(Exception e){
				throw new PKCS7Exception("Unspecified  Exception :" + e.getMessage());
			}finally{
				streamClose(in);
				streamClose(is);
			}
			
			return out;
		}catch(Throwable t){
			// passes the checked exception on without declaring it
			throw rethrow(t);
		}
	}
	
	/**
	 * Throws the given Throwable as is; because T is inferred as an unchecked type at each call
	 * site, the compiler does not require the checked exception to be declared, and the cast does
	 * nothing at run time. The RuntimeException return type only lets callers write throw
	 * rethrow(e).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T{
		throw (T) thrown;
	}
	
	/**
	 * Verifies signed content and writes the content to out. After the ContentInfo it reads an
	 * optional file name, time and appended content, and uses only the first SignerInfo. Without
	 * signed attributes the signature must cover the content; with them it must cover the DER
	 * encoding of the attribute set, and the messageDigest attribute must match the content's
	 * digest. Every embedded certificate is tried, and those that verify are kept in
	 * signCertificate.
	 */
	public void signVerify(ASN1InputStream stream, OutputStream out) throws PKCS7Exception{
		DEREncodable _data;
		DERObject obj2;
		
		try{
			_data = contentInfo.getContent();
					
			setFileName(stream.readObject());

			setTime(stream.readObject());

			// obj2 is the octet string a file-mode signedData appends, or null when none is read.
			obj2 = stream.readObject();
		}catch(IOException e){
			throw new PKCS7Exception("(EldeLor) verifyPKCS7 : ContentInfo decode error     " + e.toString());
		}
		
		try{
			SignedData _signed = SignedData.getInstance(ASN1Sequence.getInstance(_data));
			
			byte[] decValue = null;
			
			AlgorithmIdentifier da = null;
			AlgorithmIdentifier ea = null;
			
			byte[] sign = null;
			ASN1Encodable obj = null;
			
			Enumeration _enum2 = _signed.getSignerInfos().getObjects();
			
			if(_enum2 != null && _enum2.hasMoreElements()){
				DEREncodable signedDataSequence = (DEREncodable)_enum2.nextElement();
				
				SignerInfo signer = SignerInfo.getInstance(signedDataSequence);
				
				ea = signer.getDigestEncryptionAlgorithm();
				sign = signer.getEncryptedDigest().getOctets();
				obj = signer.getAuthenticatedAttributes();
				da = signer.getDigestAlgorithm();
			}
			
			Enumeration _enum = _signed.getCertificates().getObjects();
			
			ArrayList certList = new ArrayList();
			
			if(_enum != null){
				while(_enum.hasMoreElements()){
					ASN1Encodable obj4 = ((DEREncodable)_enum.nextElement()).getDERObject();
					
					// Only SEQUENCE entries, that is plain certificates, are parsed with an X.509
					// CertificateFactory; other entries in the set are skipped.
					if(obj4 instanceof ASN1Sequence){
						CertificateFactory fact = CertificateFactory.getInstance("X.509", "Eldelor");
						Certificate cert = (Certificate)fact.generateCertificate(new ByteArrayInputStream(obj4.getDEREncoded()));
						
						certList.add(cert);
					}
				}
			}else{
				JCEUtil.setErrorcode("60027");
				throw new CertException("(EldeLor) getSignedData's usercert is null");
			}
			
			boolean isExternal = false;
			
			// Without signed attributes the signed bytes are the content itself, taken from the
			// encapsulated content or, when that is empty, from the appended octet string.
			if(obj == null){
				if(_signed.getEncapContentInfo() != null){
					DEREncodable content = _signed.getEncapContentInfo().getContent();
					
					if(content != null){
						decValue = ASN1OctetString.getInstance(content).getOctets();
					}else if(obj2 != null){
						decValue = ASN1OctetString.getInstance(obj2).getOctets();
					}
				}
			}else{
				try{
					// With signed attributes the signature covers the DER encoding of the
					// attribute SET rather than the content, so the content is checked separately
					// through its digest.
					decValue = obj.getDEREncoded();
					isExternal = true;
				}catch(Exception e){}
				
				if(!isMessageDigestMatched((ASN1Set)obj, da, _signed, obj2)){
					JCEUtil.setErrorcode("50024");
					throw new PKCS7Exception("(EldeLor) getSignedData's message digest does not match the content");
				}
			}

			if(decValue == null){
				JCEUtil.setErrorcode("60026");
				throw new PKCS7Exception("(EldeLor) getSignedData's originalValues is null");
			}
				
			if(sign == null){
				JCEUtil.setErrorcode("300015");
				throw new PKCS7Exception("(EldeLor) getSignedData's signedValues is null");
			}
			
			String sigAlgName = getSignAlgName(da, ea);
			
			// Cleared first so certificates from an earlier call never count for this message.
			signCertificate = null;
			
			for(int i = 0 ; i < certList.size() ; i++){
				Certificate cert = (Certificate)certList.get(i);
			
				// Each certificate is tried, so several can be recorded when more than one holds
				// the signing key.
				if(isVerify(sigAlgName, cert, decValue, sign)){
					if(signCertificate == null){
						signCertificate = new ArrayList();
					}
					
					signCertificate.add(cert);
				}
			}
			
			if(signCertificate == null || signCertificate.size() <= 0){
				JCEUtil.setErrorcode("50024");
				throw new PKCS7Exception("(EldeLor)Digital Signature verification Exception: " + da.toString() + ", SignAlgorithm : " + sigAlgName);
			}

			// With signed attributes decValue holds the attributes, so the content is written from
			// the encapsulated content or the appended octet string instead; without them decValue
			// already is the content.
			if(isExternal && _signed.getEncapContentInfo() != null){
				DEREncodable content = _signed.getEncapContentInfo().getContent();
				
				if(content != null){
					out.write(ASN1OctetString.getInstance(content).getOctets());
				}else{
					out.write(ASN1OctetString.getInstance(obj2).getOctets());
				}
			}
			
			if(!isExternal){
				out.write(decValue);
			}
			
		}catch(Exception e){
			if(JCEUtil.getErrorcode() == 0){
				JCEUtil.setErrorcode("60012");
			}
			
			KCaseLogging.print(e);
		
			throw new PKCS7Exception("(EldeLor) PKCS7 : verifyPKCS7's Verify Error    " + e.toString());
		}
	}
	
	/**
	 * Picks a digest name from a certificate's signature algorithm name by substring search,
	 * checked in a fixed order and defaulting to "SHA256". For example "SHA1WITHRSA" misses
	 * SHA256, SHA224, SHA384, SHA512 and MD5 and gives "SHA1"; a certificate that cannot be read
	 * gives an empty name and so the default.
	 */
	public String getDigestAlg(Certificate cert){
		String sigAlgName;
		
		if(cert instanceof X509CertificateObject){
			sigAlgName = ((X509CertificateObject)cert).getSigAlgName();
		}else{
			try {
				sigAlgName = CMSMessageUtil.getCertificate(cert).getSigAlgName();
			} catch (Exception e) { 
				KCaseLogging.print(e);
				sigAlgName = "";
			}
		}
		
		String digestAlg = sigAlgName.toUpperCase();
		String digest = "SHA256";

		if(digestAlg.indexOf("SHA256") > -1){
			digest = "SHA256";
		}else if(digestAlg.indexOf("SHA224") > -1){
			digest = "SHA224";
		}else if(digestAlg.indexOf("SHA384") > -1){
			digest = "SHA384";
		}else if(digestAlg.indexOf("SHA512") > -1){
			digest = "SHA512";
		}else if(digestAlg.indexOf("MD5") > -1){
			digest = "MD5";
		}else if(digestAlg.indexOf("SHA1") > -1){
			digest = "SHA1";
		}
		
		return digest;
	}
	
	/**
	 * Returns the certificates recorded by the last signVerify, copied into a new array; before
	 * any successful verification, or after init, it sets an error code and throws CertException.
	 */
	public Certificate[] getSignCertficates() throws CertException{
		if(signCertificate == null || signCertificate.size() <= 0){
			JCEUtil.setErrorcode("60027");
			throw new CertException("(EldeLor) getSignedData's usercert is null");
		}

		X509CertificateObject[] certObj = new X509CertificateObject[signCertificate.size()];
		signCertificate.toArray(certObj);
		
		return certObj;
	}
}
