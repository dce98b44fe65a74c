/*
 * Runs the client side of a certificate-management exchange with a CA over a framed TCP link.
 * issue() first sends a general message to learn CA policy and the CA certificate, then sends an
 * initialization request carrying a signing request and a key-management request, protected by a
 * MAC keyed from the authorization code. update() runs the same policy fetch, then a key update
 * request signed with the old signing key, then a confirmation. revoke() and suspend() send a
 * signed revocation request for the stored old certificates. All session state lives in the
 * CmpParameter p and CaPolicy pol instances, and p.currentStep steers key reuse, request controls
 * and how sendConf builds its header and protection. bind() must run before connect(), because
 * only bindAddress creates the transport.
 */
package com.eldelor.cmp;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1EncodableVector;
import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.ASN1Sequence;
import com.eldelor.asn1.BERSequence;
import com.eldelor.asn1.BERSet;
import com.eldelor.asn1.DERBitString;
import com.eldelor.asn1.DERGeneralizedTime;
import com.eldelor.asn1.DERInteger;
import com.eldelor.asn1.DEROctetString;
import com.eldelor.asn1.DERSequence;
import com.eldelor.asn1.DERTaggedObject;
import com.eldelor.asn1.cmp.CMPCertificate;
import com.eldelor.asn1.cmp.CMPObjectIdentifiers;
import com.eldelor.asn1.cmp.CertRepMessage;
import com.eldelor.asn1.cmp.CertResponse;
import com.eldelor.asn1.cmp.CertifiedKeyPair;
import com.eldelor.asn1.cmp.ErrorMsgContent;
import com.eldelor.asn1.cmp.GenMsgContent;
import com.eldelor.asn1.cmp.GenRepContent;
import com.eldelor.asn1.cmp.InfoTypeAndValue;
import com.eldelor.asn1.cmp.PKIBody;
import com.eldelor.asn1.cmp.PKIConfirmContent;
import com.eldelor.asn1.cmp.PKIFreeText;
import com.eldelor.asn1.cmp.PKIHeader;
import com.eldelor.asn1.cmp.PKIHeaderBuilder;
import com.eldelor.asn1.cmp.PKIMessage;
import com.eldelor.asn1.cmp.PKIStatusInfo;
import com.eldelor.asn1.cmp.ProtectedPart;
import com.eldelor.asn1.cmp.RevDetails;
import com.eldelor.asn1.cmp.RevRepContent;
import com.eldelor.asn1.cms.IssuerAndSerialNumber;
import com.eldelor.asn1.crmf.AttributeTypeAndValue;
import com.eldelor.asn1.crmf.CertReqMsg;
import com.eldelor.asn1.crmf.CertRequest;
import com.eldelor.asn1.crmf.CertTemplate;
import com.eldelor.asn1.crmf.CertTemplateBuilder;
import com.eldelor.asn1.crmf.Controls;
import com.eldelor.asn1.crmf.EncryptedValue;
import com.eldelor.asn1.crmf.POPOSigningKey;
import com.eldelor.asn1.crmf.POPOSigningKeyInput;
import com.eldelor.asn1.crmf.ProofOfPossession;
import com.eldelor.asn1.kisa.KISAObjectIdentifiers;
import com.eldelor.asn1.korea.EncryptedVID;
import com.eldelor.asn1.nist.NISTObjectIdentifiers;
import com.eldelor.asn1.pkcs.Attribute;
import com.eldelor.asn1.pkcs.PKCSObjectIdentifiers;
import com.eldelor.asn1.pkcs.PrivateKeyInfo;
import com.eldelor.asn1.x509.AlgorithmIdentifier;
import com.eldelor.asn1.x509.GeneralName;
import com.eldelor.asn1.x509.ReasonFlags;
import com.eldelor.asn1.x509.SubjectPublicKeyInfo;
import com.eldelor.asn1.x509.X509CertificateStructure;
import com.eldelor.protocol.CMPTransport;
import com.eldelor.protocol.TCPIP;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import eldelor.jce.provider.signer.spec.EPKIKCDSA2048Spec;
import eldelor.jce.util.Base64;
import eldelor.jce.util.HexPrint;

public class CMP {
	/**
	 * Step markers stored in p.currentStep. CmpTransporter.send, generateKeys, generateReqMsg and
	 * sendConf read them to choose their behaviour, so setting a step too early or too late
	 * changes what is sent.
	 */
	public enum CMPStep {
		INIT, GENM, GENP, IR, IP, KUR, KUP, CR, CP, P10CR, POPDECC, POPDECR, KRR, KRP, RR, RP, CCR, CCP, CKUANN, CANN, RANN, CRLANN, NESTED, ERROR, CONF
	}

	/**
	 * One received frame: the type byte from the frame header and the decoded message. pkim stays
	 * null when the frame had no body or was a negative poll reply.
	 */
	public class TCPPKIMessage {

		private PKIMessage pkim;
		private int pkitype;

		public PKIMessage getPkim() {
			return pkim;
		}

		public int getPkitype() {
			return pkitype;
		}

		public void setPkim(PKIMessage pkim) {
			this.pkim = pkim;
		}

		public void setPkitype(int pkitype) {
			this.pkitype = pkitype;
		}
	}
	/**
	 * Mutable per-session state shared by every exchange: identifiers, nonces, chosen algorithms,
	 * generated and old key pairs, and received certificates. The CertType-keyed maps hold one
	 * entry per slot, sign and km.
	 */
	public class CmpParameter {

		public String refNum;
		public String authCode;
		public String newKID;
		public String password;

		public BigInteger serialNo_sign;
		public BigInteger serialNo_km;
		public String subjectDN;
		public String issuerDN;

		/**
		 * Refilled with fresh random bytes before each IR, KUR and RR, and echoed as the sender
		 * nonce by sendConf.
		 */
		public byte[] myNonce = new byte[128];
		/**
		 * The sender nonce from the CA's last reply header. sendConf returns it as the recipient
		 * nonce.
		 */
		public byte[] caNonce;
		/**
		 * Twenty random bytes, overwritten on each getRegInfowithR call. The value is sent
		 * encrypted to the CA and later attached to the exported key by getHotPrivateKeyBytes, so
		 * both must come from the same request.
		 */
		public byte[] rValue = new byte[20];
		public CMPCertificate[] caPubs;
		/**
		 * Lowercase hex of the symmetric key recovered while decrypting the encrypted certificate.
		 * sendConf uses it as the MAC password when it does not sign.
		 */
		public String ip_authcode;

		/**
		 * Defaults used until setAlgKeySig, setHash, setKeyAlgo or the CA policy replace them. For
		 * example, the km size stays 0 until one of these runs.
		 */
		public int keySize = 1024;
		private String signAlg = "SHA1withRSA";
		public String keyAlgoName;

		public int keyEncSize = 0;
		private String encSignAlg = "SHA1withRSA";
		public String keyEncAlgoName;

		/**
		 * Reason placed in every RevDetails. suspend() replaces it with certificateHold for the
		 * rest of the session.
		 */
		public ReasonFlags reason = new ReasonFlags(ReasonFlags.unused);
		/**
		 * certMap receives issued certificates and certKeyPairMap receives the generated key
		 * pairs. The old maps are filled only by setOldCertWithPriKey and are read by update,
		 * revoke and the signed protections.
		 */
		public Map certMap = new HashMap();
		public Map certKeyPairMap = new HashMap();
		public Map oldCertMap = new HashMap();
		public Map oldCertKeyPairMap = new HashMap();

		public CMPStep currentStep;
		/**
		 * When non-null, this provider is used for key generation and proof-of-possession
		 * signatures. Message protection signatures still use the default provider lookup.
		 */
		public Provider provider = null;
		public KeyStore ks = null;

		public CmpParameter() {
			currentStep = CMPStep.INIT;
		}

		/**
		 * Chooses the hash from the policy string. Any string containing "sha1" in any case gives
		 * a 1024-bit key and SHA1. Anything else, null included, gives 2048 and SHA256. For
		 * example, ("sha1WithRSA", "RSA") sets keySize 1024 and signAlg "SHA1WithRSA". keyAlgo is
		 * appended verbatim, so getOID maps the result only if the lowercased name is one it
		 * knows.
		 */
		private void setAlgKeySig(String algorithm, String keyAlgo, CertType certIndex) {
			switch (certIndex) {
			case sign:
				this.keyAlgoName = keyAlgo;
				if (algorithm != null && algorithm.toLowerCase().indexOf("sha1") > -1) {
					this.keySize = 1024;
					this.signAlg = "SHA1With";
				} else {
					this.keySize = 2048;
					this.signAlg = "SHA256With";
				}

				this.signAlg = this.signAlg + keyAlgo;

				break;
			case km:
				this.keyEncAlgoName = keyAlgo;
				if (algorithm != null && algorithm.toLowerCase().indexOf("sha1") > -1) {
					this.keyEncSize = 1024;
					this.encSignAlg = "SHA1With";
				} else {
					this.keyEncSize = 2048;
					this.encSignAlg = "SHA256With";
				}

				this.encSignAlg = this.encSignAlg + keyAlgo;

				break;
			}
		}

		public CMPStep getCurrentStep() {
			return currentStep;
		}

		/**
		 * Both values must be non-empty because they form newKID and, for authCode, the IR MAC
		 * key. issue() and issueGenMGEnP() stop with false otherwise.
		 */
		public boolean issuable() {
			if (refNum == null || refNum.length() < 1)
				return false;
			if (authCode == null || authCode.length() < 1)
				return false;

			return true;
		}

		public void setCurrentStep(CMPStep currentStep) {
			this.currentStep = currentStep;
		}

		public void setEncSignAlg(String algorithm, String keyAlgo) {
			setAlgKeySig(algorithm, keyAlgo, CertType.km);

		}

		public void setSignAlg(String algorithm, String keyAlgo) {
			setAlgKeySig(algorithm, keyAlgo, CertType.sign);
		}
	}

	public enum CertType {
		sign, km
	}
	/**
	 * Wraps a CMPTransport with the frame format used here: a 4-byte big-endian length that counts
	 * the type byte plus the body, then one type byte, then the DER message.
	 */
	public class CmpTransporter implements CMPTransport {

		public CMPTransport transport = null;

		/**
		 * Each call creates a new TCPIP transport and replaces any earlier one, so the bind must
		 * happen before connect, send or recv.
		 */
		public boolean bindAddress(String addr) {
			transport = new TCPIP();
			return transport.bindAddress(addr);
		}

		public void close() throws IOException {
			transport.close();
		}

		/**
		 * Resets the step to INIT, so a sendConf issued on a fresh connection, as in restore(),
		 * takes the MAC branch with a senderKID.
		 */
		public void connect() throws IOException {
			// connection init
			p.setCurrentStep(CMPStep.INIT);
			transport.connect();
		}

		/**
		 * new BigInteger(len) reads the four bytes as a signed big-endian number. One is then
		 * removed for the type byte. For example, 00 00 01 2D gives 301, so 300 body bytes are
		 * read. With no body, or a negative poll reply, nothing further is read and pkim is left
		 * null.
		 */
		public TCPPKIMessage recv() throws IOException {
			byte[] len = recv(4);
			int contentLength = new BigInteger(len).intValue() - 1;

			TCPPKIMessage msg = new TCPPKIMessage();
			byte[] pkitype = recv(1);
			msg.setPkitype(pkitype[0]);

			if (contentLength >= 1 && msg.getPkitype() != negPollRep)
				msg.setPkim(PKIMessage.getInstance(recv(contentLength)));

			return msg;
		}

		public byte[] recv(int length) throws IOException {
			return transport.recv(length);
		}

		/**
		 * Both step branches encode the value with getEncoded and hand it to the byte-level send,
		 * which adds the frame header.
		 */
		public void send(ASN1Encodable m) throws IOException {
			if (p.getCurrentStep() == CMPStep.KUR || p.getCurrentStep() == CMPStep.CONF) {
				send(m.getEncoded());
			} else {
				send(m.getEncoded());
			}
		}

		/**
		 * The loop writes the low byte first, from index 3 down to 0. For a 300-byte message, i is
		 * 301, and the header becomes 00 00 01 2D followed by type byte 0 (pkiMsg). Every frame
		 * sent goes out as pkiMsg.
		 */
		public void send(byte[] msg) throws IOException {
			// 4-byte length (payload + type byte) followed by the message type byte
			int i = msg.length + 1;
			byte[] header = new byte[5];
			for (int c = 3; c >= 0; c--) {
				header[c] = (byte) (i % 256);
				i = i >> 8;
			}

			int pkiMessageType = pkiMsg;

			header[4] = (byte) pkiMessageType;

			msg = concat(header, 0, header.length, msg, 0, msg.length);

			transport.send(msg);
		}

		public void setTimeOut(int msecond) {
			transport.setTimeOut(msecond);
		}

	}

	/**
	 * CA policy learned from the GENP free text plus the CA certificate, and the outcome of the
	 * last exchange. status 0 is treated as granted. Local code sets 2 for a reply of the wrong
	 * body type.
	 */
	public class CaPolicy {

		public Certificate kmCert = null;
		public Certificate caCert = null;
		public int nPasswdLen;
		public int nPasswdLen_Alpha;
		public int nPasswdLen_Num;
		public int status;
		public boolean useKeyBackup = false;
		public int assyKeySize = 0;
		public String assyAlgorithm;
		public String protecAlgorithm;
		public String assyAlgorithm_km;
		public int assyKeySize_km;
		public String kmKeyGen;
		public String backupLocation;
		public String userChoice;

		public String userNotice;
		public String statusString;

		public static final String KCM_KM_KEY_GEN_USER = "user";
		public static final String KCM_KM_KEY_GEN_CA = "ca";

		public static final int KCM_VIDTYPE_R = 1;
		public static final int KCM_VIDTYPE_VIDR = 2;

		public static final int KCM_KEYBACKUP_DISKETTE = 1;
		public static final int KCM_KEYBACKUP_CA = 2;
		public static final int KCM_KEYBACKUP_NO = 3;

	}

	/**
	 * Key names for policy values. parseFreeText looks up literal strings equal to several of
	 * these.
	 */
	public class CMPConfigVariable {
		public static final String CMP_DIR_SERVER_ADDR = "dir_server_addr";
		public static final String CMP_ALLOW_SUSPEND = "allow_suspend";
		public static final String CMP_PROTEC_ALGORITHM = "protect_algorithm";
		public static final String CMP_KM_KEY_GEN = "km_key_gen";
		public static final String CMP_SIG_ALGORITHM = "algorithm";
		public static final String CMP_SIG_ALGORITHM_1 = "algorithm";
		public static final String CMP_USER_NOTICE = "user_notice";
		public static final String CMP_KEY_UPDATE_DAY = "key_update_day";
		public static final String CMP_KEY_SIZE = "key_size";
		public static final String CMP_KM_KEY_BACKUP = "km_key_backup";
		public static final String CMP_PASSWD_LEN = "passwd_len";
		public static final String CMP_PASSWD_ALPHA_LEN = "passwd_alpha_len";
		public static final String CMP_PASSWD_NUM_LEN = "passwd_num_len";
		public static final String CMP_PASSWD_MOD = "passwd_mod";
	}

	/**
	 * pol, p and tr are created once in the constructor and shared by every exchange on this
	 * object.
	 */
	private CaPolicy pol;
	private CmpParameter p;
	private CMP.CmpTransporter tr;
	private SecureRandom random = null;
	/**
	 * Set by update(). While the step is KUR and this is false, generateKeys reuses the old
	 * signing key pair instead of generating new keys.
	 */
	private boolean keyupdate = false;
	public Provider EldeLorP = null;

	public final static boolean KEYUPDTETYPE = true;
	public final static boolean NONEKEYUPDTETYPE = false;

	// Message TYPE
	public final static int pkiMsg = 0;
	/**
	 * Values of the fifth frame byte. Only pkiMsg is ever written, and only negPollRep is checked
	 * on receive.
	 */
	public final static int pollRep = 1;
	public final static int pollReq = 2;
	public final static int negPollRep = 3;
	public final static int partialMsgRep = 4;
	public final static int finalMsgRep = 5;
	public final static int errorMsgRep = 6;

	// PKIHeader pvno
	private final static int maybe_ietf_version2 = 0;

	/**
	 * Password-based encryption settings used by getHotEncryptedPrivateKeyInfo. setPbeAlgo
	 * replaces the name but not the iteration count.
	 */
	private String _pbeAlgName = "PBEWithSHA1AndDESede";
	private int _pbeIterationCount = 16;

	private String _randomProviderName = "SHA1PRNG";

	/**
	 * Creates fresh session state and a SHA1PRNG generator. The constructor throws
	 * NoSuchAlgorithmException if no provider offers that generator.
	 */
	public CMP() throws NoSuchAlgorithmException {

		p = new CmpParameter();
		pol = new CaPolicy();
		tr = new CmpTransporter();

		setRandomProvider(_randomProviderName);
	}

	/**
	 * Returns null for null or empty input. Each byte is masked to 0..255 and prefixed with "0",
	 * and the last two characters are kept. For example, 0x0A gives "0a" and 0xF3 gives "0f3",
	 * then "f3". The output is lowercase.
	 */
	public static String byteArrayToHex(byte[] ba) {
		if (ba == null || ba.length == 0) {
			return null;
		}

		StringBuffer sb = new StringBuffer(ba.length * 2);
		String hexNumber;
		for (int x = 0; x < ba.length; x++) {
			hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

			sb.append(hexNumber.substring(hexNumber.length() - 2));
		}
		return sb.toString();
	}

	/**
	 * 바이트 배열 연결
	 */
	public static byte[] concat(byte[] one, int oneOffset, int oneLength, byte[] other, int otherOffset, int otherLength) {
		// No range checks are made here. System.arraycopy throws if an offset or length falls
		// outside its array.
		byte[] concat = new byte[oneLength + otherLength];
		System.arraycopy(one, oneOffset, concat, 0, oneLength);
		System.arraycopy(other, otherOffset, concat, oneLength, otherLength);
		return concat;
	}

	// 수신 인증서 추출 (암호화된 KM 인증서는 복호화)

	private void extractUserCerts(CertResponse[] ir) throws IOException, InvalidAlgorithmParameterException,
	InvalidKeyException, NoSuchAlgorithmException, CertificateException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {
		CertifiedKeyPair certKeyPair;
		ASN1Encodable cert = null;
		EncryptedValue encCert = null;
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		byte[] encodedCert;
		Cipher cipher;

		for (int i = 0; i < ir.length; i++) {
			System.out.println("ir[i] : " + ir[i]);
			certKeyPair = ir[i].getCertifiedKeyPair();
		}

		// A response with a plain certificate fills the sign slot, and one with an encrypted
		// certificate fills the km slot. Decryption needs the km private key that generateKeys
		// placed in certKeyPairMap. RSA/PKCS#1 recovers the symmetric key, then DES/OFB with the
		// eight ASCII bytes of the constant as IV yields the DER certificate.
		for (int i = 0; i < ir.length; i++) {
			certKeyPair = ir[i].getCertifiedKeyPair();
			cert = certKeyPair.getCertOrEncCert().getCertificate();
			encCert = certKeyPair.getCertOrEncCert().getEncryptedCert();

			CertType certIndex;
			if (cert == null) {

				byte[] tmpVec = "01234567".getBytes();
				byte[] enckey = encCert.getEncSymmKey().getBytes();

				KCaseLogging.println("extractUserCerts : before RSA[" + i + "]");
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, ((KeyPair) p.certKeyPairMap.get(CertType.km)).getPrivate());
				byte[] tmpKey = cipher.doFinal(enckey);

				KCaseLogging.println("extractUserCerts : before RSA key[" + i + "]");

				Cipher cipher1 = Cipher.getInstance("DES/OFB/PKCS5Padding");
				IvParameterSpec k_aivParamSpec = new IvParameterSpec(tmpVec);
				cipher1.init(Cipher.DECRYPT_MODE, new SecretKeySpec(tmpKey, "DES"), k_aivParamSpec);
				encodedCert = cipher1.doFinal(encCert.getEncValue().getBytes());
				KCaseLogging.println("extractUserCerts : DES/OFB/PKCS5Padding[" + i + "]");
				certIndex = CertType.km;
				System.out.println("GET KmCert");
				// The recovered DES key, as hex, becomes the MAC password for the later
				// confirmation.
				p.ip_authcode = byteArrayToHex(tmpKey);

			} else {
				encodedCert = cert.getEncoded();
				certIndex = CertType.sign;
				System.out.println("GET SignCert");
			}
			// A null encoding ends the loop with a RuntimeException that has an empty message.
			if (encodedCert != null) {
				InputStream stream = new ByteArrayInputStream(encodedCert);
				setHotCertificate(certIndex, (X509Certificate) cf.generateCertificate(stream));

			} else
				throw new RuntimeException("");
		}

	}

	/**
	 * In a KUR step without key update, only the sign slot is refreshed, from the old pair, and
	 * the km slot keeps whatever pair it already holds. Otherwise both slots get new pairs, sized
	 * by keySize and keyEncSize.
	 */
	private void generateKeys() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
		KCaseLogging.println("CMP.geberateKeys....2");
		if(p.getCurrentStep()==CMPStep.KUR && keyupdate==false) {
			p.certKeyPairMap.put(CertType.sign, p.oldCertKeyPairMap.get(CertType.sign));
		}
		else
		{
			p.certKeyPairMap.put(CertType.sign, getKeyPair(p.keyAlgoName, p.keySize));

			System.out.println("key gen End");

			p.certKeyPairMap.put(CertType.km, getKeyPair(p.keyEncAlgoName, p.keyEncSize));

			System.out.println("key gen End");
		}

	}

	/**
	 * Static helper independent of any session: an RSA pair of 1024 bits by default.
	 */
	public static KeyPair generateKeysForMobile() throws Exception {
		return generateKeysForMobile(1024);
	}

	public static KeyPair generateKeysForMobile(int keySize) throws Exception {
		// Only 1024 and 2048 are accepted. Any other size throws before a generator is created.
		if (keySize != 1024 && keySize != 2048) {
			throw new Exception("key Size Error 1024|2048");
		}
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(keySize);
		return kpg.generateKeyPair();
	}
	/**
	 * The signed input pairs an rfc822 GeneralName of a single space with the public key info. It
	 * is DER-encoded and signed with the slot's algorithm. The algorithm identifier comes from
	 * getOID on the same name, so the name must be one getOID maps.
	 */
	private ProofOfPossession generatePoP(PrivateKey PK, SubjectPublicKeyInfo spki, CertType certType) throws IOException,
	InvalidKeyException, NoSuchAlgorithmException, SignatureException {

		GeneralName pubName = new GeneralName(GeneralName.rfc822Name, " ");
		POPOSigningKeyInput poposkin = new POPOSigningKeyInput(pubName, spki);

		String algname = getAlgName(certType);

		KCaseLogging.println("CMP.generatePoP() : before signature getInstance");

		Signature sig;

		if(p.provider != null){
			sig = Signature.getInstance(algname,p.provider);
		}
		else{
			sig = Signature.getInstance(algname);
		}

		sig.initSign(PK);
		sig.update(poposkin.getEncoded());
		byte[] signature = sig.sign();

		DERBitString derSignature = new DERBitString(signature);

		POPOSigningKey poposk = new POPOSigningKey(poposkin, getOID(algname), derSignature);
		System.out.println("Set POPOSigningKey(poposkin, oid, signature)");

		return new ProofOfPossession(poposk);
	}

	/**
	 * Builds one request with certReqId 1 for either slot. The key pair must already be in
	 * certKeyPairMap. In a KUR step, an oldCertID control names the old certificate by issuer DN
	 * and serialNo_sign, which update() fills.
	 */
	private CertReqMsg generateReqMsg(CertType certType) throws IOException, InvalidKeyException,
	NoSuchAlgorithmException, SignatureException, CertificateEncodingException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {
		System.out.println("Gen CertReqMsg");
		PrivateKey sig = ((KeyPair) p.certKeyPairMap.get(certType)).getPrivate();
		System.out.println("Gen CertReqMsg 1");
		if(certType == CertType.km)
		{
			System.out.println("Gen CertReqMsg KM !!");
		}
		AttributeTypeAndValue atv = null;
		BERSequence oldCertId;
		Controls ctr = null;
		System.out.println("Gen CertReqMsg 2");
		if (p.getCurrentStep() == CMPStep.KUR) {
			System.out.println("Gen CertReqMsg CMPStep.KUR");
			ASN1EncodableVector ctrSeq = new ASN1EncodableVector();

			GeneralName gn = null;

			gn = new GeneralName(GeneralName.directoryName, p.issuerDN);

			DERInteger di = new DERInteger(p.serialNo_sign);

			ctrSeq.add(gn);
			ctrSeq.add(di);

			oldCertId = new BERSequence(ctrSeq);

			atv = new AttributeTypeAndValue(CMPObjectIdentifiers.regCtrl_oldCertID, oldCertId);
			ctr = new Controls(atv);
			System.out.println("Gen CertReqMsg CMPStep.KUR 2");
		}

		CertTemplate certTemplate;
		CertTemplateBuilder certTemplate_temp = new CertTemplateBuilder();

		// The same key pair supplies the template's public key and, below, the key signed in the
		// proof of possession, so the two always match.
		SubjectPublicKeyInfo spki = getSubjectPublicKeyInfo((KeyPair) p.certKeyPairMap.get(certType));

		certTemplate_temp.setPublicKey(spki);

		certTemplate = certTemplate_temp.build();

		CertReqMsg myCertReqMsg;

		CertRequest request = null;

		int certIndex = 1;

		request = new CertRequest(certIndex, certTemplate, ctr);
		System.out.println("Gen CertRequest(certIndex, certTemplate, ctr)");

		ProofOfPossession pop = generatePoP(sig, getSubjectPublicKeyInfo((KeyPair) p.certKeyPairMap.get(certType)), certType);
		System.out.println("Gen POP");
		// Only the signing request carries registration info. Building it refreshes rValue and
		// needs pol.caCert from the GENP reply.
		if(certType == CertType.sign)
		{
			System.out.println("Gen CertReqMsg Sign !!");
			myCertReqMsg = new CertReqMsg(request, pop, getRegInfowithR());
		}
		else
		{
			myCertReqMsg = new CertReqMsg(request, pop, null);
		}

		return myCertReqMsg;
	}

	/**
	 * Maps a slot to its signature algorithm name, as set by setAlgKeySig or setHash.
	 */
	private String getAlgName(CertType certType) {
		String algname = "";
		switch (certType) {
		case sign:
			algname = p.signAlg;
			break;
		case km:
			algname = p.encSignAlg;
			break;
		}
		return algname;
	}

	/**
	 * For the exact name "KCDSA", a fixed 2048 parameter spec and a new SecureRandom are used, and
	 * keySize is ignored. Any other name is initialised with keySize alone.
	 */
	private KeyPair getKeyPair(String algName, int keySize) throws InvalidAlgorithmParameterException,
	NoSuchAlgorithmException {
		KeyPairGenerator kpg;

		if(p.provider != null)
		{
			kpg = KeyPairGenerator.getInstance(algName,p.provider);
		}
		else
		{
			kpg = KeyPairGenerator.getInstance(algName);
		}

		if (algName.equals("KCDSA")) {
			EPKIKCDSA2048Spec epiKeySpec = new EPKIKCDSA2048Spec();
			kpg.initialize(epiKeySpec, new SecureRandom());

		} else {
			kpg.initialize(keySize);
		}

		KeyPair kp = kpg.generateKeyPair();
		return kp;
	}

	/**
	 * The MAC key is built from the constant prefix bytes followed by the password bytes in the
	 * platform charset. That is hashed with SHA-1 twice, and the first 8 of the 20 bytes form a
	 * DES key. A 64-bit DES CBC-MAC over the DER ProtectedPart gives an 8-byte result. The header
	 * must be the final built one, since it is inside the MACed data. userpw must not be null.
	 */
	private DERBitString getMACProtection(PKIHeader header, PKIBody body, String userpw) throws Exception {
		byte[] tempKey = "aaaaabbbbb".getBytes();
		byte[] passwordBytes = userpw.getBytes();
		byte[] baseKey = concat(tempKey, 0, tempKey.length, passwordBytes, 0, passwordBytes.length);
		MessageDigest dig = MessageDigest.getInstance("SHA1");
		for(int i = 0; i<2 ;i++)
			baseKey = dig.digest(baseKey);
		byte[] key = new byte[8];
		System.arraycopy(baseKey, 0, key, 0, 8);
		ProtectedPart pp = new ProtectedPart(header, body);
		byte[] dMac = pp.getDEREncoded();

		CBCBlockCipherMac dMacEngine = new CBCBlockCipherMac(new DESEngine(), 64);
		byte[] dOut2 = new byte[dMacEngine.getMacSize()];
		dMacEngine.init(key);
		dMacEngine.EldeLorUpdate(dMac, 0, dMac.length);
		dMacEngine.doFinal(dOut2, 0);


		System.out.println("Gen (MAC)Protection");
		DERBitString pro2 = new DERBitString(dOut2);

		System.out.println("Set salt, owf, iterationCount, mac");

		return pro2;
	}

	/**
	 * Four names are recognised after lowercasing, so "SHA1With" and "SHA1with" forms map alike.
	 * Any other name leaves no OID chosen.
	 */
	private AlgorithmIdentifier getOID(String algName) {
		String oidStr = "";
		if (algName.toLowerCase().equals("sha1withrsa")) {
			oidStr = "1.2.840.113549.1.1.5";
		} else if (algName.toLowerCase().equals("sha256withrsa")) {
			oidStr = "1.2.840.113549.1.1.11";
		} else if (algName.toLowerCase().equals("sha1withkcdsa")) {
			oidStr = "1.2.410.200004.1.23";
		} else if (algName.toLowerCase().equals("sha256withkcdsa")) {
			oidStr = "1.2.410.200004.1.38";
		}

		return AlgorithmIdentifier.getInstance(oidStr);
	}

	/**
	 * Returns null when no old pair was stored for the slot. Exceptions during the lookup are
	 * logged and also yield null.
	 */
	private PrivateKey getOldPrivateKey(CertType certType) {
		try {
			KeyPair kp = (KeyPair) p.oldCertKeyPairMap.get(certType);
			if (kp != null)
				return kp.getPrivate();
		} catch (Exception err) {
			KCaseLogging.print(err);
		}
		return null;
	}

	/**
	 * Refreshes rValue, then builds SEQUENCE { SEQUENCE { sha256 id, [0] digest of a constant
	 * string }, BIT STRING r }. That structure is RSA-encrypted with the CA certificate's key.
	 * PKCS#1 padding caps the input at key bytes minus 11, for example 117 bytes for a 1024-bit
	 * key, which this structure must fit.
	 */
	private AttributeTypeAndValue[] getRegInfowithR() throws InvalidKeyException, NoSuchAlgorithmException,
	CertificateEncodingException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		random.nextBytes(p.rValue);

		byte[] r = p.rValue;
		byte[] VID = stringToDigest("123456123456789", "SHA256");

		ASN1EncodableVector pair = new ASN1EncodableVector();

		pair.add(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256));
		pair.add(new DERTaggedObject(true, 0, new DEROctetString(VID)));

		ASN1EncodableVector aev = new ASN1EncodableVector();
		aev.add(new BERSequence(pair));
		aev.add(new DERBitString(r));

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pol.caCert.getPublicKey());
		byte[] encrypted = cipher.doFinal(new BERSequence(aev).getDEREncoded());

		System.out.println(HexPrint.toHexString(VID));

		AlgorithmIdentifier signAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
		X509CertificateStructure caCertInfo = X509CertificateStructure
		.getInstance(ASN1Sequence.getInstance(pol.caCert.getEncoded()));
		// The issuer and serial are taken from the CA certificate itself, so the CA can tell which
		// of its keys encrypted the value.
		IssuerAndSerialNumber serialNum = new IssuerAndSerialNumber(caCertInfo.getIssuer(), caCertInfo.getSerialNumber()
				.getValue());

		DEROctetString details = new DEROctetString(encrypted);

		// Explicit tags 2, 3 and 4 carry the key-encryption algorithm, the CA certificate
		// reference and the ciphertext inside the EncryptedVID sequence.
		ASN1EncodableVector detailsEncVec = new ASN1EncodableVector();
		detailsEncVec.add(new DERTaggedObject(true, 2, signAlg));
		detailsEncVec.add(new DERTaggedObject(true, 3, serialNum));
		detailsEncVec.add(new DERTaggedObject(true, 4, details));

		EncryptedVID vid = EncryptedVID.getInstance(new BERSequence(detailsEncVec));

		AttributeTypeAndValue atv = new AttributeTypeAndValue(KISAObjectIdentifiers.id_EncryptedVID, vid);

		AttributeTypeAndValue[] regWithR = new AttributeTypeAndValue[1];

		regWithR[0] = atv;
		System.out.println("Gen RegInfoR");
		return regWithR;
	}

	/**
	 * Signs the DER of header plus body with the slot's algorithm from the default provider. A key
	 * not matching that algorithm makes initSign throw.
	 */
	private DERBitString getSignedProtection(PKIHeader header, PKIBody body, PrivateKey sig, CertType certType)
	throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {

		ProtectedPart pp = new ProtectedPart(header, body);
		byte[] dMac = pp.getDEREncoded();

		Signature signature = Signature.getInstance(getAlgName(certType));

		signature.initSign(sig);
		signature.update(dMac);
		byte[] signvalue = signature.sign();

		DERBitString derSignvalue = new DERBitString(signvalue);
		return derSignvalue;
	}

	/**
	 * Reparses the key's standard X.509 encoding into the ASN.1 SubjectPublicKeyInfo form that
	 * templates and proofs need.
	 */
	private SubjectPublicKeyInfo getSubjectPublicKeyInfo(KeyPair kp) throws IOException {
		ASN1InputStream inStream = new ASN1InputStream(kp.getPublic().getEncoded());

		return SubjectPublicKeyInfo.getInstance(inStream.readObject());
	}

	/**
	 * Returns null for null or one-character input. An odd trailing character is dropped, so "abc"
	 * gives the single byte 0xab. Non-hex characters make parseInt throw NumberFormatException.
	 */
	public static byte[] hexToBytes(String hexString) {
		if (hexString == null)
			return null;
		if (hexString.length() < 2)
			return null;
		int arrayLength = hexString.length() / 2;

		byte[] buffer = new byte[arrayLength];
		for (int x = 0; x < arrayLength; x++) {
			buffer[x] = (byte) Integer.parseInt(hexString.substring(x * 2, x * 2 + 2), 16);
		}
		return buffer;
	}

	/**
	 * Each free-text string is split on '$', then each piece on '='. Pieces with no '=' are
	 * skipped. Only the first two parts are kept, so "a=b=c" stores a→b. A later key overwrites an
	 * earlier one.
	 */
	private void parseFreeText(PKIFreeText cmt) {
		if (cmt == null)
			return;

		Map dataMap = new HashMap();

		for (int i = 0; i < cmt.size(); i++) {
			String freeTextString = cmt.getStringAt(i).getString();

			String[] freeTexts = freeTextString.split("\\$");

			for (int j = 0; j < freeTexts.length; j++) {
				String[] token = freeTexts[j].split("=");
				if (token.length < 2) {

				} else {
					dataMap.put(token[0], token[1]);
				}
			}
		}

		pol.userNotice = (String) dataMap.get("user_notice");

		pol.assyAlgorithm = (String) dataMap.get("algorithm");
		pol.assyAlgorithm_km = pol.assyAlgorithm;

		// A missing key_size entry makes parseInt receive null, which throws
		// NumberFormatException. The km slot's algorithm and size are copied from the signing
		// values.
		pol.assyKeySize = Integer.parseInt((String) dataMap.get("key_size"));

		pol.assyKeySize_km = pol.assyKeySize;

		pol.userChoice = (String) dataMap.get("km_key_gen");
		pol.backupLocation = (String) dataMap.get("km_key_backup");
		pol.protecAlgorithm = (String) dataMap.get("protect_algorithm");

	}

	/**
	 * Sends an unprotected genm asking for the CA's encryption certificate, then reads the reply.
	 * With keyupdate, the sender is the old subject DN and the senderKID is the hex of the old
	 * serial. Without it, the sender is a space-only rfc822 name and the senderKID is newKID.
	 */
	private boolean processGenMGenP(boolean keyupdate) throws IOException, CertificateException {
		System.out.println("Start GENM");
		p.setCurrentStep(CMPStep.GENM);

		GeneralName sender = null;
		GeneralName recipient = new GeneralName(GeneralName.rfc822Name, " ");

		PKIMessage msg;
		String subName;
		if (keyupdate) {
			subName = p.subjectDN;
			sender = new GeneralName(GeneralName.directoryName, subName);
		} else {
			sender = new GeneralName(GeneralName.rfc822Name, " ");
		}

		PKIHeaderBuilder pkiHeaderBuilder = new PKIHeaderBuilder(maybe_ietf_version2, sender, recipient);
		System.out.println("Gen PKIHeader");
		System.out.println("Set pvno, sender, recipient");

		if (keyupdate == false)
		{
			pkiHeaderBuilder.setSenderKID(p.newKID.getBytes());
			System.out.println("Set SenderKID");
		}
		else{
			pkiHeaderBuilder.setSenderKID(byteArrayToHex(p.serialNo_sign.toByteArray()).getBytes());
		}

		InfoTypeAndValue infoTypeAndValue;
		GenMsgContent content;
		PKIBody pkiBody;
		System.out.println("Gen PKIBody");
		infoTypeAndValue = new InfoTypeAndValue(CMPObjectIdentifiers.it_caProtEncCert);
		System.out.println("Set InfoTypeAndValue CAProtEncCert[1.3.6.1.5.5.7.4.1]");
		content = new GenMsgContent(infoTypeAndValue);
		System.out.println("Set genm, GenMsgContent");
		pkiBody = new PKIBody(PKIBody.TYPE_GEN_MSG, content);					//genm
		PKIHeader header = pkiHeaderBuilder.build();
		msg = new PKIMessage(header, pkiBody);

		System.out.println("Gen PKIMessage");
		tr.send(msg);
		System.out.println("Send GENM");
		Base64.encode2(msg.getEncoded());
		System.out.println("Start GENP");
		p.setCurrentStep(CMPStep.GENP);
		System.out.println("p.setCurrentStep( CMPStep.GENP )");

		// The reply header's free text is parsed, and key algorithms are set, before the body type
		// is checked. A reply with a different body type therefore still updates the policy
		// fields.
		TCPPKIMessage in = tr.recv();
		msg = in.getPkim();

		Base64.encode2(msg.getEncoded());

		PKIHeader cmpResp = msg.getHeader();
		PKIFreeText authList = cmpResp.getFreeText();

		parseFreeText(authList);

		System.out.println("Get FreeText");
		this.setCAPolicyKeyAlgo();

		System.out.println("Get PKIBody");

		PKIBody cmpRespBody = msg.getBody();

		// Any reply other than genp closes the connection and returns false. An error body
		// supplies the CA's status and its first status string. Any other body sets status 2 and a
		// fixed text.
		if (!(cmpRespBody.getType() == PKIBody.TYPE_GEN_REP)) {
			this.close();
			if (cmpRespBody.getType() == PKIBody.TYPE_ERROR) {
				// Error Msg Content
				ErrorMsgContent err = ErrorMsgContent.getInstance(cmpRespBody.getContent());
				pol.status = err.getPKIStatusInfo().getStatus().intValue();
				pol.statusString = err.getPKIStatusInfo().getStatusString().getStringAt(0).getString();
				return false;
			} else {
				pol.statusString = "Corrupt response! GENP";
				pol.status = 2;
				return false;
			}
		}
		System.out.println("Check Type");

		GenRepContent grc = GenRepContent.getInstance(cmpRespBody.getContent());
		InfoTypeAndValue[] itvArray = grc.toInfoTypeAndValueArray();
		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		byte[] encodedCert;
		X509Certificate userCert = null;

		System.out.println("Get InfoTypeAndValue");
		// Every value is parsed as an X.509 certificate, and each replaces pol.caCert, so the last
		// one wins.
		for (int i = 0; i < itvArray.length; i++) {
			encodedCert = itvArray[i].getInfoValue().getEncoded();

			InputStream inStream = new ByteArrayInputStream(encodedCert);
			userCert = (X509Certificate) cf.generateCertificate(inStream);
			pol.caCert = userCert;
		}

		return true;
	}

	/**
	 * Builds the header before the body and computes the MAC last, because the MAC covers both.
	 * Keys must be generated before the request messages that embed and sign them. The request
	 * order is sign then km.
	 */
	private boolean processIRIP() throws Exception {
		System.out.println("Start IR");
		p.setCurrentStep(CMPStep.IR);

		GeneralName sender = new GeneralName(GeneralName.rfc822Name, " ");
		GeneralName recipient = new GeneralName(GeneralName.rfc822Name, " ");

		PKIHeaderBuilder pkiHeaderBuilder = new PKIHeaderBuilder(maybe_ietf_version2, sender, recipient);
		System.out.println("Gen PKIHeader");
		PKIMessage pkiMessage;
		PKIBody pkiBody;

		random.nextBytes(p.myNonce);					// SenderNonce
		pkiHeaderBuilder.setSenderNonce(p.myNonce);
		System.out.println("Set SenderNonce");
		pkiHeaderBuilder.setProtectionAlg(AlgorithmIdentifier.getInstance(CMPObjectIdentifiers.passwordBasedMac));		// ProtectionAlg
		System.out.println("Set ProtectionAlg");
		DERGeneralizedTime t = new DERGeneralizedTime(Calendar.getInstance().getTime());
		pkiHeaderBuilder.setMessageTime(t);								// date
		System.out.println("Set MessageTime");
		pkiHeaderBuilder.setSenderKID(p.newKID.getBytes());				// KID
		System.out.println("Set SenderKID");
		this.generateKeys();
		System.out.println("==Start GenerateReqMsg==");
		ASN1EncodableVector temp = new ASN1EncodableVector();
		temp.add(this.generateReqMsg(CertType.sign));
		temp.add(this.generateReqMsg(CertType.km));
		System.out.println("==End GenerateReqMsg==");
		pkiBody = new PKIBody(PKIBody.TYPE_INIT_REQ, new DERSequence(temp));			// Init Request
		System.out.println("Gen PKIBody");
		System.out.println("Set IR, CertReqMeg" );
		PKIHeader header = pkiHeaderBuilder.build();
		pkiMessage = new PKIMessage(header, pkiBody, getMACProtection(header, pkiBody, p.authCode));	// MAC
		System.out.println("Gen PKIMessage" );
		tr.send(pkiMessage);								// IR
		System.out.println("Send IR");
		String to = Base64.encode2((pkiMessage.getEncoded()));

		System.out.println("IR [" + to + "]");
		System.out.println("Start IP");
		p.setCurrentStep(CMPStep.IP);
		TCPPKIMessage in = tr.recv();							// IP
		PKIMessage msg = in.getPkim();
		to = Base64.encode2(msg.getEncoded());
		System.out.println("IP [" + to + "]");
		String togo1 = Base64.encode2( in.getPkim().getEncoded());

		System.out.println("IP message [" + togo1 + "]");

		PKIHeader cmpResp = msg.getHeader();
		// The CA nonce is stored before the body check, so sendConf can echo it even after a
		// refusal.
		p.caNonce = cmpResp.getSenderNonce().getOctets();
		System.out.println("Get CA SenderNonce");
		PKIBody cmpRespBody = msg.getBody();
		if (!(cmpRespBody.getType() == PKIBody.TYPE_INIT_REP)) {
			this.close();
			if (cmpRespBody.getType() == PKIBody.TYPE_ERROR) {
				// ERROR Msg Content
				ErrorMsgContent err = ErrorMsgContent.getInstance(cmpRespBody.getContent());
				pol.status = err.getPKIStatusInfo().getStatus().intValue();
				pol.statusString = err.getPKIStatusInfo().getStatusString().getStringAt(0).getString();
				return false;
			} else {
				pol.statusString = "Corrupt response! IP";
				pol.status = 2;
				return false;
			}
		}
		System.out.println("Check PKIBody type");

		CertRepMessage crm = CertRepMessage.getInstance(cmpRespBody.getContent());
		System.out.println("Get CertRepMessage");
		p.caPubs = crm.getCaPubs();
		System.out.println("Get CaPubs");
		// Only the first response's status decides success, but extractUserCerts processes every
		// response. On success the connection stays open for a later sendConf.
		CertResponse[] ir = crm.getResponse();
		pol.statusString = ir[0].getStatus().getStatusString().getStringAt(0).getString();
		pol.status = ir[0].getStatus().getStatus().intValue();

		if (pol.status != 0)
			return false;
		System.out.println("Check Status GRANTED");
		this.extractUserCerts(ir);

		return true;
	}

	/**
	 * Sends a key update request signed with the old signing private key under the current signing
	 * algorithm. The header carries the old subject DN, a fresh nonce and the time, but no
	 * senderKID. The step is KUR while the keys and requests are built, so the oldCertID control
	 * is added and key reuse applies.
	 */
	private boolean processKurKup() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
	NoSuchAlgorithmException, SignatureException, CertificateException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {
		System.out.println("processKurKup() In");
		p.setCurrentStep(CMPStep.KUR);
		GeneralName sender = null;
		GeneralName recipient = new GeneralName(GeneralName.rfc822Name, " ");
		sender = new GeneralName(GeneralName.directoryName, p.subjectDN);
		System.out.println("processKurKup() L1084");

		PKIHeaderBuilder pkiHeaderBuilder = new PKIHeaderBuilder(maybe_ietf_version2, sender, recipient);

		PKIMessage pkimToSend;
		PKIBody pkiBody;
		ASN1EncodableVector temp = new ASN1EncodableVector();

		random.nextBytes(p.myNonce);
		pkiHeaderBuilder.setSenderNonce(p.myNonce);
		DERGeneralizedTime t = new DERGeneralizedTime(Calendar.getInstance().getTime());
		pkiHeaderBuilder.setMessageTime(t);

		this.generateKeys();
		temp.add(this.generateReqMsg(CertType.sign));
		temp.add(this.generateReqMsg(CertType.km));

		pkiBody = new PKIBody(PKIBody.TYPE_KEY_UPDATE_REQ, new DERSequence(temp));

		PKIHeader header = pkiHeaderBuilder.build();

		pkimToSend = new PKIMessage(header, pkiBody, getSignedProtection(header, pkiBody, getOldPrivateKey(CertType.sign),
				CertType.sign));
		KCaseLogging.println("CMPStep.KUR");
		tr.send(pkimToSend);
		KCaseLogging.println("CMPStep.send");
		// The step becomes KUP before the reply is read, so a following sendConf signs with the
		// old key instead of using a MAC.
		p.setCurrentStep(CMPStep.KUP);
		System.out.println("processKurKup() 1");

		TCPPKIMessage in = tr.recv();
		System.out.println("processKurKup() 2");

		PKIMessage pkimToReadar = in.getPkim();
		System.out.println("processKurKup() 3");

		PKIHeader cmpResp = pkimToReadar.getHeader();
		p.caNonce = cmpResp.getSenderNonce().getOctets();
		System.out.println("processKurKup() 4");

		PKIBody cmpRespBody = pkimToReadar.getBody();
		System.out.println("processKurKup() 5");

		if (!(cmpRespBody.getType() == PKIBody.TYPE_KEY_UPDATE_REP)) {

			this.close();
			if (cmpRespBody.getType() == PKIBody.TYPE_ERROR) {
				// Error Msg Content
				ErrorMsgContent err = ErrorMsgContent.getInstance(cmpRespBody.getContent());
				pol.status = err.getPKIStatusInfo().getStatus().intValue();
				pol.statusString = err.getPKIStatusInfo().getStatusString().getStringAt(0).getString();
				return false;
			} else {
				pol.statusString = "Corrupt response! KUP";
				pol.status = 2;
				return false;
			}
		}
		System.out.println("processKurKup() 6");
		KCaseLogging.println("crm : " + new String(Base64.encode(cmpRespBody.getContent().getEncoded())));

		CertRepMessage crm = CertRepMessage.getInstance(cmpRespBody.getContent());
		KCaseLogging.println("CMPStep.CertRepMessage");
		System.out.println("processKurKup() 7");

		p.caPubs = crm.getCaPubs();

		CertResponse[] ir = crm.getResponse();

		// As in the IR path, the first response's status gates extraction of all returned
		// certificates.
		pol.statusString = ir[0].getStatus().getStatusString().getStringAt(0).getString();
		pol.status = ir[0].getStatus().getStatus().intValue();
		if (pol.status != 0)
			return false;
		System.out.println("processKurKup() 8");
		KCaseLogging.println("CMPStep.extractUserCerts ");
		this.extractUserCerts(ir);										// user cert

		return true;
	}

	/**
	 * Revokes the old signing certificate, and the old km certificate when stored, each identified
	 * only by serial number with the same reason. The request is signed with the old signing key.
	 * getOldCert must find a signing certificate, since the sender name is read from cert[0].
	 */
	private boolean processRrRp() throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		PKIMessage pkimToSend;
		X509Certificate[] cert = getOldCert();								//old cert load
		p.setCurrentStep(CMPStep.RR);
		GeneralName sender = null;
		GeneralName recipient = new GeneralName(GeneralName.rfc822Name, " ");

		sender = new GeneralName(GeneralName.directoryName, cert[0].getSubjectDN().getName());
		PKIHeaderBuilder pkiHeaderBuilder = new PKIHeaderBuilder(maybe_ietf_version2, sender, recipient);
		RevDetails revd = null;
		ReasonFlags reason = p.reason;
		PKIBody pkiBody;

		ASN1EncodableVector seqencevec = new ASN1EncodableVector();

		random.nextBytes(p.myNonce);
		pkiHeaderBuilder.setSenderNonce(p.myNonce);
		DERGeneralizedTime t = new DERGeneralizedTime(Calendar.getInstance().getTime());
		pkiHeaderBuilder.setMessageTime(t);

		CertTemplateBuilder ctBdr = new CertTemplateBuilder();
		ctBdr.setSerialNumber(new DERInteger(cert[0].getSerialNumber()));
		CertTemplate revTemp = ctBdr.build();

		revd = new RevDetails(revTemp, reason);
		seqencevec.add(revd);
		if (cert.length > 1) {
			ctBdr = new CertTemplateBuilder();
			ctBdr.setSerialNumber(new DERInteger(cert[1].getSerialNumber()));
			revTemp = ctBdr.build();
			revd = new RevDetails(revTemp, reason);

			seqencevec.add(revd);
		}

		pkiBody = new PKIBody(PKIBody.TYPE_REVOCATION_REQ, new DERSequence(seqencevec));

		PKIHeader header = pkiHeaderBuilder.build();

		pkimToSend = new PKIMessage(header, pkiBody, getSignedProtection(header, pkiBody, getOldPrivateKey(CertType.sign),
				CertType.sign));

		tr.send(pkimToSend);

		p.setCurrentStep(CMPStep.RP);

		TCPPKIMessage in = tr.recv();
		PKIMessage readMsg = in.getPkim();

		PKIBody cmpRespBody = readMsg.getBody();

		if (!(cmpRespBody.getType() == PKIBody.TYPE_REVOCATION_REP)) {

			this.close();
			if (cmpRespBody.getType() == PKIBody.TYPE_ERROR) {
				// Error Msg Content
				ErrorMsgContent err = ErrorMsgContent.getInstance(cmpRespBody.getContent());
				pol.status = err.getPKIStatusInfo().getStatus().intValue();
				pol.statusString = err.getPKIStatusInfo().getStatusString().getStringAt(0).getString();
				return false;
			} else {
				pol.statusString = "Corrupt response! KUP";
				pol.status = 2;
				return false;
			}
		}

		RevRepContent rrc = RevRepContent.getInstance(cmpRespBody.getContent());
		// The first status, then the second when present, must be 0. statusString comes from
		// toString here rather than getString.
		PKIStatusInfo[] status = rrc.getStatus();

		pol.statusString = status[0].getStatusString().getStringAt(0).toString();
		pol.status = status[0].getStatus().intValue();

		if (pol.status != 0)
			return false;

		if (status.length > 1) {
			pol.statusString = status[1].getStatusString().getStringAt(0).toString();
			pol.status = status[1].getStatus().intValue();
			if (pol.status != 0)
				return false;
		}
		return true;
	}

	/**
	 * Only sizes 1024 and 2048 change an algorithm, to SHA1 or SHA256 respectively. Other sizes, 0
	 * included, leave the previous name. For example, (sign, 2048) with keyAlgoName "RSA" gives
	 * "SHA256withRSA".
	 */
	private void setHash(CertType signindex, int keysize) {
		switch (keysize) {
		case 1024:
			switch (signindex) {
			case sign:
				p.signAlg = "SHA1with" + p.keyAlgoName;
				break;
			case km:
				p.encSignAlg = "SHA1with" + p.keyEncAlgoName;
				break;
			}
			break;
		case 2048:
			switch (signindex) {
			case sign:
				p.signAlg = "SHA256with" + p.keyAlgoName;
				break;
			case km:
				p.encSignAlg = "SHA256with" + p.keyEncAlgoName;
				break;
			}
			break;
		}
	}

	private void setHotCertificate(CertType index, Certificate c) {
		p.certMap.put(index, c);
	}

	/**
	 * The message is encoded in the platform default charset before hashing.
	 */
	private byte[] stringToDigest(String msg, String digAlg) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(digAlg);
		return md.digest(msg.getBytes());

	}

	public void bind(String addr) {
		tr.bindAddress(addr);
	}

	public void close() throws IOException {
		tr.close();
	}

	public void connect() throws IOException {
		tr.connect();

	}

	public CMPCertificate[] getCaPubs() {
		return p.caPubs;
	}

	/**
	 * Returns null for a slot with no received certificate.
	 */
	public Certificate getHotCertificate(CertType index) {
		return (Certificate) p.certMap.get(index);
	}

	/**
	 * A fresh 8-byte salt per call means each output differs even for the same key. The PKCS#8
	 * encoding of the slot's private key is encrypted with a key derived from p.password, which
	 * setPassword must have set. The salt and iteration count travel in the
	 * EncryptedPrivateKeyInfo parameters.
	 */
	public byte[] getHotEncryptedPrivateKeyInfo(CertType certIndex) throws IOException,
	InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
	InvalidKeySpecException, InvalidParameterSpecException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {

		byte[] encrypted = null;
		byte[] salt = new byte[8];

		random.nextBytes(salt);

		PBEParameterSpec pbeParamSpec;
		PBEKeySpec myPasswordKeySpec;

		pbeParamSpec = new PBEParameterSpec(salt, _pbeIterationCount);

		myPasswordKeySpec = new PBEKeySpec(p.password.toCharArray());

		SecretKeyFactory mySecretKeyFac = SecretKeyFactory.getInstance(_pbeAlgName);

		SecretKey pbeKey = mySecretKeyFac.generateSecret(myPasswordKeySpec);

		Cipher pbeCipher = Cipher.getInstance(_pbeAlgName);

		PrivateKey key = ((KeyPair) p.certKeyPairMap.get(certIndex)).getPrivate();

		pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);

		encrypted = pbeCipher.doFinal(key.getEncoded());

		AlgorithmParameters params = AlgorithmParameters.getInstance(_pbeAlgName);

		params.init(pbeParamSpec);

		EncryptedPrivateKeyInfo eInfo = new EncryptedPrivateKeyInfo(params, encrypted);
		return eInfo.getEncoded();
	}

	/**
	 * The slot must hold a key pair; this holds after generateKeys.
	 */
	public PrivateKey getHotPrivateKey(CertType index) {
		return ((KeyPair) p.certKeyPairMap.get(index)).getPrivate();
	}

	/**
	 * Rewraps the PKCS#8 structure with one attribute holding rValue as a BIT STRING. It should be
	 * called before any later request regenerates rValue, or the attached value will not match
	 * what the CA received.
	 */
	public byte[] getHotPrivateKeyBytes(CertType index) {

		PrivateKeyInfo privateInfo = PrivateKeyInfo.getInstance(ASN1Sequence.getInstance(((KeyPair) p.certKeyPairMap.get(index))
				.getPrivate().getEncoded()));

		Attribute r = new Attribute(KISAObjectIdentifiers.id_randomNum, new BERSet(new DERBitString(p.rValue)));

		privateInfo = new PrivateKeyInfo(privateInfo.getAlgorithmId(), privateInfo.getPrivateKey(), new BERSet(r));

		return privateInfo.getDEREncoded();
	}

	/**
	 * The array has two entries when an old km certificate is stored, else one. The sign
	 * certificate goes to index 0 and km to index 1. Any exception is logged and leaves the
	 * affected entries null.
	 */
	public X509Certificate[] getOldCert() {
		Certificate signCert, encCert;
		X509Certificate cert[] = null;
		if (p.oldCertMap.get(CertType.km) != null)
			cert = new X509Certificate[2];
		else
			cert = new X509Certificate[1];

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			encCert = (Certificate) p.oldCertMap.get(CertType.sign);
			InputStream inStream = new ByteArrayInputStream(encCert.getEncoded());
			cert[0] = (X509Certificate) cf.generateCertificate(inStream);

			if (p.oldCertMap.get(CertType.km) != null) {
				signCert = (Certificate) p.oldCertMap.get(CertType.km);
				inStream = new ByteArrayInputStream(signCert.getEncoded());
				cert[1] = (X509Certificate) cf.generateCertificate(inStream);
			}
		} catch (Exception e) {
			KCaseLogging.println(e);

			KCaseLogging.println("error to get Signature cert." + e.getMessage());
		}
		return cert;
	}

	/**
	 * Runs GENM/GENP then IR/IP on one connection. The connection is left open and no confirmation
	 * is sent here.
	 */
	public boolean issue() throws Exception {
		if (!p.issuable())
			return false;
		connect();
		if (processGenMGenP(false)==false)
			return false;
		if (processIRIP()==false)
			return false;
		return true;
	}

	/**
	 * Only the policy half of issue(). issueIRIP() must follow on the same open connection, since
	 * it does not connect.
	 */
	public boolean issueGenMGEnP() throws IOException, CertificateException {
		if (!p.issuable())
			return false;
		connect();
		if (processGenMGenP(false)==false)
			return false;

		return true;
	}

	public boolean issueIRIP() throws Exception {

		if (!processIRIP())
			return false;
		return true;
	}

	/**
	 * Opens a new connection, so the step is INIT and sendConf uses the newKID and a MAC keyed by
	 * ip_authcode. That field must still hold a value from an earlier issuance on this object.
	 */
	public boolean restore() throws Exception {

		connect();

		if(sendConf() == false)
			return false;

		close();
		return true;
	}
	/**
	 * Opens a connection, revokes, and closes only on success.
	 */
	public boolean revoke() throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		connect();
		if (!processRrRp())
			return false;
		close();
		return true;
	}

	/**
	 * Echoes both nonces and stamps the time. The senderKID is added only when the step is neither
	 * KUP nor CONF. After update() the step is KUP, so the message is signed with the old key.
	 * After issue() it is IP, so the KID is set and the MAC uses ip_authcode.
	 */
	public boolean sendConf() throws Exception {
		System.out.println("Start Conf");
		GeneralName sender;
		GeneralName recipient;
		PKIBody pkiBody;
		PKIMessage pkimToSend;

		sender = new GeneralName(GeneralName.rfc822Name, " ");
		recipient = new GeneralName(GeneralName.rfc822Name, " ");

		PKIHeaderBuilder pkiHeaderBuilder = new PKIHeaderBuilder(maybe_ietf_version2, sender, recipient);
		System.out.println("Gen PKIHeader");
		pkiHeaderBuilder.setSenderNonce(p.myNonce);
		System.out.println("Set SenderNonce");
		pkiHeaderBuilder.setRecipNonce(p.caNonce);
		System.out.println("Set RecipNonce");
		DERGeneralizedTime t = new DERGeneralizedTime(Calendar.getInstance().getTime());
		pkiHeaderBuilder.setMessageTime(t);
		System.out.println("Set MessageTime");
		if ( p.getCurrentStep() != CMPStep.KUP ){
			if(p.getCurrentStep() != CMPStep.CONF){
				pkiHeaderBuilder.setSenderKID(p.newKID.getBytes());
			}
		}

		PKIConfirmContent pkconf = new PKIConfirmContent();
		pkiBody = new PKIBody(PKIBody.TYPE_CONFIRM, pkconf);
		PKIHeader header = pkiHeaderBuilder.build();
		System.out.println("Gen PKIBody");
		System.out.println("Set Type, PKIConfirmContent");
		if(p.getCurrentStep() == CMPStep.KUP)
			pkimToSend = new PKIMessage(header, pkiBody, getSignedProtection(header, pkiBody, getOldPrivateKey(CertType.sign), CertType.sign));
		else
		{
			pkimToSend = new PKIMessage(header, pkiBody, getMACProtection(header, pkiBody, p.ip_authcode));
			System.out.println("Gen PKIMessage");
		}
		// The step becomes CONF before sending, and the transport is closed right after, so the
		// caller's own close then repeats on an already closed link.
		p.setCurrentStep(CMPStep.CONF);
		System.out.println("Send CONF");
		System.out.println("CONF m [" + pkimToSend + "]");
		String temp = Base64.encode2( pkimToSend.getEncoded() );
		System.out.println("PKIHeader : " + Base64.encode2(pkimToSend.getHeader().getEncoded()));
		System.out.println("PKIBody : "  + Base64.encode2(pkimToSend.getBody().getEncoded()));
		System.out.println("CONF temp [" + temp             + "]");
	    tr.send(pkimToSend);
	    System.out.println("Send CONF2");
	    tr.close();
	    System.out.println("Send CONF3");

	    return true;

	}


	/**
	 * A name containing "rsa" selects RSA, else "kcdsa" selects KCDSA, both at the policy key
	 * size. For example, "sha256WithRSA" with key_size 2048 gives RSA, 2048 and "SHA256withRSA".
	 * The km slot is always RSA at the same size. A null or unknown name leaves a null algorithm
	 * and size 0.
	 */
	public void setCAPolicyKeyAlgo() {
		String algoName = null;
		int keysize = 0;

		if (pol.assyAlgorithm != null) {
			if (pol.assyAlgorithm.toLowerCase().indexOf("rsa") > -1) {
				keysize = pol.assyKeySize;
				algoName = "RSA";

			} else if (pol.assyAlgorithm.toLowerCase().indexOf("kcdsa") > -1) {
				keysize = pol.assyKeySize;
				algoName = "KCDSA";
			}
		}

		// 키생성알고리즘과 서명용키 전자서명 알고리즘을 설정한다.
		p.keyAlgoName = algoName;
		p.keySize = keysize;
		setHash(CertType.sign, keysize);
		p.keyEncAlgoName = "RSA";
		p.keyEncSize = keysize;
		setHash(CertType.km, keysize);

	}

	/**
	 * Sets the km slot's algorithm and size, and picks its hash from the size through setHash.
	 */
	public void setEncKeyAlgo(String algName, int size) {
		p.keyEncAlgoName = algName;
		p.keyEncSize = size;
		setHash(CertType.km, size);
	}

	/**
	 * Delegates to the km branch of setAlgKeySig, which also resets keyEncSize from the policy
	 * string.
	 */
	public void setEncSingAlgo(String algorithm, String keyAlgo) {
		p.setEncSignAlg(algorithm, keyAlgo);
	}

	/**
	 * Gives both slots the same algorithm and size. A later GENP reply overrides these through
	 * setCAPolicyKeyAlgo.
	 */
	public void setKeyAlgo(String algName, int size) {
		p.keyAlgoName = algName;
		p.keySize = size;
		setHash(CertType.sign, size);
		p.keyEncAlgoName = algName;
		p.keyEncSize = size;
		setHash(CertType.km, size);

	}

	/**
	 * Pairs the certificate's public key with the given private key. update(), revoke() and
	 * suspend() need at least the sign entry.
	 */
	public void setOldCertWithPriKey(CertType index, Certificate cert, PrivateKey prikey) {
		p.oldCertMap.put(index, cert);

		KeyPair oldKp = new KeyPair(cert.getPublicKey(), prikey);

		p.oldCertKeyPairMap.put(index, oldKp);
	}


	/**
	 * newKID joins the two values with '$'. For example, "1234" and "abcd" give "1234$abcd", whose
	 * bytes become the senderKID.
	 */
	public void setParameter(String refNum, String authCode) {
		p.refNum = refNum;
		p.authCode = authCode;
		String temp = p.refNum;
		String temp2 = p.authCode;

		p.newKID = temp + "$" + temp2;
	}

	public void setPassword(String password) {
		p.password = password;
	}

	public void setPbeAlgo(String algorithm) {
		this._pbeAlgName = algorithm;
	}

	public void setProvider(Provider provider, KeyStore ks) {
		p.provider = provider;
		p.ks = ks;
	}

	/**
	 * random changes only if getInstance succeeds, and the stored name is updated after that.
	 */
	public void setRandomProvider(String algorithm) throws NoSuchAlgorithmException {
		random = SecureRandom.getInstance(algorithm);
		_randomProviderName = algorithm;
	}

	public void setRevocationReason(ReasonFlags reason) {
		p.reason = reason;
	}

	public void setSingAlgo(String algorithm, String keyAlgo) {
		p.setSignAlg(algorithm, keyAlgo);
	}

	public void setTimeOut(int msecond) {
		tr.setTimeOut(msecond);
	}

	public int status() {
		return pol.status;
	}

	public String statusString() {
		return pol.statusString;
	}

	/**
	 * Sets certificateHold for this and every later revocation on this object, then runs the
	 * normal revocation exchange.
	 */
	public boolean suspend() throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		setRevocationReason(new ReasonFlags(ReasonFlags.certificateHold));
		return revoke();
	}

	/**
	 * Keeps the existing signing key and requests new certificates for it.
	 */
	public boolean update() throws Exception {
		return update(false);
	}

	/**
	 * The subject, serial and issuer copied from the old signing certificate feed the GENM sender,
	 * the senderKID and the oldCertID control. The exchange runs GENM/GENP, KUR/KUP and
	 * confirmation, and closes only when all succeed.
	 */
	public boolean update(boolean keyUpdateType) throws Exception {
		keyupdate = keyUpdateType;
		connect();
		X509Certificate[] oldCert = getOldCert();
		p.subjectDN = oldCert[0].getSubjectDN().getName();// 인증서 추출하여 subject추출
		p.serialNo_sign = oldCert[0].getSerialNumber();
		p.issuerDN = oldCert[0].getIssuerDN().getName();
		KCaseLogging.println("Load old cert");
		if(processGenMGenP(true)==false)
			return false;
		if(processKurKup()==false)
			return false;
		KCaseLogging.println("kur/kup completed........");
		if(sendConf()==false)
			return false;
		this.close();
		return true;
	}
}
