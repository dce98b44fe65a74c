/*
 * Runs a client session over a WSTCPClient, plus a separate key-transport exchange. openSession
 * builds the client and runs a handshake task, secureSend pushes data through that channel,
 * doEncrypt and doDecrypt hand work to the client, and closeSession drops the session. Each
 * network step runs either as a SecureChannelTask (an AsyncTask whose result is awaited with
 * get()) or as a SecureChannelTaskRx read through ScJobreturn(); the choice depends on device SDK
 * level and, in some methods, the app's target SDK, and sdkCheck records which kind ran last. Each
 * task result is a map whose "Data" key holds the payload and whose "Error" key is non-null on
 * failure. secureSendAC and getSecureAC share m_KeyIV, so secureSendAC must run first.
 */
package com.eldelor.wizsign.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.others.smartchannel.client.WSTCPClient;
import com.eldelor.wizsign.others.task.SecureChannelTask;
import com.eldelor.wizsign.others.task.SecureChannelTaskRx;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import javak.crypto.Cipher;
import javak.crypto.SecretKey;
import javak.crypto.SecretKeyFactory;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.util.Base64;

/**
 * This module is worked as follows.
 * 
 * 1. create new session 2. make secure channel 3. send encryption data by
 * secure channel 4. receive decryption data from server by secure channel 5.
 * close session 6. destroy instance
 * 
 */
public class SecChannelWeb
{
	/**
	 * Endpoint for the handshake and for the "closeSession" message. It is cleared by
	 * closeSession, while secureChannelURL is left as it is.
	 */
	private String SecureChannelInitURL = null;
	private String secureChannelURL = null;
	private WSTCPClient instance;
	/**
	 * Base64 key material from GenerateSymmKeyiv. The first 16 decoded bytes are the SEED key and
	 * the next 16 are the IV, so the decoded value must be at least 32 bytes or the arraycopy
	 * calls throw. Only secureSendAC sets it.
	 */
	private String m_KeyIV;
	
	/**
	 * Static, so every SecChannelWeb object shares and overwrites the same task. A second object's
	 * call replaces what isOpenSession inspects for the first.
	 */
	public static SecureChannelTask secureChannelTask;
	public static SecureChannelTaskRx secureChannelTaskRx;
	/**
	 * True when the last step used SecureChannelTaskRx and false when it used SecureChannelTask.
	 * isOpenSession reads it to decide which static task to check.
	 */
	public boolean sdkCheck;
	
	
	
	
	public SecChannelWeb()
	{
			
	}
	

	/**
	 * Returns true only when the client exists and the task kind named by sdkCheck is present with
	 * both initURL and DN set. Any missing piece gives false.
	 */
	public boolean isOpenSession() {
		boolean bResult = false;
		if(sdkCheck) {
			if (secureChannelTaskRx == null) {
				return bResult;
			}
			if (instance == null || secureChannelTaskRx.initURL == null || secureChannelTaskRx.DN == null){
				return bResult;
			}
		}else {
			if (secureChannelTask == null) {
				return bResult;
			}
			if (instance == null || secureChannelTask.initURL == null || secureChannelTask.DN == null){
				return bResult;
			}
		}
		return true;
	}
	
	@SuppressLint("NewApi")
	public boolean openSession(Context context, String SecureChannelInitURL, String secureChannelURL, boolean httpCertVerify, String CertificateDN) throws WizsignException
	{
		boolean returnValue = false;
		LogM.d("[Channel]", "[SecChannelWeb] openSession() SecureChannelInitURL : " + SecureChannelInitURL);
		LogM.d("[Channel]", "[SecChannelWeb] openSession() SecureChannelURL : " + secureChannelURL);
		LogM.d("[Channel]", "[SecChannelWeb] openSession() CertVerify : " + httpCertVerify);
		LogM.d("[Channel]", "[SecChannelWeb] openSession() CertificateDN : " + CertificateDN);
		try {
			// A second open on a live session fails. The catch below skips closeSession for this
			// message, so the existing session survives, and the caller gets a WizsignException
			// with this same text.
			if (instance != null) {	
				throw new Exception(_ERR_openSession_ALREADY);
			}
			this.SecureChannelInitURL = SecureChannelInitURL;
			this.secureChannelURL = secureChannelURL;
			// The client is created before the parameters are checked. A validation failure
			// therefore reaches the catch, where closeSession discards the new client again.
			instance = new WSTCPClient();
			if(SecureChannelInitURL == null || CertificateDN == null){
				throw new Exception(_ERR_openSession_INPUT_PARAM_ERROR);
			}
			if(CertificateDN.length() < 1 || SecureChannelInitURL.length() < 1) {
				throw new Exception(_ERR_openSession_INPUT_PARAM_ERROR);
			}
			HashMap<String, String> result = null;
			// On API 30+ devices the task kind follows the app's targetSdkVersion: below 30 uses
			// the AsyncTask path, otherwise the Rx path. Older devices always use the AsyncTask
			// path.
			if(Build.VERSION.SDK_INT >= 30){
				if(context.getApplicationInfo().targetSdkVersion < 30){
					sdkCheck = false;
					secureChannelTask = new SecureChannelTask(httpCertVerify, instance, SecureChannelInitURL, secureChannelURL, CertificateDN);
					secureChannelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , "start".getBytes());
					// get() blocks the calling thread until the handshake task finishes on the
					// thread pool.
					result = secureChannelTask.get();
					LogM.d("[Channel]", "[SecChannelWeb] openSession() result : " + result);
					String isResult = result.get("Data");
					LogM.d("[Channel]", "[SecChannelWeb] openSession() isResult : " + isResult);
					
					String errMsg = result.get("Error");
					LogM.d("[Channel]", "[SecChannelWeb] openSession() errMsg : " + errMsg);
					if(errMsg != null){
						throw new WizsignException(errMsg);
					}
				}else{
					sdkCheck = true;
					secureChannelTaskRx = new SecureChannelTaskRx("start".getBytes(), httpCertVerify, instance, SecureChannelInitURL, secureChannelURL, CertificateDN, context);
					result = secureChannelTaskRx.ScJobreturn();
					String isResult = result.get("Data");
					String resCode = result.get("Error");
					if(resCode == null){
					}else{
						throw new WizsignException(resCode);
					}
				}
			}else{
				sdkCheck = false;
				secureChannelTask = new SecureChannelTask(httpCertVerify, instance, SecureChannelInitURL, secureChannelURL, CertificateDN);
				secureChannelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , "start".getBytes());
				result = secureChannelTask.get();
				LogM.d("[Channel]", "[SecChannelWeb] openSession() result : " + result);
				String isResult = result.get("Data");
				LogM.d("[Channel]", "[SecChannelWeb] openSession() isResult : " + isResult);
				
				String errMsg = result.get("Error");
				LogM.d("[Channel]", "[SecChannelWeb] openSession() errMsg : " + errMsg);
				if(errMsg != null){
					throw new WizsignException(errMsg);
				}
			}
			returnValue = true;
		}catch(Exception e){
			// The catch also receives the WizsignException thrown from a non-null "Error" entry.
			// Apart from the "already open" case, every failure resets the session before the
			// message is rethrown as a new WizsignException.
			if (!_ERR_openSession_ALREADY.equalsIgnoreCase(e.getMessage())) {
				closeSession();
			}
			throw new WizsignException(e.getMessage());
		}
		LogM.d("[Channel]", "[SecChannelWeb] openSession() returnValue : " + returnValue);
		return returnValue;
	}
	
	@SuppressLint("NewApi")
	public String secureSend(byte[] data) throws WizsignException{
		String decData = "";
		String channelURL = "";
		LogM.d("[Channel]", "[SecChannelWeb] secureSend() data : " + new String(data));
		try {
			if(data.length < 1){
				throw new Exception(_ERR_secureSend_INPUT_PARAM_ERROR);
			}
			boolean closeSession = false;
			// The payload "closeSession", in any letter case, is sent to the init URL with the
			// close flag set. Every other payload goes to secureChannelURL.
			if((new String(data).equalsIgnoreCase("closeSession"))){
				channelURL = SecureChannelInitURL;
				closeSession = true;
			}else{
				channelURL = secureChannelURL;
				closeSession = false;
			}
			if(Build.VERSION.SDK_INT >= 30){
				HashMap<String, String> result = null;
				sdkCheck = true;
				secureChannelTaskRx = new SecureChannelTaskRx(data, instance, channelURL, closeSession);
				// The new per-message task receives the DN stored on the client during
				// openSession, which keeps isOpenSession's DN check satisfied after each send.
				secureChannelTaskRx.DN = instance.CertificateDN;
				result = secureChannelTaskRx.ScJobreturn();
				decData = result.get("Data");
				String resCode = result.get("Error");
				if(resCode == null){
				}else{
					throw new WizsignException(resCode);
				}
			}else{
				sdkCheck = false;
				secureChannelTask = new SecureChannelTask(instance, channelURL, closeSession);
				secureChannelTask.DN = instance.CertificateDN;
				HashMap<String, String> result = null;
				secureChannelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , data);
				// This blocks until the task completes. The "Data" value returned is the response
				// from the channel.
				result = secureChannelTask.get();
				LogM.d("[Channel]", "[SecChannelWeb] secureSend() result : " + result);
				decData = result.get("Data");
				LogM.d("[Channel]", "[SecChannelWeb] secureSend() decData : " + decData);
				
				String errMsg = result.get("Error");
				LogM.d("[Channel]", "[SecChannelWeb] secureSend() errMsg : " + errMsg);
				if(errMsg != null){
					throw new WizsignException(errMsg);
				}
			}
			
		}catch (Exception e) {
			throw new WizsignException(e.getMessage());
	    }
		LogM.d("[Channel]", "[SecChannelWeb] secureSend() decData : " + decData);
		return decData;
	}
	
	/**
	 * The session check runs before the input check, so a closed session reports
	 * NOT_CREATE_SESSION even for empty input. The client returns the encrypted result as a
	 * String.
	 */
	public String doEncrypt(String data) throws WizsignException{
		String encData = "";
		try {
			if (instance == null) {
				throw new Exception(_ERR_doEncrypt_NOT_CREATE_SESSION);
			}
			if(data.length() < 1 || data == ""){
				throw new Exception(_ERR_doEncrypt_INPUT_PARAM_ERROR);
			}
			LogM.d("[SEED]", "[SecChannelWeb] secureSend() data : " + data);
			encData = instance.doEncrypt(data.getBytes());
			LogM.d("[SEED]", "[SecChannelWeb] secureSend() encData : " + encData);
			
		}catch (Exception e) {
			throw new WizsignException(e.getMessage());
	    }
		return encData;
	}
	
	/**
	 * Mirrors doEncrypt: the session check comes first, then a non-empty input is required, and
	 * then the string goes unchanged to the client's doDecrypt.
	 */
	public String doDecrypt(String data) throws WizsignException{
		String decCert = "";
		try {
			if (instance == null) {
				throw new Exception(_ERR_doDecrypt_NOT_CREATE_SESSION);
			}
			if(data.length() < 1 || data == ""){
				throw new Exception(_ERR_doDecrypt_INPUT_PARAM_ERROR);
			}
			decCert = instance.doDecrypt(data);
		}catch (Exception e) {
			throw new WizsignException(e.getMessage());
	    }
		return decCert;
	}
	
	/**
	 * On failure after the server certificate was requested, the task's result map is returned.
	 */
	public HashMap<String, String> secureSendAC(Context context, String data, String serverCertUrl) {
		// Stays null if input validation or the local SEED encryption fails, because every
		// exception is caught and printed here. On success it is replaced by a new map holding
		// only "encKey" and "encData".
		HashMap<String, String> result = null;
		String encData = "";
		try {
			if(data.length() < 1){
				throw new Exception(_ERR_secureSend_INPUT_PARAM_ERROR);
			}
			LogM.d("[SEED]", "[SecChannelWeb] secureSendAC() serverCertUrl");
			// A fresh key and IV on each call replaces any earlier m_KeyIV, so getSecureAC can
			// only reverse data tied to the most recent secureSendAC.
			m_KeyIV = EncDecCrypt.GenerateSymmKeyiv("SEED");					
			int keysize = 16; // 128/8
			int ivsize = 16; // 128/8
			byte[] IV = new byte[ivsize];
			byte[] Key = new byte[keysize];

			final byte[] keyIV = Base64.decode(m_KeyIV);
			System.arraycopy(keyIV, 0, Key, 0, keysize);
			System.arraycopy(keyIV, keysize, IV, 0, ivsize);
			
			Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
			LogM.d("[SEED]", "[SecChannelWeb] secureSendAC() serverCertUrl");
			SecretKeySpec key = new SecretKeySpec(Key, "SEED");
			IvParameterSpec iv = new IvParameterSpec(IV);						
			LogM.d("[SEED]", "[SecChannelWeb] secureSendAC() serverCertUrl");
						
			SecretKeyFactory skf = SecretKeyFactory.getInstance("SEED", "Eldelor");
			SecretKey fKey = skf.generateSecret(key);
			
			// Mode 1 sets up encryption; getSecureAC uses mode 2 with the same key and IV to
			// reverse it.
			cipher.init(1, fKey, iv);
						
			// The data is encoded as UTF-8, SEED-CBC encrypted with PKCS5 padding, then
			// Base64-encoded into encData.
			byte[] enc = cipher.doFinal(data.getBytes("UTF-8"));
			enc = Base64.encode(enc);
			encData= new String(enc);
			if(Build.VERSION.SDK_INT >= 30){
				// Same selection rule as openSession: the Rx task only when both the device and
				// the target SDK are 30 or higher.
				if(context.getApplicationInfo().targetSdkVersion >= 30){
					sdkCheck = true;
					// The "AC" request fetches a server certificate from serverCertUrl. Its "Data"
					// value must be Base64 of an X.509 certificate.
					secureChannelTaskRx = new SecureChannelTaskRx("AC".getBytes("UTF-8"), serverCertUrl);
					result = secureChannelTaskRx.ScJobreturn();
					String certRes = result.get("Data");
					String resCode = result.get("Error");
					if(resCode == null){
						CertificateFactory certFac = CertificateFactory.getInstance("X.509", "Eldelor");
						InputStream in = new ByteArrayInputStream(Base64.decode(certRes));
						Certificate cert = certFac.generateCertificate(in);
						Cipher encCipher = Cipher.getInstance("RSA", "Eldelor");
						encCipher.init(1, cert);  
						// The undecoded key-plus-IV bytes are RSA-encrypted with the certificate's
						// public key. The server can recover them and decrypt encData, and
						// getSecureAC can later decrypt its reply with the same material.
						byte[] encKey = encCipher.doFinal(Base64.decode(m_KeyIV));
						String strEncKey = Base64.encode2(encKey);
						result = new HashMap<String, String>();
						result.put("encKey", strEncKey);
						result.put("encData", encData);
					}else{
						throw new WizsignException(resCode);
					}
				}else{
					sdkCheck = false;
					secureChannelTask = new SecureChannelTask(serverCertUrl);
					LogM.d("[SEED]", "[SecChannelWeb] secureSendAC() serverCertUrl : " + serverCertUrl);
					// execute() uses the default AsyncTask executor rather than the thread pool
					// used by openSession. get() then blocks until the certificate fetch ends.
					secureChannelTask.execute("AC".getBytes("UTF-8"));
					result = secureChannelTask.get();
					String certRes = result.get("Data");
					String errMsg = result.get("Error");
					if(errMsg != null){
						throw new WizsignException(errMsg);
					}
					CertificateFactory certFac = CertificateFactory.getInstance("X.509", "Eldelor");
					InputStream in = new ByteArrayInputStream(Base64.decode(certRes));
					Certificate cert = certFac.generateCertificate(in);
					Cipher encCipher = Cipher.getInstance("RSA", "Eldelor");
					encCipher.init(1, cert);  
					byte[] encKey = encCipher.doFinal(Base64.decode(m_KeyIV));
					String strEncKey = Base64.encode2(encKey);
					result = new HashMap<String, String>();
					result.put("encKey", strEncKey);
					result.put("encData", encData);
				}
			}else{
				sdkCheck = false;
				secureChannelTask = new SecureChannelTask(serverCertUrl);
				LogM.d("[SEED]", "[SecChannelWeb] secureSendAC() serverCertUrl : " + serverCertUrl);
				byte[] bytes = "AC".getBytes("UTF-8");
				secureChannelTask.execute(bytes);
				result = secureChannelTask.get();
				String certRes = result.get("Data");
				String errMsg = result.get("Error");
				if(errMsg != null){
					throw new WizsignException(errMsg);
				}

				CertificateFactory certFac = CertificateFactory.getInstance("X.509", "Eldelor");
				InputStream in = new ByteArrayInputStream(Base64.decode(certRes));
				Certificate cert = certFac.generateCertificate(in);
				Cipher encCipher = Cipher.getInstance("RSA", "Eldelor");
				encCipher.init(1, cert);  
				byte[] encKey = encCipher.doFinal(Base64.decode(m_KeyIV));
				String strEncKey = Base64.encode2(encKey);
				result = new HashMap<String, String>();
				result.put("encKey", strEncKey);
				result.put("encData", encData);
			}
		} catch(InterruptedException interruptedException){
			interruptedException.printStackTrace();
		} catch(ExecutionException executionException){
			executionException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
	    }
		return result;
	}
	
	/**
	 * Decrypts a Base64 SEED-CBC reply with the key and IV kept from the last secureSendAC. Any
	 * failure, including empty input, gives "" rather than an exception.
	 */
	public String getSecureAC(String encData) {
		String decData = "";
		try {
			if(encData.length() < 1){
				throw new Exception(_ERR_secureSend_INPUT_PARAM_ERROR);
			}
						
			int keysize = 16; // 128/8
			int ivsize = 16; // 128/8
			byte[] IV = new byte[ivsize];
			byte[] Key = new byte[keysize];

			// This split must match secureSendAC exactly: bytes 0 to 15 are the key and bytes 16
			// to 31 are the IV.
			final byte[] keyIV = Base64.decode(m_KeyIV);
			System.arraycopy(keyIV, 0, Key, 0, keysize);
			System.arraycopy(keyIV, keysize, IV, 0, ivsize);
			
			Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
			LogM.d("[SEED]", "[SecChannelWeb] getSecureAC() serverCertUrl");
			SecretKeySpec key = new SecretKeySpec(Key, "SEED");
			IvParameterSpec iv = new IvParameterSpec(IV);						
			LogM.d("[SEED]", "[SecChannelWeb] getSecureAC() serverCertUrl");
			
			SecretKeyFactory skf = SecretKeyFactory.getInstance("SEED", "Eldelor");
			SecretKey fKey = skf.generateSecret(key);
			
			cipher.init(2, fKey, iv);	
			final byte[] dec = cipher.doFinal(Base64.decode(encData));
			// new String uses the platform default charset, while secureSendAC encoded with UTF-8.
			decData = new String(dec);
		} catch (Exception e) {
			e.printStackTrace();
			decData = "";
	    }
		return decData;
	}
	
	/**
	 * Dropping the client makes isOpenSession false and lets openSession run again. m_KeyIV,
	 * secureChannelURL and sdkCheck keep their values.
	 */
	public void closeSession(){
		instance = null;
		SecureChannelInitURL = null;
		secureChannelTask = null;
		secureChannelTaskRx = null;
	}

	/**
	 * Each error constant's text matches its name. Callers and openSession's catch match on these
	 * strings, so changing a value changes how failures are recognised.
	 */
	public static final String _ERR_UNKNOWN 									= "error_UNKNOWN";
	
	public static final String _ERR_openSession_KEY_VERIFY_FAIL 				= "_ERR_openSession_KEY_VERIFY_FAIL";
	/**
	 * openSession compares caught messages to this value, ignoring case, to leave an existing
	 * session open.
	 */
	public static final String _ERR_openSession_ALREADY 						= "_ERR_openSession_ALREADY";
	public static final String _ERR_openSession_CONNECTION_ERROR 				= "_ERR_openSession_CONNECTION_ERROR";
	public static final String _ERR_openSession_GET_SERVERCERT_FAIL 			= "_ERR_openSession_GET_SERVERCERT_FAIL";
	public static final String _ERR_openSession_KEY_EXCHANGE_FAIL 				= "_ERR_openSession_KEY_EXCHANGE_FAIL";
	public static final String _ERR_openSession_INPUT_PARAM_ERROR 				= "_ERR_openSession_INPUT_PARAM_ERROR";
	
	public static final String _ERR_secureSend_ENCRYPTION_FAIL 				= "_ERR_secureSend_ENCRYPTION_FAIL";
	public static final String _ERR_secureSend_DECRYPTION_FAIL					= "_ERR_secureSend_DECRYPTION_FAIL";
	public static final String _ERR_secureSend_INPUT_PARAM_ERROR 				= "_ERR_secureSend_INPUT_PARAM_ERROR";
	
	public static final String _ERR_closeSession_NOT_CREATE_SESSION 			= "_ERR_closeSession_NOT_CREATE_SESSION";
	
	public static final String _ERR_AC_GET_SERVERCERT_FAIL 						= "_ERR_AC_GET_SERVERCERT_FAIL";
	
	public static final String _ERR_doDecrypt_NOT_CREATE_SESSION				= "_ERR_doDecrypt_NOT_CREATE_SESSION";
	public static final String _ERR_doDecrypt_INPUT_PARAM_ERROR 				= "_ERR_doDecrypt_INPUT_PARAM_ERROR";
	
	public static final String _ERR_doEncrypt_NOT_CREATE_SESSION				= "_ERR_doEncrypt_NOT_CREATE_SESSION";
	public static final String _ERR_doEncrypt_INPUT_PARAM_ERROR 				= "_ERR_doEncrypt_INPUT_PARAM_ERROR";
	
	public static final String TAG 									= "SecChannelWeb";
}
