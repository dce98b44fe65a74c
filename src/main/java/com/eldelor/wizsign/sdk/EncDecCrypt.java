/*
 * Symmetric encryption helpers over the Eldelor JCE provider, plus SHA hashing and slicing of
 * scanned barcode text. Key material travels as a Base64 string holding a raw key followed by an
 * IV. ARIASessionKey and GenerateSymmKeyiv create such strings, and the ARIA and Symm encrypt and
 * decrypt methods split them apart again by a key length chosen from the algorithm name, then run
 * CBC with PKCS5 padding. The SHA256 key and IV methods instead take key and IV bytes from fixed
 * offsets of a string, such as a hex digest from createHashData. Most crypto methods log and
 * return null on failure instead of throwing.
 */
package com.eldelor.wizsign.sdk;

import com.google.zxing.Result;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javak.crypto.Cipher;
import javak.crypto.KeyGenerator;
import javak.crypto.SecretKey;
import javak.crypto.SecretKeyFactory;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.util.Base64;
import eldelor.jce.util.JCEUtil;

public class EncDecCrypt {

	public static final String _ERR_symEnc_INPUT_PARAM_ERROR = "_ERR_symEnc_INPUT_PARAM_ERROR";
	
	/**
	 * byteskey must decode to a 32-byte key followed by the IV, the layout ARIASessionKey
	 * produces. Every byte past 32 becomes the IV, so a 48-byte input gives a 16-byte IV. Decoded
	 * input shorter than 32 bytes makes the IV array size negative, which throws inside the try
	 * and returns null.
	 */
	public static String ARIADecrypt(String algorithm, String byteskey, String b64EncSpol){
		 try {
			 String sType = algorithm;

				byte [] skey   = Base64.decode(byteskey);
				byte [] key    = new byte [32];
				byte []  iv    = new byte [skey.length - 32];

				System.arraycopy(skey, 0, key, 0, 32);
				SecretKeySpec ks = new SecretKeySpec(key, sType);
				SecretKeyFactory skf = SecretKeyFactory.getInstance(sType, "Eldelor");
				SecretKey _key = skf.generateSecret(ks);

				System.arraycopy(skey, 32, iv, 0, iv.length);
				IvParameterSpec ips = new IvParameterSpec(iv);

				String cTransformation = sType+"/CBC/PKCS5Padding";
				Cipher c = Cipher.getInstance(cTransformation,"Eldelor");

				byte[] randomBytes = Base64.decode(b64EncSpol);
				c.init(Cipher.DECRYPT_MODE,_key,ips);
				byte[] DecData=c.doFinal(randomBytes, 0, randomBytes.length);

				String decStrData = new String(DecData,"UTF-8");
				return decStrData;
	        }
	        catch(Exception e) {
	        	e.printStackTrace();
	        	System.out.println(e.toString());
	        	System.out.println("에러 코드 : "+JCEUtil.getErrorcode());
				System.out.println("에러 메시지: "+JCEUtil.getErrormsg());
	        }
	        return null;
	}	
	
	/**
	 * Unlike ARIADecrypt, the IV length here is fixed at 16, so only bytes 32 to 47 of the decoded
	 * key are used and any extra bytes are ignored. Input shorter than 48 bytes throws inside the
	 * try and returns null.
	 */
	public static String ARIAEncrypt(String algorithm, String skey, String sourceText) {
		try {
			
			String sType = algorithm;

			byte [] arrkey = Base64.decode(skey);
			System.out.println("enc skey length  :: " + arrkey.length);
			// The plaintext is encoded with the platform default charset, while ARIADecrypt
			// decodes its result as UTF-8.
			byte[] uPassData = sourceText.getBytes();

			byte[] key = new byte [32];
			byte[] iv = new byte[16];	
			
			System.arraycopy(arrkey, 0, key, 0, 32);

			SecretKeySpec ks = new SecretKeySpec(key, sType);
			SecretKeyFactory skf = SecretKeyFactory.getInstance(sType, "Eldelor");
			SecretKey _key = skf.generateSecret(ks);

			System.arraycopy(arrkey, 32, iv, 0, 16);
			IvParameterSpec ips = new IvParameterSpec(iv);
			System.out.println(" 세션 키 획득 끝");
			String cTransformation = sType+"/CBC/PKCS5Padding";
			Cipher c = Cipher.getInstance(cTransformation,"Eldelor");

			c.init(Cipher.ENCRYPT_MODE,_key,ips);
			byte[] encDataBytes = c.doFinal(uPassData, 0, uPassData.length);
			String b64RandData = new String(Base64.encode(encDataBytes));
			System.out.println(" 세션키를 이용한 암호화 완료 ");
			return b64RandData;

		} catch (Exception e) {
        	e.printStackTrace();
        	System.out.println("에러 코드 : "+JCEUtil.getErrorcode());
			System.out.println("에러 메시지: "+JCEUtil.getErrormsg());
        }

        return null;
	}	
	
	/**
	 * Builds the 48-byte key string that ARIAEncrypt and ARIADecrypt expect: a 256-bit key from
	 * the provider's generator plus 16 random IV bytes, Base64-encoded. One SecureRandom supplies
	 * both the IV bytes and the generator's randomness.
	 */
	public static String ARIASessionKey(String algorithm) {
		try {
			SecureRandom random = new SecureRandom();
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			KeyGenerator generator = KeyGenerator.getInstance(algorithm, "Eldelor");
			generator.init(256, random);
			Key _key = generator.generateKey();

			// 32바이트 키 뒤에 무작위 16바이트 IV를 붙임
			byte[] skey = new byte[48];
			// Exactly 32 bytes are copied, which matches the 256-bit size requested from the
			// generator by init.
			System.arraycopy(_key.getEncoded(), 0, skey, 0, 32);
			System.arraycopy(iv, 0, skey, 32, 16);
			System.out.println("skey size  :: " + 48);

			byte[] b64skey = Base64.encode(skey);
			System.out.println("b64skey size  :: " + b64skey.length);
			return new String(b64skey);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
			System.err.println("에러다" + e);
			System.out.println("에러 코드 : "+JCEUtil.getErrorcode());
			System.out.println("에러 메시지: "+JCEUtil.getErrormsg());
		}
		return null;
	}
	
	public static String AsymmEncryption(String algorithm, String plainText){
		return null;
	}	

	/**
	 * Returns bytes 16 to 31 of the decoded string, which is the IV half of a SEED value from
	 * GenerateSymmKeyiv (16-byte key, then 16-byte IV). Nothing is caught, so decoded input
	 * shorter than 32 bytes throws to the caller.
	 */
	public static byte[] GenerateSEEDIv(String skey){  // SEED Iv 추출하기
		 byte [] arrkey = Base64.decode(skey);
         byte[] iv = new byte[16];
         
         System.arraycopy(arrkey, 16, iv, 0, 16);
        
         return iv;		
	}
	
	/**
	 * Returns the first 16 bytes of the decoded string, the key half of the same layout
	 * GenerateSEEDIv reads.
	 */
	public static byte[] GenerateSEEDKey(String skey){  //  SEED 키 추출하기
		 byte [] arrkey = Base64.decode(skey);
         byte[] key = new byte[16]; // Key Size 16 :  bytes                 
         
         System.arraycopy(arrkey, 0, key, 0, 16);
         
         return key;		
	}
	
	/**
	 * Builds a 16-byte IV from bytes 24 to 31 and 48 to 55 of the string's default-charset bytes.
	 * The input therefore needs at least 56 bytes; a 64-character hex SHA-256 digest from
	 * createHashData is long enough.
	 */
	public static byte[] GenerateSha256Iv(String shaKeyIv){  //  SHA256 IV 추출하기
         byte[] Iv = new byte[16];
         byte[] skey = shaKeyIv.getBytes();
        
         System.arraycopy(skey, 24, Iv, 0, 8);
         System.arraycopy(skey, 48, Iv, 8, 8);
         
         return Iv;		
	}
	
	/**
	 * The second copy overwrites positions 8 to 15 written by the first. The result is input bytes
	 * 0 to 7 followed by bytes 40 to 47, the same key half that GenerateSha256Keyiv builds.
	 */
	public static byte[] GenerateSha256Key(String shaKeyIv){  //  SHA256 키 추출하기
         byte[] key = new byte[16]; // Key Size 16 :  bytes                 
         byte[] skey = shaKeyIv.getBytes();
        
         System.arraycopy(skey, 0, key, 0, 16);
         System.arraycopy(skey, 40, key, 8, 8);
         
         return key;		
	}
	
	/**
	 * Packs the key (input bytes 0-7 and 40-47) and the IV (bytes 24-31 and 48-55) into 32 bytes
	 * and Base64-encodes them. This gives the key-then-IV layout that SymmEncryption and
	 * SymmDecryption split at 16 for SEED or ARIA.
	 */
	public static String GenerateSha256Keyiv(String shaKeyIv){  //   SHA256 키, IV 추출하기
        byte[] Iv = new byte[16];
        byte[] key = new byte[16];
        byte[] skey = shaKeyIv.getBytes();
        byte[] TotalKeyIv = new byte[32];
        String Base64KeyIv;
       
        System.arraycopy(skey, 0, key, 0, 8);
        System.arraycopy(skey, 40, key, 8, 8);
        
        System.arraycopy(skey, 24, Iv, 0, 8);
        System.arraycopy(skey, 48, Iv, 8, 8);
        
        System.arraycopy(key, 0, TotalKeyIv, 0, 16);
        System.arraycopy(Iv, 0, TotalKeyIv, 16, 16);
        
        byte[] base64 = null;
        
        base64 = Base64.encode(TotalKeyIv);
 
		Base64KeyIv = new String(base64);
        
        return Base64KeyIv;		
	}
	
	/**
	 * Lengths per name: SEED and ARIA use a 16-byte key and a 16-byte IV, DES uses 8 and 8, and
	 * DESEDE uses a 24-byte key and an 8-byte IV. For DESEDE the result therefore decodes to 24 +
	 * 8 = 32 bytes. Names are matched exactly and case-sensitively; any other name leaves both
	 * lengths at 0.
	 */
	public static String GenerateSymmKeyiv(String transformType){  // Symmetric Key, IV 생성하기
		try {
			
        int KeyLength = 0;
        int IvLength = 0;
        String Keyiv = null;

		if(transformType.equals("SEED")) {
			IvLength = 16;
			KeyLength = 16;
		}
		else if(transformType.equals("DES")) {
			IvLength = 8;
			KeyLength = 8;
		}
		else if(transformType.equals("DESEDE")) {
			IvLength = 8;
			KeyLength = 24;
		}
		else if(transformType.equals("ARIA")) {
			KeyLength = 16;
			IvLength = 16;
		}
        
        SecureRandom random = new SecureRandom();
        
        byte[] skeyiv = new byte[IvLength];
        random.nextBytes(skeyiv);
        KeyGenerator generator = KeyGenerator.getInstance(transformType, "Eldelor");
		
        // The generator is asked for KeyLength*8 bits, for example 128 for SEED, and only the
        // first KeyLength bytes of its encoded key are kept.
        generator.init(KeyLength*8, random); 
        
        Key _key = generator.generateKey();
        
        byte[] keyiv = new byte[KeyLength + IvLength];
        
        System.arraycopy(_key.getEncoded(), 0, keyiv, 0,  KeyLength);
        
      //암호화 알고리즘, 운용모드, 패딩방식    
        
        String cTransformation = transformType+"/CBC/PKCS5Padding";
        Cipher c = Cipher.getInstance(cTransformation,"Eldelor");
        
        IvParameterSpec ips = new IvParameterSpec(skeyiv);
        
        // The IV goes after the key, the order SymmEncryption and SymmDecryption rely on when they
        // split at KeyLength.
        System.arraycopy(skeyiv, 0, keyiv, KeyLength, IvLength);
        
        byte[] base64 = null;
        
        base64 = Base64.encode(keyiv);
 
		Keyiv = new String(base64);

		return Keyiv;
        
	} catch(Exception e) {
		e.printStackTrace();
		System.out.println(e.toString());
	
		System.err.println("Error " + e);
		System.out.println("Error code    : "+JCEUtil.getErrorcode());
		System.out.println("Error message : "+JCEUtil.getErrormsg());
		}
		return null;

	}
	
	
	 /**
	  * b64EncKeyIv must decode to the key followed by the IV. The key length comes from
	  * transformType, using the same table as GenerateSymmKeyiv, and all remaining bytes become
	  * the IV. shaStrSign is the Base64 ciphertext, and the plaintext is decoded with the default
	  * charset. Any exception returns null.
	  */
	 public static String SymmDecryption(String transformType, String b64EncKeyIv, String shaStrSign){
         try {
        	byte[] b62KeyIv = Base64.decode(b64EncKeyIv);
      
           int KeyLength = 0;
           
           if(transformType.equals("SEED")) {
              KeyLength = 16;
           }
           else if(transformType.equals("DES")) {
              KeyLength = 8;
           }
           else if(transformType.equals("DESEDE")) {
              KeyLength = 24;
           }
           else if(transformType.equals("ARIA")) {
              KeyLength = 16;
           }
        	
         byte[] key = new byte [KeyLength];
         byte[] iv = new byte[b62KeyIv.length - KeyLength];   
             
        System.arraycopy(b62KeyIv, 0, key, 0, KeyLength);
        SecretKeySpec ks = new SecretKeySpec(key, transformType);
        SecretKeyFactory skf = SecretKeyFactory.getInstance(transformType, "Eldelor");
        SecretKey _key = skf.generateSecret(ks);

        System.arraycopy(b62KeyIv, KeyLength, iv, 0, iv.length);
        IvParameterSpec ips = new IvParameterSpec(iv);

        //암호화 알고리즘, 운용모드, 패딩방식
        String cTransformation = transformType+"/CBC/PKCS5Padding";
        Cipher c = Cipher.getInstance(cTransformation,"Eldelor");

        //복호화
        byte[] encBytes = Base64.decode(shaStrSign);
        c.init(Cipher.DECRYPT_MODE,_key,ips);
        byte[] DecBytes=c.doFinal(encBytes, 0, encBytes.length);
        String decStrData = new String(DecBytes);
      
        return decStrData;
        
         }
         catch(Exception e) {
         e.printStackTrace();
         System.out.println(e.toString());
         System.out.println("에러 코드      : "+JCEUtil.getErrorcode());
		 System.out.println("에러 메세지 : "+JCEUtil.getErrormsg());
		 }
         
         return null;
	}	
	 
	 
	 /**
	  * Mirrors SymmDecryption: it uses the same key-then-IV split, with the key length taken from
	  * the nested conditional (0 for unrecognized names). The message bytes use the default
	  * charset, and the method returns the Base64 ciphertext, or null on any exception.
	  */
	 public static String SymmEncryption(String transformType, String b64KeyIv, String strMsg){
		try {
			byte [] arrkey = Base64.decode(b64KeyIv);
			byte[] uPassData = strMsg.getBytes();

			int KeyLength = (transformType.equals("SEED") || transformType.equals("ARIA")) ? 16
					: transformType.equals("DES") ? 8 : transformType.equals("DESEDE") ? 24 : 0;
			byte[] key = new byte [KeyLength];
			byte[] iv = new byte[arrkey.length-KeyLength];	
			
			System.arraycopy(arrkey, 0, key, 0, KeyLength);

			SecretKeySpec ks = new SecretKeySpec(key, transformType);
			SecretKeyFactory skf = SecretKeyFactory.getInstance(transformType, "Eldelor");
			SecretKey _key = skf.generateSecret(ks);

			System.arraycopy(arrkey, KeyLength, iv, 0, iv.length);
			IvParameterSpec ips = new IvParameterSpec(iv);
			
			String cTransformation = transformType+"/CBC/PKCS5Padding";
			Cipher c = Cipher.getInstance(cTransformation,"Eldelor");

			c.init(Cipher.ENCRYPT_MODE,_key,ips);
			byte[] encDataBytes = c.doFinal(uPassData, 0, uPassData.length);

			byte[] base64 = null;
			String b64EncPass = null;
			
			base64 = Base64.encode(encDataBytes);
			b64EncPass = new String(base64);
			
			return b64EncPass;

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());

			System.err.println("error " + e);
			System.out.println("error code : "+JCEUtil.getErrorcode());
			System.out.println("error message : "+JCEUtil.getErrormsg());
		}
        return null;
	}	
	 
	 /**
	  * Returns the digest as lowercase hex, two digits per byte, so a SHA-256 result is 64
	  * characters. An unknown algorithm name returns null.
	  */
	 public static String createHashData(String password,String shaAlgorithm){
	 String EncData = null;
     try {

        MessageDigest md = MessageDigest.getInstance(shaAlgorithm);
        md.update(password.getBytes());
         
         byte[] digest = md.digest();

            StringBuffer sb = new StringBuffer();

            for(int i=0; i<digest.length; i++) {
                // Adding 0x100 forces a three-digit hex string whose leading 1 is then dropped,
                // which keeps the zero padding: byte 0x0A gives 266, then "10a", then "0a".
                sb.append(Integer.toString((digest[i]&0xFF)+0x100, 16).substring(1));
            }

            EncData = sb.toString();
         
   } catch(NoSuchAlgorithmException e){
         e.printStackTrace();
   }
     
     return EncData;
	}	
	 
	 public static boolean verifyOriginalText(String password,String shaAlgorithm,String OrignalData){
     // String.equals is case-sensitive, so OrignalData must be the uppercase hex digest. An
     // unknown algorithm makes createHashData return null, and this call then throws
     // NullPointerException.
     return OrignalData.equals(createHashData(password, shaAlgorithm).toUpperCase());
	}	
	 
	 /**
	  * Returns the last intBackPeriodCount characters of the scanned text; for example, count 4 on
	  * "ABC12345" gives "2345". A count above the text length throws
	  * StringIndexOutOfBoundsException.
	  */
	 public static String stBackDivision(Result barcodeScannerStResult, int intBackPeriodCount){ 
			 
		    String strString = barcodeScannerStResult.getText();
		     
		    int strLength = strString.length();
	        
		    String strBackDivision = strString.substring(strLength-intBackPeriodCount, strLength);
	        
	        return strBackDivision;
	 }	
	 
	 /**
	  * Returns the first intFrontPeriodCount characters of the result's toString() form; a count
	  * above that length throws StringIndexOutOfBoundsException.
	  */
	 public static String stFrontDivision(Result barcodeScannerStResult, int intFrontPeriodCount){
		 
		    String strString = barcodeScannerStResult.toString();

		    int strLength = strString.length();
	        
		    String strBackDivision = strString.substring(0, intFrontPeriodCount);
	        
	        return strBackDivision;
	 }	
	
	 
	    public EncDecCrypt()
	    {
	    }
}
