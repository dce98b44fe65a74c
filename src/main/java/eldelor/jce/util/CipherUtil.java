/*
 * Provides RSA wrapping of small payloads, with Base64 on the ciphertext side, and
 * CBC/PKCS5Padding symmetric encryption whose key and IV come from byte arrays, all through one
 * fixed JCE provider. An instance sets its algorithm, key, IV and direction once in the
 * constructor. update and doFinal stream through that single cipher, while doEncrypt and doDecrypt
 * build a fresh cipher from the same key and IV on each call. Static helpers map SHA digest names
 * to algorithm identifiers and back, and load an X.509 certificate or a password-protected RSA
 * private key. main shows the intended order: load both keys, RSA-wrap a random 32-byte key and
 * IV, then stream a file through SEED both ways.
 */
package eldelor.jce.util;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.nist.NISTObjectIdentifiers;
import com.eldelor.asn1.oiw.OIWObjectIdentifiers;
import com.eldelor.asn1.x509.AlgorithmIdentifier;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import javak.crypto.Cipher;
import javak.crypto.SecretKey;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.provider.pkcs.PKCS5;

/**
 * RSA 및 대칭키 암복호화를 위한 유틸리티 클래스
 * 
 */
public class CipherUtil {

/**
 * Key, IV and algorithm name are kept so doEncrypt and doDecrypt can rebuild a cipher without
 * touching the streaming one.
 */
private IvParameterSpec  ivSpec     = null;
private SecretKey        secretKey  = null;
private String           algorithm  = null;
/**
 * Streaming cipher used by update and doFinal; its direction is set once in the constructor and
 * cannot be changed afterwards.
 */
private Cipher           cipher     = null;

/**
 * 대칭키 암호화 클래스를 생성한다
 * @param algorithm 암호화에 사용할 알고리즘
 * @param keyAndIv 대칭키 및 초기화 벡터
 * @param forEncrypt 암호화에 사용할 클래스인지 여부
 */
public CipherUtil(String algorithm, byte[] keyAndIv, boolean forEncrypt) {
    this.algorithm = algorithm;
    // keyAndIv must hold at least 32 bytes. Bytes 0 to 15 become the key, bytes 16 to 31 become
    // the IV, and anything after that is ignored. With the 32 random bytes in main, the split is
    // exactly half and half.
    secretKey = new SecretKeySpec(keyAndIv, 0, 16, algorithm);
    ivSpec = new IvParameterSpec(keyAndIv, 16, 16);
    cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", "Eldelor");
    cipher.init(forEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey, ivSpec);
}

/**
 * 대칭키 암호화 클래스를 생성한다
 * @param algorithm 암호화에 사용할 알고리즘
 * @param secretKey 대칭키
 * @param ivKey 초기화 벡터
 * @param forEncrypt 암호화에 사용할 클래스인지 여부
 */
public CipherUtil(String algorithm, byte[] secretKey, byte[] ivKey, boolean forEncrypt) {
    this.algorithm = algorithm;
    // Unlike the other constructor, the key and IV arrays are used whole, so their lengths must
    // already suit the algorithm and its block size.
    this.secretKey = new SecretKeySpec(secretKey, algorithm);
    this.ivSpec = new IvParameterSpec(ivKey);
    cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", "Eldelor");
    cipher.init(forEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, this.secretKey, this.ivSpec);
}

/**
 * RSA 알고리즘으로 암호화를 수행한다
 * @param key 암호화에 사용할 키
 * @param data 암호화할 데이터
 * @return 암호화된 데이터
 */
public static byte[] RSAEncrypt(Certificate key, byte[] data) {
    try { 
        Cipher cipher = Cipher.getInstance("RSA", "Eldelor");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        cipher.update(data, 0, data.length);
        // The ciphertext is Base64-encoded before it is returned, which is the form RSADecrypt
        // expects as input.
        return Base64.encode(cipher.doFinal());
    } catch (Exception e) {
        // Any failure is logged and turned into a null return, so callers must check for null.
        KCaseLogging.println("RSA Encryption failed : " + e.getMessage());
        return null;
    }
}

/**
 * RSA 알고리즘으로 복호화를 수행한다
 * @param key 복호화에 사용할 키
 * @param data 복호화할 데이터
 * @return 복호화된 데이터
 */
public static byte[] RSADecrypt(PrivateKey key, byte[] data) {
    try { 
        Cipher cipher = Cipher.getInstance("RSA", "Eldelor");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Input is Base64 text, as produced by RSAEncrypt or HtsSessionKey.encrypt, and it is
        // decoded before decryption.
        byte[]  assrArray = Base64.decode(data);
        cipher.update(assrArray, 0, assrArray.length);
        return cipher.doFinal();
        
    } catch (Exception e) {
        KCaseLogging.println("RSA Decryption failed : " + e.getMessage());
        return null;
    }
}

/**
 * Digest Oid 값을 String 형태로 반환한다
 * @param algID 변환할 Oid 값
 * @return 변환된 String 값
 */
public static String digestOidToStringName(AlgorithmIdentifier algID){
    
    String    ResStr = "";
    
    if (algID.getAlgorithm().equals(NISTObjectIdentifiers.id_sha256))
        ResStr = "SHA256";
    else if(algID.getAlgorithm().equals(NISTObjectIdentifiers.id_sha384))
        ResStr = "SHA384";
    else if(algID.getAlgorithm().equals(NISTObjectIdentifiers.id_sha512))
        ResStr = "SHA512";
    else if(algID.getAlgorithm().equals(NISTObjectIdentifiers.id_sha224))
        ResStr = "SHA224";
    else if(algID.getAlgorithm().equals(OIWObjectIdentifiers.idSHA1))
        ResStr = "SHA1";

    // Any identifier other than the five listed yields the empty string, not null.
    return ResStr;
}

/**
 * Digest String 값을 Oid 형태로 반환한다
 * @param Resstr 변환할 String 값
 * @return 변환된 Oid 값
 */
public static AlgorithmIdentifier digestStringNameToOid(String Resstr) {
    
    AlgorithmIdentifier algID = null;
    
    // Matching is case-insensitive, so "SHA256" and "sha256" both give id_sha256. A null name
    // throws here, before any matching.
    Resstr = Resstr.toLowerCase();
    
    if       (Resstr.equals("sha256"))
        algID = AlgorithmIdentifier.getInstance(NISTObjectIdentifiers.id_sha256);
    else if  (Resstr.equals("sha384"))
        algID = AlgorithmIdentifier.getInstance(NISTObjectIdentifiers.id_sha384);
    else if  (Resstr.equals("sha512"))
        algID = AlgorithmIdentifier.getInstance(NISTObjectIdentifiers.id_sha512);
    else if  (Resstr.equals("sha224"))
        algID = AlgorithmIdentifier.getInstance(NISTObjectIdentifiers.id_sha224);
    else if  (Resstr.equals("sha1"))
        algID = AlgorithmIdentifier.getInstance(OIWObjectIdentifiers.idSHA1);
    
    // An unknown name returns null, unlike digestOidToStringName, which returns an empty string.
    return algID;
}

/**
 * 입력된 InputStream을 이용해 인증서 객체를 생성한다
 * @param is 인증서를 포함한 InputStream
 * @return 생성된 인증서 객체
 */
public static Certificate getCert(InputStream is) {
    
    Certificate cert = null;

    try {
        CertificateFactory certFt = CertificateFactory.getInstance("X.509", "Eldelor");
        // The stream is read but not closed here; the caller owns it, as the finally blocks in
        // main show.
        cert = certFt.generateCertificate(is);
        
    } catch (Exception e) {
        KCaseLogging.println("Ceate Cert error : " + e.toString());
    }
    // Null when parsing fails, after the error is logged.
    return cert;
}

/**
 * 개인키를 생성한다
 * @param pwd 개인키 암호
 * @param is 개인키를 포함한 InputStream
 * @return 생성된 개인키
 */
public static PrivateKey getPrivateKey(char pwd[], InputStream is) {
    
    PrivateKey pri = null;
    
    
    try {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // PKCS5Decode reads the protected key from the stream using the password and writes the
        // decoded bytes into bout. A failure at any step ends in the catch block with a null
        // result.
        PKCS5.PKCS5Decode(is, pwd, bout);
        // The decoded bytes pass through privateKeyInfoEncodeValue to give the encoding handed to
        // PKCS8EncodedKeySpec.
        byte[] encodedKey  = PKCS5.privateKeyInfoEncodeValue(bout.toByteArray());
        PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(encodedKey);
        
        KeyFactory keyFactory = KeyFactory.getInstance("RSA", "Eldelor");
        pri = keyFactory.generatePrivate(pKCS8EncodedKeySpec);
        
    } catch (Exception e) {
        KCaseLogging.println("Decrypt Error : " + e.toString());
    }
    
    return pri;
  }

public static void main(String args[]){
    
    try {
        JCEUtil.initProvider();
        
        Certificate cert;
        FileInputStream certIn = new FileInputStream("c:/test/signCert.der");
        try {
            cert = CipherUtil.getCert(certIn);
        } finally {
            certIn.close();
        }
        PrivateKey priKey;
        FileInputStream keyIn = new FileInputStream("c:/test/signPri.key");
        try {
            priKey = CipherUtil.getPrivateKey("PRIVATE_KEY_PASSWORD".toCharArray(), keyIn);
        } finally {
            keyIn.close();
        }
        
        // Thirty-two random bytes serve both as the RSA test payload and as the SEED key (first 16
        // bytes) and IV (last 16 bytes) below.
        SecureRandom random = new SecureRandom();
        byte[] keyAndIv = new byte[32];
        random.nextBytes(keyAndIv);
        
        byte[] enData = CipherUtil.RSAEncrypt(cert, keyAndIv);
        byte[] decData = CipherUtil.RSADecrypt(priKey, enData);
        // A successful round trip gives back all 32 bytes; if either RSA call fails, decData is
        // null and the outer catch reports the error.
        KCaseLogging.println("RSADecrypt length : "+decData.length);
        
        CipherUtil     cipher = null;
        int              len = 0;
        byte[]     buf = new byte[4096];
        
        cipher = new CipherUtil("SEED", keyAndIv, true);

        FileInputStream fi = new FileInputStream("c:/test/test.txt");
        FileOutputStream fo = new FileOutputStream("c:/test/test.txt.enc");
        
        // Each chunk of up to 4096 bytes goes through update, which returns output only for whole
        // blocks, so some bytes can be held back until doFinal.
        while((len = fi.read(buf, 0, buf.length)) != -1) {
            byte[] buts = cipher.update(buf, 0, len);
            fo.write(buts, 0, buts.length);
        }
        
        // doFinal emits the last, padded block; without it the encrypted file would be short and
        // could not be decrypted.
        byte[] buts = cipher.doFinal();
        fo.write(buts);
        fo.close();
        fi.close();
        
        // A second instance is needed because the first is fixed to encrypt mode; the same
        // keyAndIv gives the matching key and IV.
        cipher = new CipherUtil("SEED", keyAndIv, false);

        fi = new FileInputStream("c:/test/test.txt.enc");
        fo = new FileOutputStream("c:/test/test.txt.dec");
        
        while((len = fi.read(buf, 0, buf.length)) != -1) {
            buts = cipher.update(buf, 0, len);
            fo.write(buts);
        }
        
        // On decryption, doFinal strips the padding, so the decrypted output should equal the
        // original input.
        buts = cipher.doFinal();
        fo.write(buts);
        fo.close();
        fi.close();
        
        KCaseLogging.println("success!!!!");
    } catch (Exception e) {
        KCaseLogging.println("Error : "+e);
    }
}

/**
 * 대칭키 복호화를 수행한다
 * @param cipherData 복호화할 데이터
 * @return 복호화된 데이터
 */
public byte[] doDecrypt(byte[] cipherData) {
    
    try {
        // A new cipher per call keeps this one-shot operation independent of the streaming
        // cipher's state while reusing the same key and IV.
        Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", "Eldelor");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        byte[] returnData = cipher.doFinal(cipherData);
        return returnData;
        
    } catch (Exception e) {
        KCaseLogging.println("Decrypt Error : " + e.toString());
        // Null on any failure, including bad padding from a wrong key or corrupted ciphertext.
        return null;
    }
}

/**
 * 대칭키 암호화를 수행한다
 * @param data 암호화 할 데이터
 * @return 암호화된 데이터
 */
public byte[] doEncrypt(byte[] data) {
    
    try {
        Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", "Eldelor");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        byte[] cipherData = cipher.doFinal(data);
        return cipherData;
        
    } catch (Exception e) {
        KCaseLogging.println("Encrypt Error : " + e.toString());
        return null;
    }
}

/**
 * 대칭키 암복호화를 종료한다
 * @return 암/복호화된 데이터
 */
public byte[] doFinal() {  
      // Finishes a stream fed through update and returns the last block, padded when encrypting
      // and unpadded when decrypting.
      return cipher.doFinal();
}
  
public byte[] doFinal(byte[] data, int ofs, int len) {   
    // One-shot processing of a slice through the streaming cipher, so it uses the direction fixed
    // at construction.
    return cipher.doFinal(data, ofs, len);
}
  
public byte[] update( byte[] data, int ofs, int len ) {  
    // Returns output only for the whole blocks processed so far; a stream must end with doFinal.
    return cipher.update(data, ofs, len);
}
  
}
