/*
 * Loads a signing certificate and a password-protected private key from files, and runs SEED and
 * RSA operations for callers. The four SEED methods split a 32-byte msgKey into a 16-byte key and
 * a 16-byte IV and run SEED/CBC/PKCS5Padding on the provider named "Eldelor". The plain-named
 * methods Base64-decode their input or encode their output, while the Not variants work on raw
 * bytes. The decryptSessionInfo overloads Base64-decode the input and decrypt it with RSA, using
 * either a given private key or one decoded from PKCS#5 bytes with a password. Failures inside the
 * try blocks are logged and return null.
 */
package eldelor.jce.util;

import com.eldelor.KCaseLogging;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javak.crypto.Cipher;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.provider.pkcs.PKCS5;

public class PsJSecure
{
	/*권한키를 획득한다.*/
    public static synchronized PsCryptoInfo loadCryptoInfo(String dir, String password)    
    {
        try
        {
            // Expects signCert.der and signPri.key in dir; each stream is closed in its finally
            // even when parsing fails. A null certificate or key becomes an exception, so the
            // caller sees null. Both loaders are static synchronized, so their calls run one at a
            // time.
            FileInputStream fs = new FileInputStream(dir+"/"+"signCert.der");
            X509Certificate x509;
            try { x509 = JCEUtil.getCert(fs); } finally { fs.close(); }
            
            fs = new FileInputStream(dir+"/"+"signPri.key");
            PrivateKey key;
            try { key = PKCS5.PKCS5DecodeForPrivateKey(fs, password.toCharArray()); } finally { fs.close(); }
            
            if (x509 == null || key == null)    throw new Exception("Cert or private is null.");
            
            return new PsCryptoInfo(x509, key);
        }
	    catch (Exception ex)
        {
            KCaseLogging.println("Loading Fail : " + ex.toString());
            return null;
        }
    }
    
    /*권한키를 획득한다.*/
    public static synchronized PsCryptoInfo loadCryptoInfo(String password)    
    {
        try
        {
            // Works like the directory overload but reads both files from a fixed directory, so
            // only the password varies.
            FileInputStream fs = new FileInputStream("D:/jbuilderSample/JDK122KDNKSign/"+"/"+"signCert.der");
            X509Certificate x509;
            try { x509 = JCEUtil.getCert(fs); } finally { fs.close(); }
            
            fs = new FileInputStream("D:/jbuilderSample/JDK122KDNKSign/"+"/"+"signPri.key");
            PrivateKey key;
            try { key = PKCS5.PKCS5DecodeForPrivateKey(fs, password.toCharArray()); } finally { fs.close(); }
            
            if (x509 == null || key == null)    throw new Exception("Cert or private is null.");
            
            return new PsCryptoInfo(x509, key);
        }
	    catch (Exception ex)
        {
            KCaseLogging.println("Loading Fail : " + ex.toString());
            return null;
        }
    }    
    
    /* msgKey: 16-byte SEED key followed by a 16-byte IV; enMsg is Base64-encoded */
    public static byte[] decryptMsg(byte[] msgKey, byte []enMsg)
    {
        // msgKey must hold at least 32 bytes: 0–15 are the key and 16–31 the IV, and anything
        // beyond is ignored. These copies run before the try, so a shorter msgKey throws
        // ArrayIndexOutOfBoundsException to the caller instead of returning null.
        byte key[] = new byte[16]; 
        byte iv[] = new byte[16];
        System.arraycopy(msgKey, 0, key, 0, 16);
        System.arraycopy(msgKey, 16, iv, 0, 16);
        
		try
		{
		    SecretKeySpec seedKey = new SecretKeySpec(key, "SEED");
	        IvParameterSpec paramSpec = new IvParameterSpec(iv);
		    
		    // enMsg is Base64 text, and its decoded bytes are the ciphertext.
		    byte [] trimed = Base64.decode(enMsg);
		    Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
		    cipher.init(2, seedKey, paramSpec); // decrypt
	
		    return cipher.doFinal(trimed, 0, trimed.length);
		}
		catch (Exception ex)
		{
		    KCaseLogging.println("Decrypt Fail : "+ex.getMessage());
			return null;
		}
    }

    public static byte[] decryptMsgNot(byte[] msgKey, byte []enMsg)
    {
        // Identical to decryptMsg except that enMsg is already raw ciphertext, so no Base64
        // decoding happens.
        byte key[] = new byte[16]; 
        byte iv[] = new byte[16];
        System.arraycopy(msgKey, 0, key, 0, 16);
        System.arraycopy(msgKey, 16, iv, 0, 16);
        
		try
		{		    
		    SecretKeySpec seedKey = new SecretKeySpec(key, "SEED");
	        IvParameterSpec paramSpec = new IvParameterSpec(iv);
		    
		    Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
		    cipher.init(2, seedKey, paramSpec); // decrypt
	
		    return cipher.doFinal(enMsg, 0, enMsg.length);
		}
		catch (Exception ex)
		{
		    KCaseLogging.println("Decrypt Fail : "+ex.getMessage());
			return null;
		}
    }
    
	/* returns the ciphertext Base64-encoded */
    public static byte[] encryptMsg(byte[] msgKey, byte []msg)
    {
        byte key[] = new byte[16]; 
        byte iv[] = new byte[16];
        System.arraycopy(msgKey, 0, key, 0, 16);
        System.arraycopy(msgKey, 16, iv, 0, 16);
        
		try
		{
		    SecretKeySpec seedKey = new SecretKeySpec(key, "SEED");
	        IvParameterSpec paramSpec = new IvParameterSpec(iv);
		    
		    Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
		    cipher.init(1, seedKey, paramSpec); // encrypt
	
		    // The IV comes from msgKey rather than being generated, so the same key material and
		    // message always give the same ciphertext.
		    return Base64.encode(cipher.doFinal(msg, 0, msg.length));
		}
		catch (Exception ex)
		{
		    KCaseLogging.println("Encrypt Fail : "+ex.getMessage());
			return null;
		}
    }
    
	/* returns the raw ciphertext */
    public static byte[] encryptMsgNot(byte[] msgKey, byte []msg)
    {
        // Same as encryptMsg without the Base64 step; decryptMsgNot reverses it, as decryptMsg
        // reverses encryptMsg.
        byte key[] = new byte[16]; 
        byte iv[] = new byte[16];
        System.arraycopy(msgKey, 0, key, 0, 16);
        System.arraycopy(msgKey, 16, iv, 0, 16);
        
		try
		{
		    SecretKeySpec seedKey = new SecretKeySpec(key, "SEED");
	        IvParameterSpec paramSpec = new IvParameterSpec(iv);
		    
		    Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
		    cipher.init(1, seedKey, paramSpec); // encrypt
	
		    return cipher.doFinal(msg, 0, msg.length);
		}
		catch (Exception ex)
		{
		    KCaseLogging.println("Encrypt Fail : "+ex.getMessage());
			return null;
		}
    }
    
	/*세션키 복호화.*/
    public static byte[] decryptSessionInfo(byte[]keyBin, byte[]passwd, byte[]enSessionInfo)
    {
        // The password bytes are turned into chars through the platform default charset before
        // they unlock the PKCS#5-protected key in keyBin.
        try
        {
            //패스워드
            char []cpasswd = (new String(passwd)).toCharArray();
            //개인키
            PrivateKey pri = PKCS5.PKCS5DecodeForPrivateKey(new ByteArrayInputStream(keyBin), cpasswd);

            //복호화 알고리즘
            Cipher cipher = Cipher.getInstance("RSA", "Eldelor");
            cipher.init(2, pri); // decrypt
            
            //복호화한다.
            enSessionInfo = Base64.decode(enSessionInfo);
            
            // The value update returns is not kept; the plaintext handed back is what doFinal
            // produces.
            cipher.update(enSessionInfo);
            return cipher.doFinal();
            
        }
        catch (Exception e)
        {
        	KCaseLogging.println("Decrypt SessionKey error : " + e.toString());
            return null;
        }
    }
    
    /**
     * Same as the byte-password overload but takes the PIN as chars directly, with no charset
     * conversion.
     */
    public static byte[] decryptSessionInfo(byte[]keyBin, char[]pinnum,byte[]enSessionInfo)
    {
        try
        {
        	//개인키
            PrivateKey pri = PKCS5.PKCS5DecodeForPrivateKey(new ByteArrayInputStream(keyBin),pinnum);
            
            //복호화 알고리즘
            Cipher cipher = Cipher.getInstance("RSA", "Eldelor");
            cipher.init(2, pri); // decrypt
            
            //복호화한다.
            enSessionInfo = Base64.decode(enSessionInfo);
            
            cipher.update(enSessionInfo);
            return cipher.doFinal();
        }
        catch (Exception e)
        {
        	KCaseLogging.println("Decrypt SessionKey error : " + e.toString());
            return null;
        }

    }
    
    /**
     * Decrypts Base64 session data with an already loaded key, such as one from
     * PsCryptoInfo.getPrivateKey.
     */
    public static byte[] decryptSessionInfo(PrivateKey key, byte []enSessionInfo)
    {
        try
        {
            //복호화 알고리즘
            Cipher cipher = Cipher.getInstance("RSA", "Eldelor");
            cipher.init(2, key); // decrypt
            
            //복호화한다.
            enSessionInfo = Base64.decode(enSessionInfo);
            
            cipher.update(enSessionInfo);
            return cipher.doFinal();
        }
        catch (Exception e)
        {
        	KCaseLogging.println("Decrypt SessionKey error : " + e.toString());        
            return null;
        }
    }
}
