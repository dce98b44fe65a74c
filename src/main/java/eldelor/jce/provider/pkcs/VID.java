/*
 * Reads a password-protected private key to pull out a 20-byte random attribute, and checks a
 * certificate's virtual ID against a user password. getRFromPrivateKey decrypts the key stream
 * through PKCS5, parses it as PrivateKeyInfo and scans its attributes for the random-number entry.
 * validCertVID rebuilds the ID by hashing the password together with that random value, and
 * compares it with the ID stored in the certificate's subject alternative name. The file-based
 * overload loads signCert.der from a directory and hands it to the certificate-based one, which
 * accepts only the provider's own X509CertificateObject.
 */
package eldelor.jce.provider.pkcs;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1Encodable;
import com.eldelor.asn1.ASN1Object;
import com.eldelor.asn1.ASN1Set;
import com.eldelor.asn1.DERBitString;
import com.eldelor.asn1.DERPrintableString;
import com.eldelor.asn1.kisa.KISAObjectIdentifiers;
import com.eldelor.asn1.korea.HashContent;
import com.eldelor.asn1.nist.NISTObjectIdentifiers;
import com.eldelor.asn1.oiw.OIWObjectIdentifiers;
import com.eldelor.asn1.pkcs.Attribute;
import com.eldelor.asn1.pkcs.PrivateKeyInfo;
import com.eldelor.asn1.util.ASN1Dump;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import eldelor.jce.provider.x509.X509CertificateObject;
import eldelor.jce.util.JCEUtil;

public class VID {
    /**
     * Runs the empty jbInit; anything it throws is logged, not propagated.
     */
    public VID() {
        try {
            jbInit();
        } catch (Exception e) {
        	KCaseLogging.print(e);
        }
    }

    /**
     * <p>개인키 정보에서 R(random) 값이 추출됩니다.</p>
     * @param in 암호화된 개인키 스트림
     * @param passwd 개인키 비밀번호
     * @return random: byte[20]
     * @throws VIDException
     */
	public static byte[] getRFromPrivateKey(InputStream in, char[] passwd)
    	throws IOException, VIDException {
    	
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	// After this call, out holds the decrypted DER PrivateKeyInfo that the next block parses.
    	PKCS5.PKCS5DecodeForPrivateKeyInfo(in, passwd, out);
    	
    	PrivateKeyInfo privateKeyInfo = null;
    	//PrivateKeyInfo decoding
    	try {
    		ASN1Object seq = ASN1Object.fromByteArray(out.toByteArray());
    		out.close();
    		
    		KCaseLogging.println("PrivateKeyInfo decoded");
    		privateKeyInfo = PrivateKeyInfo.getInstance(seq);
    		
    	} catch (Exception e) {
    		KCaseLogging.print(e);
    		// Any decoding failure becomes a VIDException, so privateKeyInfo is non-null past this
    		// block.
    		throw new VIDException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) getRFromPrivateKey's Can not Convert PrivateKeyInfo : ")));
		}
    	
    	ASN1Set attr = privateKeyInfo.getAttributes();
    	if (attr == null) {
    		throw new VIDException("(EldeLor) getRFromPrivateKey's There is not attribute value in the PrivateKeyInfo ");
    	}
    	
    	//randomNum 속성 값
    	byte[] random = null;
    	
    	// Only the first attribute whose type is the random-number identifier is used; its first
    	// value is read as a BIT STRING and the loop stops.
    	for (Enumeration<?> e = attr.getObjects(); e.hasMoreElements();) {
    		Attribute value = Attribute.getInstance((ASN1Encodable) e.nextElement());
    		KCaseLogging.println("Attribute : \n" + value.getAttrType());
    		if (value.getAttrType().equals(KISAObjectIdentifiers.id_randomNum)) {
    			DERBitString randomBitStr = DERBitString.getInstance(value.getAttrValues().getObjectAt(0));
    			random = randomBitStr.getBytes();
    			break;
    		}
    	}
    	// Covers both an absent attribute and one of the wrong size, e.g. a 16-byte value is
    	// rejected just like a missing one.
    	if (random == null || random.length != 20) {
    		throw new VIDException("(EldeLor) getRFromPrivateKey's  RandomValue is null or wrong invalid size");
    	}
    	
    	return random;
    	
    }
    
    /**
     * VID가 검증됩니다.
     * @param dbPath 인증서 저장 경로
     * @param uuid 인증서 디렉터리 이름
     * @param randomB R(random) 값
     * @param userPwd 사용자 비밀번호
     * @return VID 일치 여부
     */
    public static boolean validCertVID(String dbPath, String uuid,
    		byte[] randomB, char[] userPwd) throws Exception {
    	
    	// The path is dbPath/uuid/signCert.der; the stream is closed in finally even when parsing
    	// fails.
    	String signCertPath = dbPath + "/" + uuid + "/signCert.der";
		InputStream in = new FileInputStream(signCertPath);
		X509Certificate cert;
		try {
			cert = eldelor.jce.util.JCEUtil.getCert(in);
		} finally {
			in.close();
		}
		
		return validCertVID(cert, randomB, userPwd);
    }
    
    /**
     * Recomputes the virtual ID from userPwd and randomB and compares it with the one encoded in
     * the certificate.
     */
    public static boolean validCertVID(X509Certificate cert,
    		byte[] randomB, char[] userPwd) throws Exception {
    	
    	if (!(cert instanceof X509CertificateObject))
    		throw new Exception("(EldeLor) validCertVID's can not EldeLor-X509-Type.");
    	
    	byte[] subjectAltName = ((X509CertificateObject) cert).getSANSubjectAltName();
    	
    	com.eldelor.asn1.korea.VID vidObj = com.eldelor.asn1.korea.VID.getInstance(ASN1Object.fromByteArray(subjectAltName));
    	
    	byte[] newVID = null;
    	ASN1Encodable hashValue = 
    			new HashContent(new DERPrintableString(new String(userPwd).getBytes()), new DERBitString(randomB));
    	// The hash algorithm comes from the certificate's VID; only SHA-256 and SHA-1 are handled,
    	// and for any other algorithm newVID stays null when compared.
    	if (vidObj.getHashAlg().getAlgorithm().equals(NISTObjectIdentifiers.id_sha256)) {
    		
    		MessageDigest messageDigest = MessageDigest.getInstance("SHA256", "Eldelor");
    		// MessageDigest.digest resets the instance after each call, so the same instance can
    		// hash its own output, giving hash(hash(encoding)).
    		newVID = messageDigest.digest(messageDigest.digest(hashValue.getDEREncoded()));
    		
    	} else if (vidObj.getHashAlg().getAlgorithm().equals(OIWObjectIdentifiers.idSHA1)) {
    		
    		MessageDigest messageDigest = MessageDigest.getInstance("SHA1", "Eldelor");
    		newVID = messageDigest.digest(messageDigest.digest(hashValue.getDEREncoded()));
    		
    	}
    	
    	return JCEUtil.isEquals(vidObj.getVirtualID().getOctets(), newVID);
    }
    
    private void jbInit() {
    }
}
