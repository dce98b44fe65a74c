/*
 * When given exactly three strings (data, URL, server IP), it envelopes the data for the server
 * through `SignManager.doEnvelopeData` and posts it as "encdata=…". It then decrypts the Base64
 * reply with SEED/CBC/PKCS5Padding, using the key and IV from the constructor. The decrypted text
 * is parsed as "&"-separated fields. The result map holds the payload as "Data" and any error
 * message as "Error", and a non-"00" server message goes into `resmsg_value`.
 */
package com.eldelor.wizsign.others.task;

import android.os.AsyncTask;

import com.eldelor.wizsign.others.Connection;
import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.sdk.SignManager;

import java.util.HashMap;

import javak.crypto.Cipher;
import javak.crypto.spec.IvParameterSpec;
import javak.crypto.spec.SecretKeySpec;

import eldelor.jce.util.Base64;

public	class	QrCertImportTask extends AsyncTask<String, HashMap<String, String> , HashMap<String, String>>  {

	public	String 	errMsg = null;
	public	HashMap<String,String> result = null;
	private byte[]	m_key	= null;
	private	byte[]	m_iv	= null;
	public	String	resmsg_value	= null;
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public HashMap<String, String> doInBackground(String... params) {
		// These reads come before the try, so fewer than three arguments throw out of the task;
		// with more than three, no request is made and both map values are null.
		String 		data 	= params[0]; 
		String 		url 	= params[1]; 
		String 		serverIp  = params[2];
		String 		connData = null;
		String		strRtn	= null;
		String 		rescode_value = null;

		try {
			result = new HashMap<String,String>();
			Connection 	connect	= new Connection();
			
			if (params.length == 3) {
				try {
					// Any failure to envelope or post is reported under one connection-error code.
					strRtn = connect.communicateGeneralHttpPost(url, "encdata="+SignManager.doEnvelopeData(data, serverIp, true));
				}
				catch(Exception e) {
					throw new Exception("_ERR_getCertFromServer_CONNECTION_ERROR");
				}
				
				if (strRtn == null || strRtn.length() < 1) {
					throw new Exception("_ERR_getCertFromServer_CONNECTION_ERROR");
				}
				
				try {
					LogM.d("[SEED]","[QrCertImportTask] doInBackground() 1");
					SecretKeySpec	cipherkey		= new SecretKeySpec(m_key, "SEED");
					LogM.d("[SEED]","[QrCertImportTask] doInBackground() 1");
					Cipher 			m_chiper		= Cipher.getInstance("SEED/CBC/PKCS5Padding", "Eldelor");
					m_chiper.init(2, cipherkey, new IvParameterSpec(m_iv));
					
					// The reply must decrypt to "rescode=…&resmsg=…&payload". For example,
					// "rescode=00&resmsg=ok&ABC" gives `Data` "ABC". Only the text up to the third
					// "&" is kept.
					String[] strData = new String(m_chiper.doFinal(Base64.decode(strRtn))).split("&");
					String[] strRescode = strData[0].split("=");
					String[] strResmsg = strData[1].split("=");
					
					if(!strRescode[0].equalsIgnoreCase("rescode")) {
						throw new Exception("_ERR_getCertFromServer_DECRYPTION_FAIL");
					}
					else {
						rescode_value	= strRescode[1];
						
						if (rescode_value != null && !(rescode_value.length() < 1)) {
							// On a code other than "00", "Data" and "Error" both stay null; the
							// server's message is left only in `resmsg_value`.
							if (strRescode[1].equalsIgnoreCase("00")) {
								connData = strData[2];
							}
							else {
								if (strResmsg[0].equalsIgnoreCase("resmsg")) {
									if (strResmsg[1] != null) {
										resmsg_value = strResmsg[1];
									}
								}
							}
						}
						else {
							throw new Exception("_ERR_getCertFromServer_GET_CODE_ERROR");
						}
					}
				}
				catch(Exception e) {
					// Rewraps every failure by message only. A reply with too few fields, for
					// example, ends with the runtime exception's message as "Error".
					throw new Exception(e.getMessage());
				}
			}		
		}
		catch(Exception e) {	
			errMsg = e.getMessage();
		}
		finally {
			result.put("Data",connData);
			result.put("Error",errMsg);
		}
		return result;
	}

	/**
	 * `key` and `iv` are used as the SEED key and the CBC IV to decrypt the reply, so they must
	 * match what the server used.
	 */
	public QrCertImportTask(byte[] key, byte[] iv) {
		m_key	= key;
		m_iv	= iv;
	}
}
