/*
 * Holds two kinds of helpers. Static methods read the server's X.509 certificate and its
 * password-protected RSA private key from files through the "Eldelor" provider. They also open or
 * build Base64-encoded PKCS#7 data, run raw RSA and HMAC, make random bytes and convert Base64. An
 * instance instead fixes one symmetric algorithm, key and IV when it is built, and decrypts in CBC
 * mode with PKCS5 padding. getMasterCipherUtil links the two: it opens a PKCS#7 token with the
 * server certificate and key, then builds a SEED instance from the first 16 bytes it recovers.
 */
package com.eldelor.wizsign.others.smartchannel.crypt;

import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.others.smartchannel.crypt.impl.CuBASE64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import javak.crypto.Cipher;
import javak.crypto.Mac;
import javak.crypto.SecretKey;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.provider.pkcs.PKCS7;
import eldelor.jce.util.Base64;
import eldelor.jce.util.JCEUtil;

import lombok.SneakyThrows;

public class WSCipherUtil
{
	/**
	 * Set only in the constructor and shared by every doDecrypt call on this instance.
	 */
	private IvParameterSpec m_IvSpec = null;
    private SecretKey m_SecretKey = null;
    private String m_Algorithm = null;

	/**
	 * alg is both the key algorithm name and the prefix of the transformation in doDecrypt, so the
	 * provider must accept it in both places.
	 */
	public WSCipherUtil(String alg, byte[] key, byte[] iv)
    {
        m_Algorithm = alg;
        m_SecretKey = new SecretKeySpec(key, alg);
        m_IvSpec =  new IvParameterSpec(iv);
    }
    
	public static byte[] RSADecrypt(byte[] encryptedKey, PrivateKey privateKey)
	{
		try 
		{
			Cipher cipher = Cipher.getInstance("RSA", "Eldelor");
			// 2: decrypt mode
			cipher.init(2, privateKey);
			return cipher.doFinal(encryptedKey);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	public static byte[] RSAEncryptWithPublicKey(byte[] plainText, PublicKey publicKey)
	{
		try 
		{
			Cipher cipher = Cipher.getInstance("RSA", "Eldelor");
			// 1: encrypt mode
			cipher.init(1, publicKey);
			return cipher.doFinal(plainText);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	public static byte[] decodeBase64(String base64Text)
	{
		try 
		{
			return CuBASE64.decode(base64Text.getBytes());
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Base64-decodes pkcs7Data and passes it, with the server certificate and private key, to
	 * PKCS7.verifyPKCS7, then returns that method's result. Both files are read again on every
	 * call.
	 */
	public static byte[] doDecodeDecryptRSA(String pkcs7Data, String password, String serverCertPath, String serverKeyPath)
	{
        try {
            Certificate serverCert = readServerCertificate(serverCertPath);
            PrivateKey serverKey = readServerPrivateKey(password, serverKeyPath);
            byte[] pkcs7 = Base64.decode(pkcs7Data);
            return PKCS7.verifyPKCS7(new ByteArrayInputStream(pkcs7), serverCert, serverKey, null);
        } catch (Exception e) {
        	e.printStackTrace();
            throw e;
        }
	}
	
	/**
	 * Each doEncryptEncodeRSA overload puts its one certificate in a recipient array, asks
	 * PKCS7.envelopedData for SEED content encryption, and returns the CuBASE64 encoding as a
	 * String.
	 */
	public static String doEncryptEncodeRSA(String plainText, String serverCertPath)
	{
		try 
		{
			Certificate serverCert = readServerCertificate(serverCertPath);
			Certificate[] certs = new Certificate[1];
			certs[0] = serverCert;
			
			LogM.d("[SEED]", "[WSCipherUtil] doEncryptEncodeRSA(String plainText, String certPath) 1");
			byte[] enEnvelopedData = PKCS7.envelopedData(plainText.getBytes(), certs, "SEED");
			return new String(CuBASE64.encode(enEnvelopedData));
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Takes a certificate that is already loaded, so no file is read.
	 */
	public static String doEncryptEncodeRSA(String plainText, Certificate srvCert)
	{
		LogM.d("[SEED]", "[WSCipherUtil] doEncryptEncodeRSA()");
		try 
		{
			Certificate[] certs = new Certificate[1];
			certs[0] = srvCert;
			
			byte[] enEnvelopedData = PKCS7.envelopedData(plainText.getBytes(), certs, "SEED");
			
			// Encodes the enveloped data a separate time just for this log line.
			LogM.d("[SEED]", "[WSCipherUtil] doEncryptEncodeRSA() new String(CuBASE64.encode(enEnvelopedData)) : " + new String(CuBASE64.encode(enEnvelopedData)));
			
			return new String(CuBASE64.encode(enEnvelopedData));
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Uses the bytes as given, unlike the String overloads, which convert with the platform
	 * default charset.
	 */
	public static String doEncryptEncodeRSA(byte[] plainTextByte, String serverCertPath)
	{
		try 
		{
			Certificate serverCert = readServerCertificate(serverCertPath);
			Certificate[] certs = new Certificate[1];
			certs[0] = serverCert;
			
			LogM.d("[SEED]", "[WSCipherUtil] doEncryptEncodeRSA(byte[] plainText, String certPath) 1");
			byte[] enEnvelopedData = PKCS7.envelopedData(plainTextByte, certs, "SEED");
			return new String(CuBASE64.encode(enEnvelopedData));
		}
		catch(Exception e)
		{
			throw e;
		}
	}
    
    /**
     * Needs neither a file read nor a charset conversion.
     */
    public static String doEncryptEncodeRSA(byte[] plainTextByte, Certificate srvCert)
    {
        try 
        {
            Certificate[] certs = new Certificate[1];
            certs[0] = srvCert;
            
            LogM.d("[SEED]", "[WSCipherUtil] doEncryptEncodeRSA(byte[] plainText, Certificate cert) 1");
            byte[] enEnvelopedData = PKCS7.envelopedData(plainTextByte, certs, "SEED");
            return new String(CuBASE64.encode(enEnvelopedData));
        }
        catch(Exception e)
        {
            throw e;
        }        
    }
	
	/**
	 * algoritm names both the key algorithm and the Mac, so the key is tied to that single MAC
	 * algorithm.
	 */
	public static byte[] doHMac(byte[] encKey, byte[] data, String algoritm)
	{
		try
		{
			SecretKeySpec key = new SecretKeySpec(encKey, algoritm);
			Mac mac = Mac.getInstance(algoritm, "Eldelor");
			mac.init(key);
			mac.update(data);
			
			return mac.doFinal();
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	public static String encodeBase64(byte[] data)
	{
		try 
		{
			return new String(CuBASE64.encode(data));
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * size is the number of random bytes. Zero gives an empty array, and a negative size throws
	 * NegativeArraySizeException when the array is allocated.
	 */
	public static byte[] genRandomKey(int size)
	{
		try 
		{
			byte[] key = new byte[size];
			SecureRandom random = new SecureRandom();
			random.nextBytes(key);
			return key;
		}
		catch(Exception e)
		{
			throw e;
		}
	}	
	
	@SneakyThrows
	public static String getCertDN(String pkcs7Data)
	{
		// Provider setup runs before parsing, on every call.
		JCEUtil.initProvider();
		
		byte[] pkcs7 = Base64.decode(pkcs7Data);
		try 
		{
			Certificate[] certs = PKCS7.getCertsForPKCS7(new ByteArrayInputStream(pkcs7));
			
			if(certs == null)
			{
				throw new Exception("Fail to get certificate from signed data");
			}
			
			// Only the first certificate is read, and an empty array throws
			// ArrayIndexOutOfBoundsException here.
			X509Certificate x5cert = (X509Certificate)certs[0];
			return x5cert.getSubjectDN().toString();
		}
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	public static WSCipherUtil getMasterCipherUtil(String token, String cert, String prvKey, String passwd)
	{
		// Key and IV are both copied from the first 16 bytes of dataKey, so they are equal. A
		// dataKey shorter than 16 bytes makes arraycopy throw.
		byte[] masterKey = new byte[16];
		byte[] masterIV = new byte[16];
		
		try 
		{
			byte[] dataKey = doDecodeDecryptRSA(token, passwd, cert, prvKey);
		
			System.arraycopy(dataKey, 0, masterKey, 0, 16);
			System.arraycopy(dataKey, 0, masterIV, 0, 16);
			
			LogM.d("[SEED]", "[WSCipherUtil] getMasterCipherUtil() 1");
			
			return new WSCipherUtil("SEED", masterKey, masterIV);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	@SneakyThrows
	public static Certificate readServerCertificate(String certPath) 
	{
		CertificateFactory certfact = null;
		// try-with-resources closes the stream even when parsing fails.
		try (FileInputStream fs = new FileInputStream(certPath))
		{
			
			//Eldelor 프로바이더를 이용하여 인증서 객체 생성
			certfact = CertificateFactory.getInstance("X.509", "Eldelor");
			Certificate serverEncCert1 = certfact.generateCertificate(fs);
			
			return serverEncCert1;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	@SneakyThrows
	public static PrivateKey readServerPrivateKey(String password, String keyPath)
	{
		try (FileInputStream fs = new FileInputStream(keyPath))
		{
			// 서버 암호화 개인키를 읽기
            char pass[] = password.toCharArray();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // Decodes the password-protected file into bo; privateKeyInfoEncodeValue then builds
            // the PKCS#8 bytes that KeyFactory takes.
            PKCS5.PKCS5Decode(fs, pass, bo);
            // The try-with-resources exit closes the stream again, and a second close on a
            // FileInputStream has no effect.
            fs.close();

            KeyFactory keyfact = KeyFactory.getInstance("RSA", "Eldelor");
            PKCS8EncodedKeySpec pkcs8enc = new PKCS8EncodedKeySpec(PKCS5.privateKeyInfoEncodeValue(bo.toByteArray()));
            
            return keyfact.generatePrivate(pkcs8enc);
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/**
	 * Uses no instance state; it only reorders the arguments for doDecodeDecryptRSA.
	 */
	public byte[] decryptMasterKeyWithCert(String encMasterKey, String serverCertPath, String serverKeyPath, String password)
	{
		try 
		{
			return doDecodeDecryptRSA(encMasterKey, password, serverCertPath, serverKeyPath);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Decodes with eldelor Base64, not CuBASE64, and then decrypts with this instance's key and
	 * IV.
	 */
	public byte[] doDecodeDecrypt(String text)
	{
		try 
		{
			return doDecrypt(Base64.decode(text.getBytes()));
		}
		catch(Exception e)
		{
			throw e;
		}
		
	}
    
	public byte[] doDecrypt(byte[] inputData)
	{
		try
		{
			// A new Cipher is built on each call, so repeated calls share no cipher state. With
			// SEED the transformation reads "SEED/CBC/PKCS5Padding".
			Cipher cipher = Cipher.getInstance(m_Algorithm + "/CBC/PKCS5Padding", "Eldelor");
			// 2: decrypt mode
			cipher.init(2, m_SecretKey, m_IvSpec);
			
			return cipher.doFinal(inputData);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
}
