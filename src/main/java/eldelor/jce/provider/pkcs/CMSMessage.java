package eldelor.jce.provider.pkcs;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.CMSStreamSeperate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.SimpleTimeZone;

import javak.crypto.SecretKey;
import javak.crypto.spec.IvParameterSpec;

/**
 * 
 * CMS 메시지 처리 클래스
 */
public class CMSMessage extends CMSMessageObject {
	/**
	 * When this is non-null, decryption and IV lookup go through the separator instead of
	 * verify().
	 */
	public CMSStreamSeperate seperate = null;

	private long monthAgoDate(int monthNum){
		// Month arithmetic runs in a fixed UTC+9 zone, whatever the host default is. Calendar
		// clamps the day, so three months before 31 May is 28 (or 29) February. The result is an
		// absolute epoch instant, and a negative monthNum moves forward.
		Calendar cal = Calendar.getInstance(new java.util.SimpleTimeZone(9 * 60 * 60 * 1000, "KST"));
		cal.add(Calendar.MONTH, monthNum * -1);
		return cal.getTimeInMillis();
	}

	public CMSMessage() {
		super();
	}

	public CMSMessage(CMSStreamSeperate seperate) {
		this.seperate = seperate;
	}

	public static CMSMessage getInstance() {
		return new CMSMessage();
	}

	public String getCipherAlgorithm() {
		return algo;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * 암호화 되어있는CMSMessage로부터 평문 데이터를 추출.
	 * 
	 * @param receiptCertificate - 수신자 인증서
	 * @param receiptKey - 수신자 개인키
	 * @param contentStream - 암호화 되어 있는 메시지 데이터
	 * @param resultStream - 암호화 메시지로부터 평문 데이터를 추출한 결과 출력
	 * @throws PKCS7Exception
	 */
	public void getNonEnvelopedData(X509Certificate receiptCertificate, 
			PrivateKey receiptKey, 
			InputStream contentStream, 
			OutputStream resultStream) throws PKCS7Exception {
		// A message built by seperate() decrypts through CMSStreamSeperate and takes its secret
		// key from it. Otherwise verify() handles the stream, with no password.
		if (seperate != null){
			try {
				seperate.decrykey(receiptCertificate, receiptKey, contentStream, resultStream);
				secretKey = seperate.getSecretKey();
			} catch (PKCS7Exception e) {
				String message = e.getMessage();
				// Recipient mismatches are tagged with the "[3013]" code, and any other
				// PKCS7Exception passes through unchanged. A null message would throw
				// NullPointerException at indexOf.
				int index = message.indexOf("Invalid Recepient");
				if (index > -1){
					throw new PKCS7Exception("[3013]" + message);
				}
				throw e;
			}
		} else {
			verify(contentStream, resultStream, receiptCertificate, receiptKey ,null);
		}
	}

	/**
	 * 암호화 되어있는CMSMessage로부터 평문 데이터를 추출.
	 * 
	 * @param contentStream - 암호화 되어 있는 메시지 데이터
	 * @param receiptCertificate - 수신자 인증서
	 * @param receiptKey - 수신자 개인키
	 * @return byte[] - 암호화 메시지로부터 평문 데이터를 추출한 결과
	 */
	public byte[] getNonEnvelopedData(FileInputStream contentStream, X509Certificate receiptCertificate, PrivateKey receiptKey) {
		ByteArrayOutputStream oos = new ByteArrayOutputStream();
		// The caller keeps ownership of contentStream; it is not closed here, unlike in the byte[]
		// overload.
		verify(contentStream, oos, receiptCertificate, receiptKey, null);
		return oos.toByteArray();
	}

	/**
	 * 암호화 되어있는CMSMessage로부터 평문 데이터를 추출.
	 * 
	 * @param content - 암호화 되어 있는 메시지 데이터
	 * @param cacert - 수신자 인증서
	 * @param key - CA 개인키
	 * @return byte[] - 암호화 메시지로부터 평문 데이터를 추출한 결과
	 */
	public byte[] getNonEnvelopedData(byte[] content,
			java.security.cert.Certificate cacert,
			java.security.PrivateKey key) {

		InputStream is = new ByteArrayInputStream(content);
		ByteArrayOutputStream oos = new ByteArrayOutputStream();
		try{
			verify(is, oos, cacert, key, null);
		} finally {
			// The wrapper stream is closed even when verify throws.
			streamClose(is);
			is = null;
		}
		return oos.toByteArray();
	}

	/**
	 * SecretIV를 가지고옵니다.
	 * seperate에 값이 있다면 seperate의 값을 리턴합니다. 이것은 seperate로 복호한 경우에만 읽을 수 있습니다.<br>
	 * seperate가 null이면 이 메소드 수행을 하기 전에 최소 1회 verify를 수행해야 합니다.
	 */
	public IvParameterSpec getSecretIv() {
		if (seperate != null) return seperate.getSecretIv();
		return iv;
	}

	/**
	 * SecretKey를 리턴합니다.
	 * 
	 * @return SecretKey 매소드가 호출된 CMSMessage 객체에서 사용된 비밀키 리턴
	 */
	public SecretKey getSecretKey() {
		return secretKey;
	}

	public byte[] getSecureIV() {
		// Null until an IV is available, either from seperate or from an earlier verify().
		return getSecretIv() != null ? getSecretIv().getIV() : null;
	}

	public byte[] getSecureKey() {
		// Null when no secret key is held.
		return getSecretKey() != null ? getSecretKey().getEncoded() : null;
	}

	/**
	 * 서명자 인증서를 리턴한다.
	 * @return 서명자 인증서
	 */
	public java.security.cert.Certificate getSignCertificate() {
		// Index 0 is taken as the signer. Each call re-reads the certificates, and an empty array
		// would throw ArrayIndexOutOfBoundsException.
		if (getSignCertificates() != null) return getSignCertificates()[0];
		return null;
	}

	/**
	 * 중첩서명이 된 경우 서명자 인증서들을 리턴한다.
	 * 중첩서명자가 없다면 서명자 인증서 단 한개만을 리턴한다.
	 * @return 서명자 인증서들
	 */
	public java.security.cert.Certificate[] getSignCertificates() {
		java.security.cert.Certificate []certs = null;

		try {
			// Any failure reading signer certificates is logged and swallowed, so callers see null
			// instead of an exception.
			certs = getSignCertficates();
		} catch (Exception e) {
			KCaseLogging.print(e);
		}

		return certs;
	}

	public boolean isFileMode() {
		return isFile;
	}

	public void setFileName(String fileName) {
		// Setting a file name also switches the message into file mode, so isFileMode() returns
		// true afterwards.
		setFileMode();
		this.fileName = fileName;
	}

	/**
	 * 비밀번호를 사용하여 데이터를 암호화한다.
	 * 
	 * @param contentStream - 입력스트림
	 * @param password - 비밀번호
	 * @param algoId - 암호화여에 쓰일 키의 알고리즘 (SEED, DES, DES3, RC2 , RC4)\t
	 * @return byte[] 생성된 암호화 메시지 값
	 * @throws PKCS7Exception
	 */
	public byte[] toEncrypted(InputStream contentStream, String password, String algoId)
	throws PKCS7Exception {
		// The whole stream is read into memory before encrypting. A null password throws
		// NullPointerException.
		return encryptedData(toByteArray(contentStream), password.toCharArray(), algoId);
	}

	/**
	 * 비밀번호를 사용하여 데이터를 암호화한다.
	 * 
	 * @param contentBytes - 암호화할 데이터
	 * @param password - 비밀번호
	 * @param algoId - 암호화여에 쓰일 키의 알고리즘 (SEED, DES, DES3, RC2 , RC4)\t
	 * @return byte[] 생성된 암호화 메시지 값
	 * @throws PKCS7Exception
	 */
	public byte[] toEncrypted(byte[] contentBytes, String password, String algoId)
	throws PKCS7Exception {
		return encryptedData(contentBytes, password.toCharArray(), algoId);
	}

	/**
	 * 수신자의 인증서를 사용하여 데이터를 전자 봉투화 한다.
	 * 
	 * @param contentBytes - 암호화할 데이터 바이트 스트림
	 * @param destCert - 수신자 인증서
	 * @param algo - 암호화여에 쓰일 키의 알고리즘 (SEED, DES, DES3, RC2 , RC4)\t
	 * @return byte[] 생성된 암호화 메시지 값
	 * @throws PKCS7Exception
	 */
	public byte[] toEnveloped(byte[] contentBytes, Certificate destCert, String algo)
	throws PKCS7Exception {
		return envlopeData(contentBytes, destCert, algo);
	}

	/**
	 * 수신자의 인증서들을 사용하여 데이터를 전자 봉투화 한다.
	 * 
	 * @param contentBytes - 암호화할 데이터 바이트 스트림
	 * @param certs - 수신자 인증서들
	 * @param algo - 암호화여에 쓰일 키의 알고리즘 (SEED, DES, DES3, RC2 , RC4)\t
	 * @return byte[] 생성된 암호화 메시지 값
	 * @throws PKCS7Exception
	 * */
	public byte[] toEnveloped(byte[] contentBytes, Certificate[] certs, String algo)
	throws PKCS7Exception {
		return envlopeData(contentBytes, certs, algo);
	}

	/**
	 * 수신자의 인증서들을 사용하여 데이터를 전자 봉투화 한다.
	 * 표준 ASN.1 인코딩을 준수합니다. 
	 * 
	 * @param contentBytes
	 * @param certs
	 * @param algo
	 * @return
	 * @throws PKCS7Exception
	 */
	public byte[] toEnvelopedCMS(byte[] contentBytes, Certificate[] certs, String algo)
	throws PKCS7Exception {
		return envelopedDataCMS(contentBytes, certs, algo);
	}

	/**
	 * 서명과 전자봉투화를 수행한다.
	 * 
	 * 
	 * @param contentBytes - 서명할 데이터
	 * @param signCert - 서명에 사용할 인증서
	 * @param signKey - 서명에 당사자의 개인키를 사용함
	 * @param destCert - 수신자 인증서
	 * @param digestAlg - 서명에서 쓰일 다이제스트 알고리즘 (SHA1, SHA256)
	 * @param encAlg - 전자봉투화에 쓰일 키 알고리즘 (SEED, DES, DES3, RC2 , RC4)
	 * @return byte[] 생성된 암호화 메시지 값
	 * @throws PKCS7Exception
	 */
	public byte[] toSignedAndEnveloped(byte[] contentBytes,
			Certificate signCert,
			PrivateKey signKey,
			Certificate destCert[],
			String digestAlg,
			String encAlg) {
		try {
			// PKCS7Exception is rethrown as is; it must be unchecked, since the method declares no
			// throws. Other exceptions are wrapped with their message only.
			return signedAndEnvelopedData(contentBytes, signCert, signKey, destCert, digestAlg, encAlg);
		} catch (PKCS7Exception e) {
			throw e;
		} catch (Exception e) {
			throw new PKCS7Exception(e.getMessage());
		}
	}

	/**
	 * 서명과 전자봉투화를 수행하고 결과는 표준 CMS, ASN.1를 준수합니다.
	 * 
	 * @param contentBytes
	 * @param signCert
	 * @param signKey
	 * @param destCert
	 * @param digestAlg
	 * @param encAlg
	 * @return
	 */
	public byte[] toSignedAndEnvelopedCMS(byte[] contentBytes,
			Certificate signCert, PrivateKey signKey, Certificate destCert[],
			String digestAlg, String encAlg) {
		try {
			// Same wrapping rule as toSignedAndEnveloped.
			return signedAndEnvelopedDataCMS(contentBytes, signCert, signKey, destCert, digestAlg, encAlg);
		} catch (PKCS7Exception e){
			throw e;
		} catch (Exception e) {
			throw new PKCS7Exception(e.getMessage());
		}
	}

	/**
	 * 서명 가능한 메시지를 생성한다.
	 * 다이제스트 알고리즘은 인증서에 의해 최적화된 알고리즘이 생성된다.
	 * 
	 * @param contentInput - 서명할 데이터 입력 스트림
	 * @param signerCert - 서명 인증서
	 * @param signKey - 서명자의 개인키
	 * @return byte[] 서명된 메시지 결과
	 * @throws Exception
	 * */
	public byte[] toSignedMessage(InputStream contentInput, Certificate signerCert, PrivateKey signKey) throws Exception {
		// The digest algorithm is chosen from the signer certificate by getDigestAlg.
		return toSignedMessage(contentInput, signerCert, signKey, getDigestAlg(signerCert));
	}

	/**
	 * 지정한 다이제스트 알고리즘을 사용하여 서명 가능한 메시지를 생성한다.
	 * 
	 * @param contentInput - 서명할 데이터 입력 스트림
	 * @param signerCert - 서명 인증서
	 * @param signKey - 서명자의 개인키
	 * @param digestAlg - 서명에서 쓰일 다이제스트 알고리즘 (SHA1, SHA256)
	 * @return byte[] 서명된 메시지 결과
	 * @throws Exception
	 */
	public byte[] toSignedMessage(InputStream contentInput, Certificate signerCert, PrivateKey signKey, String digestAlg) throws Exception {
		return toSignedMessage(toByteArray(contentInput), signerCert, signKey, digestAlg);
	}

	/**
	 * 서명 가능한 메시지를 생성한다.
	 * 다이제스트 알고리즘은 인증서에 의해 최적화된 알고리즘이 생성된다.
	 * 
	 * @param contentBytes - 서명할 데이터 바이트 스트림
	 * @param signCert - 서명 인증서
	 * @param signKey - 서명자의 개인키
	 * @return byte[] 서명된 메시지 결과
	 * @throws Exception
	 */
	public byte[] toSignedMessage(byte[] contentBytes, Certificate signCert, PrivateKey signKey) throws Exception {
		return toSignedMessage(contentBytes, signCert, signKey, getDigestAlg(signCert));
	}

	/**
	 * 지정한 다이제스트 알고리즘을 사용하여 서명 가능한 메시지를 생성한다.
	 * 
	 * @param contentBytes - 서명할 데이터 바이트 스트림
	 * @param signCert - 서명 인증서
	 * @param signKey - 서명자의 개인키
	 * @param digestAlg - 서명에서 쓰일 다이제스트 알고리즘 (SHA1, SHA256)
	 * @return byte[] 서명된 메시지 결과
	 * @throws Exception
	 */
	public byte[] toSignedMessage(byte[] contentBytes, Certificate signCert, PrivateKey signKey, String digestAlg) throws Exception {
		try {
			// Every failure is logged, then rethrown as a plain Exception that carries only the
			// prefixed message, without the original as cause.
			return signedData(contentBytes, signCert, signKey, digestAlg);
		} catch (Exception e) {
			KCaseLogging.print(e);
			throw new Exception("CMS SignedMessage gen Exception : " + e.getMessage());			
		}
	}

	/**
	 * 전자서명, 전자봉투화, 비밀번호를 이용한 암호화 또는 이들이 혼합된 메시지를 검증, 암호 복호화한다.
	 * 스트림으로 전달된 데이터의 경우는, 검증된 결과를 출력 스트림에 담아 보낸다.
	 * 
	 * @param contentStream - CMSMessage로 암호화되어 있는 데이터 InputStream
	 * @return byte[] 검증 및 복호화된 결과 데이터
	 */
	public byte[] verifyCMS(InputStream contentStream) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Neither a recipient key nor a password is supplied.
		verify(contentStream, baos, null, null, null);
		
		return baos.toByteArray();
	}

	/**
	 * 개인키를 이용하여 전자서명, 전자봉투화, 비밀번호를 이용한 암호화 또는 이들이 혼합된 메시지를 검증, 암호 복호화한다.
	 * 스트림으로 전달된 데이터의 경우는, 검증된 결과를 출력 스트림에 담아 보낸다.
	 * 
	 * @param contentStream - CMSMessage로 암호화되어 있는 데이터 InputStream
	 * @param receiptCert - Enveloped 수신자 인증서
	 * @param receiptKey - Enveloped 수신자 개인키 
	 * @return byte[] 검증 및 복호화된 결과 데이터
	 */
	public byte[] verifyCMS(InputStream contentStream, Certificate receiptCert, PrivateKey receiptKey) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		verify(contentStream, baos, receiptCert, receiptKey, null);
		
		return baos.toByteArray();
	}

	/**
	 * 비밀번호를 이용하여 전자서명, 전자봉투화, 비밀번호를 이용한 암호화 또는 이들이 혼합된 메시지를 검증, 암호 복호화한다.
	 * 스트림으로 전달된 데이터의 경우는, 검증된 결과를 출력 스트림에 담아 보낸다.
	 * 
	 * @param contentStream - CMSMessage로 암호화되어 있는 데이터 InputStream
	 * @param password - 비밀번호 
	 * @return byte[] 검증 및 복호화된 결과 데이터
	 */
	public byte[] verifyCMS(InputStream contentStream, char[] password) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		verify(contentStream, baos, null, null, password);
		
		return baos.toByteArray();
	}

	/**
	 * 전자서명, 전자봉투화, 비밀번호를 이용한 암호화 또는 이들이 혼합된 메시지를 검증, 암호 복호화한다.
	 * 
	 * @param contentBytes - CMSMessage로 암호화되어 있는 데이터
	 * @return byte[] 검증 및 암호 복호화한 데이터
	 */
	public byte[] verifyCMS(byte[] contentBytes) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		verify(toInputStream(contentBytes), baos, null, null, null);

		return baos.toByteArray();
	}

	/**
	 * 개인키를 이용하여 전자서명, 전자봉투화, 비밀번호를 이용한 암호화 또는 이들이 혼합된 메시지를 검증, 암호 복호화한다.
	 * 
	 * @param contentBytes - CMSMessage로 암호화되어 있는 데이터
	 * @param receiptCert - Enveloped 수신자 인증서
	 * @param receiptKey - Enveloped 수신자 개인키 
	 * @return byte[] 검증 및 암호 복호화한 데이터
	 */
	public byte[] verifyCMS(byte[] contentBytes, Certificate receiptCert, PrivateKey receiptKey) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		verify(toInputStream(contentBytes), baos, receiptCert, receiptKey, null);

		return baos.toByteArray();
	}

	/**
	 * 비밀번호로 전자서명, 전자봉투화, 비밀번호를 이용한 암호화 또는 이들이 혼합된 메시지를 검증, 암호 복호화한다.
	 * 
	 * @param contentBytes - CMSMessage로 암호화되어 있는 데이터
	 * @param password - 비밀번호 
	 * @return byte[] 검증 및 암호 복호화한 데이터
	 */
	public byte[] verifyCMS(byte[] contentBytes, char[] password) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		verify(toInputStream(contentBytes), baos, null, null, password);

		return baos.toByteArray();
	}

	/**
	 * 서명메시지에 대하 서명값을 검증한다.
	 * 
	 * @param contentStream - 서명된 데이터 스트림
	 * @return 서명 검증 후 원 데이터 바이트 스트림
	 */
	public byte[] verifySignCMS(InputStream contentStream) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Performs exactly the same call as verifyCMS(InputStream).
		verify(contentStream, baos, null, null, null);

		return baos.toByteArray();
	}

	/** 
	 * 서명메시지에 대하 서명값을 검증한다.
	 * 
	 * @param contentBytes - 서명된 데이터 바이트 스트림
	 * @return 서명 검증 후 원 데이터 바이트 스트림
	 */
	public byte[] verifySignCMS(byte[] contentBytes) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		verify(toInputStream(contentBytes), baos, null, null, null);

		return baos.toByteArray();
	}

	/**
	 * 입력 스트림의 CMS 메시지를 CMSStreamSeperate로 분리하여
	 * 그 결과를 가진 CMSMessage를 생성한다.
	 * 
	 */
	public static CMSMessage seperate(InputStream fis, OutputStream fos) throws IOException{
		CMSStreamSeperate separate = null;
		try {
			// Separation runs in the constructor with both streams. A PKCS7Exception there becomes
			// an IOException that carries only its message.
			separate = new CMSStreamSeperate(fis, fos);
		} catch (PKCS7Exception e) {
			throw new IOException(e.getMessage());
		}
		// The returned message routes getNonEnvelopedData(X509Certificate, ...) and getSecretIv
		// through this separator.
		return new CMSMessage(separate);
	}
}
