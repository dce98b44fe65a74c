/*
 * Provides static helpers for a custom "Eldelor" JCE provider: registering the provider and
 * loading its message bundle, reading certificates and password-protected private keys, and
 * re-encrypting private keys under a new password. Every failure path records a numeric code in
 * the shared static field messagecode, which getErrorcode and getErrormsg later read. So
 * initProvider must run before the certificate helpers, which ask for the "Eldelor" provider by
 * name, and before getErrormsg, which needs the loaded bundle. Key re-encryption runs through
 * PKCS5 with a fresh 8-byte random salt and 1024 iterations.
 */
package eldelor.jce.util;

import com.eldelor.KCaseLogging;
import com.eldelor.asn1.ASN1InputStream;
import com.eldelor.asn1.ASN1ObjectIdentifier;
import com.eldelor.asn1.x509.X509CertificateStructure;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import eldelor.jce.provider.EldeLorProvider;
import eldelor.jce.provider.pkcs.CertException;
import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.provider.pkcs.PrivateKeyException;
import eldelor.jce.provider.x509.X509CertificateObject;

import lombok.SneakyThrows;

public class JCEUtil 
{
	/**
	 * Only stored and returned by setlicensepath and getlicensepath.
	 */
	private static String licensepath = null;
	/**
	 * "0000" parses to 0 in getErrorcode, and the catch blocks treat 0 as "no code set yet". A
	 * code, once set, stays until setErrorcode is called again, so later generic catches keep the
	 * earlier code.
	 */
	private static String messagecode = "0000";
	/**
	 * Null until initResource runs; getErrormsg reads it.
	 */
	private static ResourceBundle resources;
	
	/**
	 * Removes the extra sign byte that toByteArray adds when the top bit of the magnitude is set.
	 * For example, 255 has bitLength 8, toByteArray gives {0x00, 0xFF}, and the result is {0xFF}.
	 * When bitLength is not a multiple of 8, no sign byte was added and the array is returned as
	 * is.
	 */
	public static byte[] BigToBytes(BigInteger bi)
	{
		byte[] value = bi.toByteArray();
		
		if (bi.bitLength() % 8 != 0)
			return value;
		else
		{
			// For zero, bitLength is 0, so the copy has length 0 and an empty array is returned.
			int length = bi.bitLength() / 8;
			byte[] output = new byte[length];
			System.arraycopy(value, 1, output, 0, length);
			return output;
		}
	}

	/**
	 * Decrypts a key file under filepath/provider with pwd and rewrites the same file encrypted
	 * under change_pwd. Type 0 handles kmPri.key, type 1 handles signPri.key, type 2 handles both
	 * in that order, and any other type throws. Returns false if a decoded key is null. The lock
	 * on the class keeps these rewrites from interleaving with the other synchronized overloads.
	 */
	public synchronized static boolean changePrivateKey(String filepath, String provider, char[] pwd, char[] change_pwd, SecureRandom random, int type) throws IOException, PrivateKeyException
	{
		PrivateKey pri = null;		
		// 8-byte random salt passed to PKCS5PKCS5S2Encode.
		byte[] rand = new byte[8];
		random.nextBytes(rand);		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		if (type == 0)
		{
			// The stream is closed in finally before the same path is reopened for writing further
			// down.
			FileInputStream pState		 = new FileInputStream(filepath + "/" + provider + "/kmPri.key");
			try
			{
				pri	= getPrivateKey(pwd, pState);
			}
			finally
			{
				pState.close();
			}
			
			if ( pri == null )
				return false;
			
			// Re-encodes the decoded key's encoding with SEEDV2, the new password, the salt and
			// 1024 iterations, into baos.
			PKCS5.PKCS5S2Encode(PKCS5.SEEDV2, change_pwd, rand, 1024, pri.getEncoded(), baos);
			
			// Overwrites the original file in place; if this write fails, the file may be left
			// partly written.
			FileOutputStream out = new FileOutputStream(filepath + "/" + provider + "/kmPri.key");
			out.write(baos.toByteArray());
			out.close();
		}
		else if (type == 1)
		{
	  		FileInputStream sState				 = new FileInputStream(filepath + "/" + provider + "/signPri.key");				
			try
			{
				pri	= getPrivateKey(pwd, sState);
			}
			finally
			{
				sState.close();
			}
	  		
  			if ( pri == null )
				return false;
 			
  			PKCS5.PKCS5S2Encode(PKCS5.SEEDV2, change_pwd, rand, 1024, pri.getEncoded(), baos);

  			FileOutputStream sout = new FileOutputStream(filepath + "/" + provider + "/signPri.key");
	  		sout.write(baos.toByteArray());	  		
	  		sout.close();
		}
		else if (type == 2)
		{
			FileInputStream pState		 = new FileInputStream(filepath + "/" + provider + "/kmPri.key");
			try
			{
				pri	= getPrivateKey(pwd, pState);
			}
			finally
			{
				pState.close();
			}
			
			if ( pri == null )
				return false;

			PKCS5.PKCS5S2Encode(PKCS5.SEEDV2, change_pwd, rand, 1024, pri.getEncoded(), baos);
			
			FileOutputStream out = new FileOutputStream(filepath + "/" + provider + "/kmPri.key");
			out.write(baos.toByteArray());
			out.close();
			// Without this reset, the signPri.key output would also contain the kmPri.key bytes,
			// because baos keeps accumulating.
			baos.reset();
			// Draws a new salt so the two files are not encrypted with the same salt.
			random.nextBytes(rand);

	  		FileInputStream sState				 = new FileInputStream(filepath + "/" + provider + "/signPri.key");				
			try
			{
				pri	= getPrivateKey(pwd, sState);
			}
			finally
			{
				sState.close();
			}
	  		
  			if ( pri == null )
				return false;
 			
  			PKCS5.PKCS5S2Encode(PKCS5.SEEDV2, change_pwd, rand, 1024, pri.getEncoded(), baos);

  			FileOutputStream sout = new FileOutputStream(filepath + "/" + provider + "/signPri.key");
	  		sout.write(baos.toByteArray());	  		
	  		sout.close();			
		}
		else
			throw new java.lang.IllegalArgumentException("(EldeLor) None PrivateKey Type.");
		
		baos.reset();
		return true;
	}

	/*
	 * key를 직접 매개 변수로 받아 암호화하고 byte[]로 반환함
	 */
	@SuppressWarnings("static-access")
	public synchronized static  byte[]  changePrivateKey(ASN1ObjectIdentifier espec, PrivateKey nowKey, char[] new_password, SecureRandom rand, int type)
	{
		// Encrypts an already decoded key under new_password and returns the encrypted bytes. No
		// file is touched. Any failure is printed to stderr and null is returned instead of
		// throwing.
		PrivateKey key = nowKey;
		
		byte[] rand_byte = new byte[8];
		rand.nextBytes(rand_byte);
		try
		{	
			//
			//key 암호화하고 encrptedKey에 쌓아서 변환 마지막에 encrptedKey가 반환되서옴
			//
			ASN1ObjectIdentifier pbeAlg = espec; //넘겨 받은 값을 pbealg로
			
			if (espec == null) //넘어오지 않았다면
				pbeAlg = PKCS5.SEEDV2; // 디폴트 값 SEED알고리즘
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			
			// key 암호화
			if (key == null)//key가 null 값이라면
			{
				throw new PrivateKeyException("(EldeLor) JCEUtil : PrivateKey is null");
			}
			
			// SEEDV1 selects the PKCS#5 scheme 1 encoder; every other identifier, including the
			// SEEDV2 default, goes to the scheme 2 encoder.
			if (pbeAlg.equals(PKCS5.SEEDV1))//만일 시드 알고리즘이 v1이라면
			{
				PKCS5.PKCS5S1Encode(pbeAlg, new_password, rand_byte, 1024,key.getEncoded(),baos);
			}
			else
			{
				PKCS5.PKCS5S2Encode(pbeAlg, new_password, rand_byte, 1024,key.getEncoded(),baos);
			}
			
			byte encrptedKey[] =  baos.toByteArray();
			
			baos.reset();
			
			
			
			return encrptedKey;
			
		}
		catch(Exception e)
		{
			System.err.println("(EldeLor) PrivateKey changed fail : " + e.toString());
		}
		
    	return null;
	}

	/**
	 * Delegates with a null identifier, so the key is encrypted with the SEEDV2 default.
	 */
	@SuppressWarnings("static-access")
	public synchronized static  byte[]  changePrivateKey(PrivateKey nowKey, char[] new_password, SecureRandom rand, int type)
	{
		return changePrivateKey(null,nowKey,new_password,rand,type);
	}
	
	
	
	
	

	/**
	 * Byte-array form of the file-based change: decodes getKey with password, then re-encodes it
	 * with SEEDV2 under new_password using a fresh salt from a new SecureRandom. On any failure it
	 * prints to stderr and returns null.
	 */
	public synchronized static  byte[]  changePrivateKey(byte[] getKey, char[] password,  char[] new_password)
	{

		byte[] rand = new byte[8]; 
		SecureRandom secure = new SecureRandom();
		secure.nextBoolean();
		secure.nextBytes(rand); 
		
		ByteArrayInputStream baout = null;// byteinoutStream
		
		ByteArrayOutputStream baos = null; //byteoutStream
	
		try 
		{
			baos = new ByteArrayOutputStream();
			baout = new ByteArrayInputStream(getKey);
		

			// getPrivateKey throws PrivateKeyException and sets the error code on null input or a
			// decode failure; the catch below turns that into a null return.
			PrivateKey privateKey = getPrivateKey(password, baout);
			if ( privateKey == null )
				throw new PrivateKeyException("(EldeLor) JCEUtil : PrivateKey is null");
			
			PKCS5.PKCS5S2Encode(PKCS5.SEEDV2, new_password, rand, 1024,privateKey.getEncoded(),baos);

			byte returnByte[] = baos.toByteArray();
			
			return returnByte;
		}
		catch(Exception e)
		{	
			System.err.println("(EldeLor) PrivateKey changed fail : " + e.toString());
		}
		finally
		{
			// Both streams are in-memory, so close errors are ignored.
			try
			{
				if (baos != null)
				{
					baos.flush();
					baos.close();
				}
				if (baout !=null)
				{
					baout.close();
				}
			}
			catch (IOException exc1)
			{
			}
		}
		return  null;
	}
	/**
	 * Needs the "Eldelor" provider registered by initProvider. If it is missing, getInstance fails
	 * in the generic catch and the code becomes 40010.
	 */
	public static X509Certificate getCert(InputStream cert) throws CertException
	{
		// The null check sets 20007 before throwing, and the generic catch leaves that code alone
		// because it is no longer 0.
		try
		{
			java.security.cert.X509Certificate certificate = null;
	
			if (cert == null)
			{
				JCEUtil.setErrorcode("20007");
				throw new CertException("(EldeLor) JCEUtil : getCert' input value is null");
			}
			else
			{
				CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
	
				// generateCertificate reads one certificate from the stream and does not close it;
				// the caller owns the stream.
				certificate = (java.security.cert.X509Certificate)cf.generateCertificate(cert);
			}

			return  certificate;
		}
		catch (CertificateException e)
		{
			JCEUtil.setErrorcode("50002");
			throw new CertException("(EldeLor) JCEUtil : getCert' Certificate format error    " + e.toString());
		}
		catch (Exception e)
		{
			// Writes 40010 only if no earlier step recorded a more specific code.
			if (JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("40010");

			throw new CertException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) JCEUtil : getCert' certificate generate error    ")));
		}
	}

	/**
	 * Throws NumberFormatException if a non-numeric code has been set.
	 */
	public static int getErrorcode(){return Integer.parseInt(messagecode);}

	/**
	 * 자동으로 설정된 errcode로부터 에러메세지를 반환
	 * 
	 * @return
	 */
	public static String getErrormsg()
	{
		try
		{
			// Looks up the message keyed by the current code. If the lookup fails while the code
			// is still 0, the code becomes 999999 and the lookup is retried with that key;
			// otherwise the retry uses the same code as the first try. Requires initResource to
			// have loaded the bundle.
			return resources.getString(messagecode);
		}
		catch (Exception e)
		{
			if (JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("999999");

			return resources.getString(messagecode);
		}
	}

	/**
	 * getPrivateKey
	 *
	 * @param password
	 * @param privateKey
	 * @return
	 * @throws PrivateKeyException
	 */
	private static PrivateKey getPrivateKey(char[] password, InputStream privateKey) throws PrivateKeyException
	{
		// Shared decoder for the changePrivateKey overloads. A null password or null stream sets
		// 20007, an IOException sets 30024, and any other failure sets 30024 only if no code was
		// set.
		try
		{			
			if (password == null)
			{
				JCEUtil.setErrorcode("20007");
				throw new PrivateKeyException("(EldeLor) JCEUtil : getPrivateKey' password value is null");
			}
			else if (privateKey == null)
			{
				JCEUtil.setErrorcode("20007");
				throw new PrivateKeyException("(EldeLor) JCEUtil : getPrivateKey' privatekey value is null");
			}
			else
			{
				return PKCS5.PKCS5DecodeForPrivateKey(privateKey, password);
			}
		}
		catch (IOException e)
		{
			JCEUtil.setErrorcode("30024");
			throw new PrivateKeyException("(EldeLor) JCEUtil : getPrivateKey' private key decrypt error    " + e.toString());
		}
		catch (Exception e)
		{
			if (JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("30024");

			throw new PrivateKeyException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) JCEUtil : getPrivateKey' private key generate error    ")));
		}
	}

	/**
	 * Returns the certificate unchanged if it is already the provider's class. Otherwise it
	 * re-parses its DER encoding into an X509CertificateStructure and wraps that. An encoding or
	 * parse error is logged and null is returned.
	 */
	public static X509CertificateObject getX509CertificateObject(Certificate certificate)
	{
	    X509CertificateObject x509CertificateObject = null;
	    
	    if (certificate instanceof X509CertificateObject)
	    {
	        x509CertificateObject = (X509CertificateObject)certificate;
	    }
	    else
	    {
	        try
	        {
	            X509CertificateStructure certificateStructure = X509CertificateStructure.getInstance(new ASN1InputStream(certificate.getEncoded()).readObject());
	            
	            x509CertificateObject = new X509CertificateObject(certificateStructure);
	        }
	        catch (CertificateEncodingException e)
	        {
	            KCaseLogging.println(e);
	        }
	        catch (IOException e)
	        {
	            KCaseLogging.println(e);
	        }
	    }
	    
	    return x509CertificateObject;
	}
	
	public static String getlicensepath()
	{
		return  licensepath;
	}

	/**
	 * SneakyThrows lets the checked Exception below escape without a throws clause, so callers
	 * must expect it anyway.
	 */
	@SneakyThrows
	public static void initProvider()
	{
		// Sets the license property before the provider is constructed.
		System.setProperty("EldeLorCASEJAVA", "EldeLorCASEJAVA.license");
		try
		{
			// Loading the bundle first means a missing bundle fails before the provider is
			// installed.
			initResource();
			
			EldeLorProvider provider = new EldeLorProvider();
			// Removes any provider already registered as "Eldelor", because Security.addProvider
			// does not replace a provider that is already installed under the same name.
			Security.removeProvider("Eldelor");
			Security.addProvider(provider);
			// Overrides the Locale.US default that initResource just set, so the JVM-wide default
			// ends up as KOREA. The bundle was loaded with an explicit US locale, so this does not
			// affect it.
			Locale.setDefault(Locale.KOREA);
		}
		catch (Exception e)
		{
			if (JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("10004");

			throw new Exception(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) JCEUtil : 'Eldelor' Provider add Error")));
		}
	}

	private static boolean initResource() throws Exception
	{
		try
		{									
			Locale.setDefault(Locale.US);
			// The explicit Locale.US makes bundle resolution independent of the JVM default.
			resources = ResourceBundle.getBundle("eldelor.jce.util.message.ServerMessage", Locale.US);		
		}
		catch(MissingResourceException e)
		{
			// A missing bundle always sets 300002, even if a code was already recorded.
			JCEUtil.setErrorcode("300002");
			throw new Exception("(EldeLor) JCEUtil : Error code and Error message setting error    " + e.toString());
		}
		catch(Exception e)
		{
			if (JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("999999");

			throw new Exception(SdkHelpers.appendException(e, new StringBuilder("((EldeLor) JCEUtil : Error code and Error message setting error    ")));
		}
		
		return true;
	}

	/**
	 * Compares lengths first, then bytes one by one, and returns false at the first difference.
	 * Two empty arrays compare equal. A null argument throws NullPointerException.
	 */
	public static boolean isEquals(byte[] src, byte[] cmp)
	{
		if (src.length == cmp.length)
		{
			for (int tt = 0 ; tt < src.length ; tt++)
			{
				if (src[tt] != cmp[tt])
				{	// 수치가 하나라도 다르다면 거기서 멈춘다.
					return false;
				}
			}

			// for문을 통해서 여기까지 왔다면 byte배열의 값이 전부 같다는 의미이다. true를 반환하고 함수를 중단 및 종료한다.
			return true;
		}

		return false;
	}

	/**
	 * Reads one certificate from the file at infile through the "Eldelor" provider. Codes set:
	 * 20007 for a null path, 20003 for a missing file, 50002 for a format error, and 40010
	 * otherwise if nothing was set.
	 */
	public static Certificate readCertificate(String infile) throws CertException
	{
		FileInputStream cState = null;
		
		try
		{
			Certificate cert = null;
			
			if (infile == null)
			{
				JCEUtil.setErrorcode("20007");
				throw new CertException("(EldeLor) JCEUtil : readCertificate' Certificate filepath is null");
			}
			else
			{
				cState = new FileInputStream(infile);
				CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
				cert = cf.generateCertificate(cState);
				// The finally block calls streamclose on the same stream again, which covers
				// exception paths; closing an already closed FileInputStream has no effect.
				cState.close();
			}
			
			return cert;
		}
		catch (FileNotFoundException e)
		{
			KCaseLogging.print(e);
			JCEUtil.setErrorcode("20003");
			throw new CertException("(EldeLor) JCEUtil : readCertificate' Certificate file not found    " + e.toString());
		}
		catch (CertificateException e)
		{
			KCaseLogging.print(e);
			JCEUtil.setErrorcode("50002");
			throw new CertException("(EldeLor) JCEUtil : readCertificate' Certificate format error    " + e.toString());
		}
		catch (Exception e)
		{
			KCaseLogging.print(e);
			if (JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("40010");

			throw new CertException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) JCEUtil : readCertificate' certificate generate error    ")));
		}
		finally
		{
			streamclose(cState);
		}
	}    

	/**
	 * Decrypts a private key file with a String password converted to chars, using the default
	 * provider choice inside PKCS5. FileNotFoundException is caught before IOException, so a
	 * missing file gives 20003 rather than 30024.
	 */
	public static PrivateKey readPrivateKey(String password, String privateKey) throws PrivateKeyException
	{
		FileInputStream pState = null;

		try
		{
			PrivateKey key = null;

			if (password == null)
			{
				JCEUtil.setErrorcode("20007");
				throw new PrivateKeyException("(EldeLor) JCEUtil : readPrivateKey' password value is null");
			}
			else if (privateKey == null)
			{
				JCEUtil.setErrorcode("20007");
				throw new PrivateKeyException("(EldeLor) JCEUtil : readPrivateKey' privatekey filepath is null");
			}
			else
			{
				pState = new FileInputStream(privateKey);
				key = PKCS5.PKCS5DecodeForPrivateKey(pState, password.toCharArray());
				pState.close();
			}

			return key;
		}
		catch (FileNotFoundException e)
		{
			KCaseLogging.print(e);
			JCEUtil.setErrorcode("20003");
			throw new PrivateKeyException("(EldeLor) JCEUtil : readPrivateKey' private key not found    " + e.toString());
		}
		catch (java.io.IOException e)
		{
			KCaseLogging.print(e);
			JCEUtil.setErrorcode("30024");
			throw new PrivateKeyException("(EldeLor) JCEUtil : readPrivateKey' private key decrypt error    " + e.toString());
		}
		catch (Exception e)
		{
			KCaseLogging.print(e);
			if (JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("30024");
			
			throw new PrivateKeyException("(EldeLor) JCEUtil : readPrivateKey' private key generate error    " + e.toString());
		}
		finally
		{
			streamclose(pState);
		}
	}    
	
	
	/**
	 * Like the two-argument form, but passes provider to the decoder when it is non-null; a null
	 * provider falls back to the two-argument decoder. The stream is closed in an inner finally,
	 * so no outer cleanup is needed.
	 */
	public static PrivateKey readPrivateKey(String password, String privateKey, String provider) throws PrivateKeyException
	{
		PrivateKey key = null;

		try
		{
			if (password == null)
			{
				JCEUtil.setErrorcode("20007");
				throw new PrivateKeyException("(EldeLor) JCEUtil : readPrivateKey' password value is null");
			}
			else if (privateKey == null)
			{
				JCEUtil.setErrorcode("20007");
				throw new PrivateKeyException("(EldeLor) JCEUtil : readPrivateKey' privatekey filepath is null");
			}
			else
			{
				FileInputStream pState = new FileInputStream(privateKey);
				
				try
				{
					if (provider != null)
						key = PKCS5.PKCS5DecodeForPrivateKey(pState, password.toCharArray(), provider);
					else
						key = PKCS5.PKCS5DecodeForPrivateKey(pState, password.toCharArray());
				}
				finally
				{
					pState.close();
				}
			}
			
			return key;
		}
		catch (FileNotFoundException e)
		{
			KCaseLogging.print(e);
			JCEUtil.setErrorcode("20003");
			throw new PrivateKeyException("(EldeLor) JCEUtil : readPrivateKey' private key not found    " + e.toString());
		}
		catch (java.io.IOException e)
		{
			KCaseLogging.print(e);
			JCEUtil.setErrorcode("30024");
			throw new PrivateKeyException("(EldeLor) JCEUtil : readPrivateKey' private key decrypt error    " + e.toString());
		}
		catch (Exception e)
		{
			KCaseLogging.print(e);
			if (JCEUtil.getErrorcode() == 0)
				JCEUtil.setErrorcode("30024");
			
			throw new PrivateKeyException(SdkHelpers.appendException(e, new StringBuilder("(EldeLor) JCEUtil : readPrivateKey' private key generate error    ")));
		}
	}   

	/**
	 * Not validated here, so getErrorcode fails later on a non-numeric value.
	 */
	public static void setErrorcode(String code){messagecode = code;}

	/**
	 * Not read by any method shown here.
	 */
	public static void setlicensepath(String path)
	{
		licensepath =  path;
	}

	/**
	 * streamclose 에서는, input과 output 구분하여 close 한다.
	 *
	 * @param stream InputStream 또는 OutputStream 변수
	 */
	public static void streamclose(Object stream)
	{
		// A null or any other object is skipped, because instanceof is false for it; close
		// exceptions are dropped so this can run inside finally blocks.
		try
		{
			if (stream instanceof InputStream)
			{
				((InputStream)stream).close();
			}
			else if(stream instanceof OutputStream)
			{
				((OutputStream)stream).close();
			}
		}
		catch (Exception e)
		{
			// close 실패는 무시한다.
		}
	}
}
