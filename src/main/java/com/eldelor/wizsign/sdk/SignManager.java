/*
 * Provides signing and enveloping entry points. doSignAndVerify signs a fixed text through
 * doSignature, Base64-decodes the result and checks it with PKCS7.verifyPKCS7. doSignature
 * optionally runs a CRL check, reads the key and certificate files, decrypts the key with the
 * password and builds PKCS7 signed data as Base64. The two envelope methods give the receiver URL
 * and data to a background task and read "Data" and "Error" from its result map. Failures reach
 * callers as a WizsignException whose message is one of the _ERR_ constants.
 */
package com.eldelor.wizsign.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.others.task.CrlTask;
import com.eldelor.wizsign.others.task.CrlTaskRx;
import com.eldelor.wizsign.others.task.EnvelopedTask;
import com.eldelor.wizsign.others.task.EnvelopedTaskRx;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.provider.pkcs.PKCS7;
import eldelor.jce.util.Base64;

public class SignManager {
	/**
	 * 로그 출력 TAG 값
	 */
	public static final String TAG = "SignManager";
	
	public static final String _ERR_UNKNOWN = "error_UNKNOWN";

	public static final String _ERR_doSignAndVerify_SIGN_FAIL  =  "_ERR_doSignAndVerify_SIGN_FAIL";
	public static final String _ERR_doSignAndVerify_SIGNVERIFY_FAIL  =  "_ERR_doSignAndVerify_SIGNVERIFY_FAIL";
	public static final String _ERR_doSignAndVerify_INPUT_PARAM_ERROR = "_ERR_doSignAndVerify_INPUT_PARAM_ERROR";
	
	public static final String _ERR_doSignature_INPUT_PARAM_ERROR = "_ERR_doSignature_INPUT_PARAM_ERROR";
	public static final String _ERR_doSignature_CERT_VALIDATE_FAIL  =  "_ERR_doSignatrue_CERT_VALIDATE_FAIL";  
	public static final String _ERR_doSignature_MAKE_SIGNEDDATA_FAIL  =  "_ERR_doSignature_MAKE_SIGNEDDATA_FAIL";
	public static final String _ERR_doSignature_INCORRECT_PASSWORD  =  "_ERR_doSignature_INCORRECT_PASSWORD";
	public static final String _ERR_doSignature_FILE_NOT_FOUND = "_ERR_doSignatrue_FILE_NOT_FOUND";
	
	public static final String _ERR_doEnvelopeData_INPUT_PARAM_ERROR = "_ERR_doEnvelopeData_INPUT_PARAM_ERROR";
	public static final String _ERR_doEnvelopeData_CERT_VALIDATE_FAIL = "_ERR_doEnvelopeData_CERT_VALIDATE_FAIL";
	public static final String _ERR_doEnvelopeData_CERT_DOWNLOAD_FAIL = "_ERR_doEnvelopeData_CERT_DOWNLOAD_FAIL";
	public static final String _ERR_doEnvelopeData_MAKE_ENVELOPEDDATA_FAIL = "_ERR_doEnvelopeData_MAKE_ENVELOPEDDATA_FAIL";
	
	/**
	 * Returns true only when the verified content equals "message", ignoring case. If verification
	 * succeeds but the content differs, it returns false rather than throwing.
	 */
	public static boolean doSignAndVerify(Context context, CertificateInfo certInfo, String passwd, boolean isVerifyCRL) throws WizsignException{
		boolean result = false;
		String expected = "message";
		
		try {
			// A null argument raises a plain Exception here, and an empty password raises a
			// WizsignException. The outer catch turns both into WizsignException carrying the
			// INPUT_PARAM_ERROR text.
			if(certInfo == null || passwd == null) 
				throw new Exception(_ERR_doSignAndVerify_INPUT_PARAM_ERROR);
			else if(passwd.length()<1)
				throw (new WizsignException(_ERR_doSignAndVerify_INPUT_PARAM_ERROR)); 
			String signedDataStr = null;
			try {
				signedDataStr = doSignature(context, certInfo, passwd, expected, isVerifyCRL);
			} catch (Exception e) {
				// Whatever code doSignature failed with, the caller sees only SIGN_FAIL.
				throw new Exception(_ERR_doSignAndVerify_SIGN_FAIL);
			}
			byte [] verifiedMsg = null;
			try {
				InputStream stream = new ByteArrayInputStream(Base64.decode(signedDataStr));
				// Verification uses the certificate's subjectDN and the same password that was
				// used for signing.
				verifiedMsg = PKCS7.verifyPKCS7(stream, certInfo.subjectDN, passwd.toCharArray());
				if( expected.equalsIgnoreCase(new String(verifiedMsg)) ){
					result = true; // 서명 검증 성공.
				}
			} catch (Exception e) {
				throw new Exception(_ERR_doSignAndVerify_SIGNVERIFY_FAIL);
			}
		} catch (Exception e) {
    		// Every failure is re-created from its message alone, so callers should compare
    		// getMessage() with the constants.
    		throw new WizsignException(e.getMessage());
		}
		
		
		return result;
	}
		
	/**
	 * Requires a non-null certInfo, password and data, with a non-empty password and data. When
	 * isVerifyCRL is true, context must also be non-null, because its application info is read.
	 */
	public static String doSignature(Context context, CertificateInfo certInfo, String passwd, String data, boolean isVerifyCRL) throws WizsignException {
		try{
			if(certInfo == null || passwd == null || data == null){
				throw new WizsignException(_ERR_doSignature_INPUT_PARAM_ERROR);
			}
			else if(passwd.length()<1 || data.length()<1){ 
				throw new WizsignException(_ERR_doSignature_INPUT_PARAM_ERROR); 
			}

			// 1. CRL 검증
			if( isVerifyCRL ){
				boolean isValidateCRL = false;
				StringBuffer errMsg = new StringBuffer();
				// The Rx task is used only when both the device's API level and the app's
				// targetSdkVersion are at least R. Otherwise the AsyncTask version runs.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {//new
					CrlTaskRx crlTask = new CrlTaskRx(errMsg, certInfo);
					isValidateCRL = crlTask.crlJobreturn();
				} else {//old
					CrlTask task = new CrlTask(errMsg);
					task.execute(certInfo);
					// get() blocks the calling thread until the CRL task finishes.
					isValidateCRL = task.get();
				}
				if( !isValidateCRL ){
					throw new WizsignException(_ERR_doSignature_CERT_VALIDATE_FAIL);
				}
			}

			String signedDataB64 = null;
			String b64Encode_signCert = "";
			String b64Encode_signPri = "";

			// 2. 인증서&비밀키 경로에서 파일 읽어와 base64 형식으로 변환
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(certInfo.priPath); 
				// The buffer is sized from available(), and the loop calls read until it returns
				// -1. An empty file gives an empty array and skips the loop.
				byte [] bPrikey = new byte[fis.available()];
				while(bPrikey.length > 0 && fis.read(bPrikey) != -1);
				b64Encode_signPri = Base64.encode2(bPrikey);
				// The key stream must be closed here, because fis is reassigned next and the
				// finally block closes only the last stream.
				fis.close();
				
				fis = new FileInputStream(certInfo.certPath); 
				bPrikey = new byte[fis.available()];
				while(bPrikey.length > 0 && fis.read(bPrikey) != -1);
				b64Encode_signCert = Base64.encode2(bPrikey);
			} catch (Exception e) {
				// Any open or read failure on either file is reported as FILE_NOT_FOUND.
				throw new WizsignException(_ERR_doSignature_FILE_NOT_FOUND);
			} finally {
				if (fis != null) {
					try { fis.close(); } catch (Exception ignored) {}
				}
			}
			
			// 3. base64로 변환된 비밀키를 PKCS5 디코딩하여 복호화
			PrivateKey pri = null;
			{
				byte [] prikeyBytes = Base64.decode(b64Encode_signPri);
				try {
					InputStream stream = new ByteArrayInputStream(prikeyBytes);
					pri = PKCS5.PKCS5DecodeForPrivateKey(stream, passwd.toCharArray());
				} catch (Exception e) {
					// Any decode failure is reported as INCORRECT_PASSWORD, including a damaged
					// key file.
					throw new WizsignException(_ERR_doSignature_INCORRECT_PASSWORD);
				}
			}

			// 4. 전자서명 생성 알고리즘 결정
			String signAlgo = certInfo.signAlgo;
			// The SHA1 RSA and KCDSA spellings become "SHA1", and the SHA256 spellings plus
			// "KCDSA1" become "SHA256". For example, "SHA256withRSA" becomes "SHA256", and any
			// other name passes through unchanged.
			if( signAlgo.equals("SHA1WithRSAEncryption") || signAlgo.equals("SHA1withRSAEncryption")
					|| signAlgo.equals("SHA1WithRSA") || signAlgo.equals("SHA1withRSA")
					|| signAlgo.equals("KCDSAWithHAS160") || signAlgo.equals("KCDSAwithHAS160") ){
				signAlgo = "SHA1";
			}else if(signAlgo.equals("SHA256WithRSAEncryption") || signAlgo.equals("SHA256withRSAEncryption")
					|| signAlgo.equals("SHA256WithRSA") || signAlgo.equals("SHA256withRSA")
					|| signAlgo.equals("KCDSA1")){
				signAlgo = "SHA256";
			}
			
			try{
				// 5. base64 형식의 인증서를 X509Certificate 형식으로 변환
				CertificateFactory cf = CertificateFactory.getInstance("X.509",  "Eldelor");
				Certificate cert = cf.generateCertificate(new ByteArrayInputStream(Base64.decode(b64Encode_signCert)));;

				// 6.서명 데이터 생성
				byte [] signedData = PKCS7.signedData(data.getBytes(), (X509Certificate)cert, pri, signAlgo, true);
				// 7. 생성된 전자서명을 base64 형식으로 변환
				signedDataB64 = Base64.encode2(signedData);
			} catch (Exception e) {
				// A certificate parse failure and a signing failure both map to
				// MAKE_SIGNEDDATA_FAIL.
				throw new WizsignException(_ERR_doSignature_MAKE_SIGNEDDATA_FAIL);
			}

			return signedDataB64;
		}catch (Exception e) {
    		// Codes thrown inside keep their text, because only the message is copied.
    		throw new WizsignException(e.getMessage());
		}
	}
	
	
	/**
	 * Requires a non-null, non-empty URL and data. A non-null "Error" entry in the task result is
	 * thrown as the message. Otherwise the "Data" entry is returned, which is null if the task did
	 * not set it.
	 */
	public static String doEnvelopeData(String receiverCertUrl, String intentdata, boolean isMobilePhone) throws WizsignException {
		Map<String, String> envelopedData = new HashMap<String, String>();


		// Only the data length is logged, never its content.
		LogM.d("[Import][Export]", "[doEnvelopeData] doEnvelopeData() receiverCertURL : " + receiverCertUrl);
		LogM.d("[Import][Export]", "[doEnvelopeData] doEnvelopeData() data length : " + (intentdata == null ? 0 : intentdata.length()));

		try{
			if(receiverCertUrl == null || intentdata == null){
				throw new WizsignException(_ERR_doEnvelopeData_INPUT_PARAM_ERROR);
			}else if(receiverCertUrl.length()==0 || intentdata.length()==0){
				throw new WizsignException(_ERR_doEnvelopeData_INPUT_PARAM_ERROR); 
			}
			
			AsyncTask<String, HashMap<String, String>, HashMap<String, String>> envelopedTask = new EnvelopedTask(isMobilePhone);
			String path = receiverCertUrl;
			String data = intentdata;
			// Running on THREAD_POOL_EXECUTOR keeps this task from queuing behind other AsyncTasks
			// on the default serial executor.
			envelopedTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR , new String[]{path, data});		
			// get() blocks the caller until the task returns its map.
			envelopedData = envelopedTask.get();

			LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() result : " + envelopedData);

			String b64EnvelopedData = envelopedData.get("Data");
			LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() b64EnvelopedData : " + b64EnvelopedData);
			
			String errMsg = envelopedData.get("Error");
			LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() errMsg : " + errMsg);

			if(errMsg != null){
	    		throw new WizsignException(errMsg);
			}
			else{
				return b64EnvelopedData;
			}
		} catch (Exception e) {
			e.printStackTrace();
    		throw new WizsignException(e.getMessage());
		}
	}

	/**
	 * Has the same contract as doEnvelopeData, but it runs EnvelopedTaskRx and does no logging.
	 */
	public static String NewdoEnvelopeData(String receiverCertUrl, String intentdata, boolean isMobilePhone) throws WizsignException {
		Map<String, String> envelopedData = new HashMap<String, String>();

		try{
			if(receiverCertUrl == null || intentdata == null){
				throw new WizsignException(_ERR_doEnvelopeData_INPUT_PARAM_ERROR);
			}else if(receiverCertUrl.length()==0 || intentdata.length()==0){
				throw new WizsignException(_ERR_doEnvelopeData_INPUT_PARAM_ERROR);
			}

			EnvelopedTaskRx envelopedTask = new EnvelopedTaskRx(isMobilePhone, receiverCertUrl, intentdata);
			envelopedData = envelopedTask.EnvelopJobreturn();

			String b64EnvelopedData = envelopedData.get("Data");

			String errMsg = envelopedData.get("Error");

			if(errMsg != null){
				throw new WizsignException(errMsg);
			}
			else{
				return b64EnvelopedData;
			}
		} catch (Exception e) {

			throw new WizsignException(e.getMessage());
		}
	}
}
