/*
 * Fetches a certificate from a server in a background task and returns a map with 'Data' and
 * 'Error' entries. With a null first parameter it posts the raw auth code to the request URL and
 * only checks the reply's rescode. With a certificate URL and exactly three parameters it
 * envelopes the auth code through SignManager, posts it and parses the Base64 reply. On rescode
 * '00' it decrypts the third reply field with SEED in CBC mode, using the key and IV given to the
 * constructor. A failing rescode leaves its resmsg in resmsg_value.
 */
package com.eldelor.wizsign.others.task;

import android.os.AsyncTask;

import com.eldelor.wizsign.others.Connection;
import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.sdk.SignManager;

import java.util.Arrays;
import java.util.HashMap;

import javak.crypto.Cipher;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.util.Base64;

public class CertImportTask extends AsyncTask<String, HashMap<String, String>, HashMap<String, String>> {
	private byte[] m_key = null;
	private byte[] m_iv = null;
	public String errMsg = null;
	public HashMap<String, String> result = null;
	public String resmsg_value = null;
	
	public CertImportTask() {
		super();
	}

	/**
	 * The certificate-URL branch builds its cipher from these two arrays, so that branch needs
	 * this constructor; the no-argument one leaves both null.
	 */
	public CertImportTask(byte[] key, byte[] iv) {
		m_key = key;
		m_iv = iv;
	}
	
	public HashMap<String, String> doInBackground(String... params) {
		String data = null;
		// A fresh map is made for each run, and once the try block starts, the finally block fills
		// both keys.
		result = new HashMap<String, String>();
		String certUrl = params[0];
		String certReqUrl = params[1];
		String authCode = params[2];
		try {
			Connection connection = new Connection();
			if(certUrl == null) {
				byte[] rawBytes = Base64.decode(connection.communicateGeneralHttpPost(certReqUrl, authCode));
	            String decryptedData = new String(rawBytes);
	            // In this branch 'Data' ends up holding the whole decoded reply text, not a
	            // certificate.
	            data = decryptedData;
				String[] array = data.split("&");
				String[] rescode_array = array[0].split("=");
				array[1].split("=");
				if(rescode_array[0].equalsIgnoreCase("rescode")) {
					String rescode_value = rescode_array[1];
					if(rescode_value == null || rescode_value.length() < 1) {
						throw new Exception("_ERR_getCertFromServer_GET_CODE_ERROR");
					}
					// A non-'00' code sets errMsg here without throwing, so the reply text is
					// still returned as 'Data'.
					if(!(rescode_array[1].equalsIgnoreCase("00"))) {
						errMsg = "AuthCode already exists.";
					}
				}
			}
			else if(params.length == 3) {
				String encData = null;
				try 
				{
					LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() serCertUrl : " + certUrl);
					LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() data : " + (authCode != null ? "****" : null));
					String envelopedData = SignManager.doEnvelopeData(certUrl, authCode, false);
					LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() envelopedData : " + (envelopedData != null ? "****" : null));
					String param = "encdata=" + envelopedData;
					LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() param : ****");
					LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() serUrl : " + certReqUrl);
					encData = connection.communicateGeneralHttpPost(certReqUrl, param);
					LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() encData : " + (encData != null ? "****" : null));
				}	
				catch(Exception e) 
				{
					// Enveloping or posting failures collapse into one connection error code.
					throw new Exception("_ERR_getCertFromServer_CONNECTION_ERROR");
				}
		
				if(encData == null || encData.length() <1) 
				{
					throw new Exception("_ERR_getCertFromServer_CONNECTION_ERROR");
				}
				else 
				{
					try 
					{
						SecretKeySpec secretKey = new SecretKeySpec(m_key, "SEED");
						Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
						// 2: decrypt mode
						cipher.init(2, secretKey, new IvParameterSpec(m_iv));
						LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() encData : ****");
						// The reply itself is only Base64-decoded; the cipher is applied only to
						// the certificate field. The expected shape is 'rescode=00&resmsg=OK&'
						// followed by that field.
						byte[] rawBytes = Base64.decode(encData);
						String decryptedData = new String(rawBytes);
						LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() decryptedData : ****");
						String[] array = decryptedData.split("&");
						LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() array length : " + array.length);
						String rescode_msg = array[0];
						LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() rescode : " + rescode_msg);
						String[] rescode_array = rescode_msg.split("=");
						LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() array_rescode : " + Arrays.toString(rescode_array));
						String resmsg_msg = array[1];
						LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() resmsg : " + resmsg_msg);
						String[] resmsg_array = resmsg_msg.split("=");
						LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() array_resmsg : " + Arrays.toString(resmsg_array));
						
						if(!(rescode_array[0].equalsIgnoreCase("rescode"))) {
							throw new Exception("_ERR_getCertFromServer_DECRYPTION_FAIL");
						}
						else {
							String rescode_value = rescode_array[1];
							LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() rescode_value : " + rescode_value);
							if(rescode_value == null || rescode_value.length() < 1) {
								throw new Exception("_ERR_getCertFromServer_GET_CODE_ERROR");
							}
							else {
								// A non-'00' rescode does not throw, so 'Error' and 'Data' both
								// stay null; callers must check resmsg_value to see the refusal.
								if(!(rescode_array[1].equalsIgnoreCase("00"))) {
									if(resmsg_array[0].equalsIgnoreCase("resmsg") && resmsg_array[1] != null) {
										resmsg_value = resmsg_array[1];
										LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() resmsg_value : " + resmsg_value);
									}
								}
								else {
									
									byte[] p12cert = null;
									String p12 = array[2];
									LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() p12cert : " + (p12 != null ? "****" : null));
									if (p12 != null && p12.length() > 0) {
										//decode
										String p12_value = p12.substring(8);
										LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() p12_value : ****");
										p12cert = Base64.decode(p12_value);
										if (p12cert != null) {
											
											byte[] bCert = null;
											// The decrypted bytes are turned into a string with
											// the platform default charset and returned as 'Data'.
											bCert = cipher.doFinal(p12cert);
											data = new String(bCert);
											LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() p12cert decrypted");
										}
										else {
											throw new Exception("_ERR_getCertFromServer_GET_CERT_ERROR");
										}
									}
									else {
										throw new Exception("_ERR_getCertFromServer_GET_CERT_ERROR");
									}
								}
							}
						}
					}
					catch(Exception e) 
					{
						e.printStackTrace();
						// Re-throwing keeps only the message text, which the outer catch stores as
						// errMsg.
						throw new Exception(e.getMessage());
					}
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			errMsg = ex.getMessage();
		} finally {
			result.put("Data", data);
			result.put("Error", errMsg);
		}
		LogM.d("[Import]", "[doEnvelopeData] doEnvelopeData() result error : " + result.get("Error"));
		
		return result;
	}
	
	public void onPreExecute() {
		super.onPreExecute();
	}
}
