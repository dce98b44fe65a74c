/*
 * Downloads a certificate from the URL in `params[0]` and, if `doValidCert` is set, validates it
 * through `WizsignValidateCert`. It then wraps the text in `params[1]` as PKCS#7 enveloped data
 * with SEED for that certificate. The result map always has a "Data" entry, the Base64 envelope,
 * and an "Error" entry; any failure leaves "Data" null and puts the exception message, mostly one
 * of the `_ERR_doEnvelopeData_*` codes, in "Error".
 */
package com.eldelor.wizsign.others.task;

import android.os.AsyncTask;

import com.eldelor.wizsign.others.Connection;
import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.others.crl.WizsignValidateCert;

import java.security.cert.Certificate;
import java.util.HashMap;

import eldelor.jce.provider.pkcs.PKCS7;
import eldelor.jce.util.Base64;

public	class	EnvelopedTask extends AsyncTask<String, HashMap<String, String> , HashMap<String, String>>  {

	public	boolean doValidCert = false;
	public	String 	errMsg = null;
	public	HashMap<String,String> result = null;

	@Override
	public
	HashMap<String,String>		doInBackground(String... params) {

		String 		certURL 	= params[0];
		LogM.d("[Import][Export]","[EnvelopedTask] doInBackground() certURL : "+certURL);
		String 		encToData 	= params[1];
		LogM.d("[Import][Export]","[EnvelopedTask] doInBackground() encToData length : "+(encToData == null ? 0 : encToData.length()));
		Certificate[] certList = new Certificate[1];
		result = new HashMap<String,String>();
		String b64EnvelopedData = null;
		try {
			try {
				Connection 	connect	= new Connection();

				if(certURL.toUpperCase().contains("HTTP")) {
					certList[0] = connect.downloadCert(certURL);
					if(certList[0] == null) {
						throw new WizsignException("_ERR_doEnvelopeData_CERT_DOWNLOAD_FAIL");
					}
				}
				else {
					throw new WizsignException("_ERR_doEnvelopeData_CERT_DOWNLOAD_FAIL");
				}
			}
			catch(WizsignException e) {
				e.printStackTrace();
				throw new WizsignException(e.getMessage());
			}

			if(doValidCert == true) {
				WizsignValidateCert validator = new WizsignValidateCert();
				validator.setInitialPolicy_wizsign("1.2.410.100001.5.3.1.3|1.2.410.100001.2.2.1", true);
				validator.setValidateOption_wizsign(true, 0);

				boolean isValid;
				try {
					isValid = validator.validateCertificateFromLDAP_wizsign(certList, 4);
				}
				catch(Exception e) {
					e.printStackTrace();
					throw new WizsignException("_ERR_doEnvelopeData_CERT_VALIDATE_FAIL");
				}

				// When validation returns false, no envelope is made and the validate error is
				// reported in Error.
				if(isValid) {
					try {
						LogM.d("[Import][Export]","[EnvelopedTask] doInBackground() encToData length : "+encToData.length());
						// The envelope is addressed to the single downloaded certificate; the text
						// is turned into bytes with the platform default charset.
						byte [] EnvelopedData = PKCS7.envelopedData(encToData.getBytes(), certList, "SEED");
						b64EnvelopedData = Base64.encode2(EnvelopedData);
						LogM.d("[Import][Export]","[EnvelopedTask] doInBackground() b64EnvelopedData : "+b64EnvelopedData);
					}
					catch(Exception e) {
						e.printStackTrace();
						throw new WizsignException("_ERR_doEnvelopeData_MAKE_ENVELOPEDDATA_FAIL");
					}
				}
				else {
					throw new WizsignException("_ERR_doEnvelopeData_CERT_VALIDATE_FAIL");
				}
			}
			else {
				try {
					byte [] EnvelopedData =  PKCS7.envelopedData(encToData.getBytes(),certList, "SEED");
					b64EnvelopedData = Base64.encode2(EnvelopedData);
				}
				catch(Exception e) {
					throw new WizsignException("_ERR_doEnvelopeData_MAKE_ENVELOPEDDATA_FAIL");
				}
			}

		}
		catch(Exception e) {
			// Every failure path ends here, so the task never throws; the message becomes the
			// "Error" value.
			e.printStackTrace();
			errMsg = e.getMessage();
		}
		finally {
			// Both keys are written even on success; "Error" then holds `errMsg` as it stood,
			// which is null unless it was set earlier.
			result.put("Data",b64EnvelopedData);
			result.put("Error",errMsg);
		}	

		LogM.d("[Import][Export]","[EnvelopedTask] doInBackground() result : "+result);
		return result;
	}

	public EnvelopedTask(boolean doValidCert) {
		this.doValidCert = doValidCert;		
	}	
}
