/*
 * Does the same certificate download, optional validation and SEED PKCS#7 enveloping as
 * `EnvelopedTask`, but as a `Callable` run through `SingleJob` on `ProviderRegistry.service`.
 * `EnvelopJobreturn` blocks the caller until the job finishes and returns the map with "Data" and
 * "Error". The inputs come from the public fields that the constructor sets, and the result is
 * also kept in `isResult`.
 */
package com.eldelor.wizsign.others.task;

import reactive.SingleJob;

import com.eldelor.wizsign.others.Connection;
import com.eldelor.wizsign.others.LogM;
import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.others.crl.WizsignValidateCert;

import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.concurrent.Callable;

import eldelor.jce.provider.pkcs.PKCS7;
import eldelor.jce.util.Base64;

import app.services.ProviderRegistry;

public	class	EnvelopedTaskRx {

	public	boolean doValidCert = false;
	
	public	String	url = null;
	public	String	data = null;
	
	public	String 	errMsg = null;
	
	public	HashMap<String,String> isResult = null;
	

	/**
	 * Reads `url` and `data` when the job runs, not when the object is built, so changes made to
	 * those public fields before `EnvelopJobreturn` take effect.
	 */
	private	Callable<HashMap<String, String>>	EnvelopedCall = new Callable<HashMap<String, String>>() {
		@Override
		public HashMap<String, String> call() {
			String 		certURL 	= url;
			String 		encToData 	= data;
			Certificate[] certList = new Certificate[1];
			String b64EnvelopedData = null;
			
			// A fresh map and a cleared `errMsg` for each run keep the result of one run from
			// leaking into the next.
			isResult = new HashMap<String,String>();
			errMsg = null;

			try {
				try {
					Connection 	connect	= new Connection();
					
					// Matching is case-insensitive; a URL without "HTTP" fails at once with the
					// download error.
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
					// The message is kept and rethrown; exceptions of other types from
					// `downloadCert` go straight to the outer catch.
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
					
					// A false validation is reported as a validation failure.
					if(isValid) {
						try {
							LogM.d("[SEED]","[EnvelopedTaskRx] call() 1");
							byte [] EnvelopedData = PKCS7.envelopedData(encToData.getBytes(), certList, "SEED");
							b64EnvelopedData = Base64.encode2(EnvelopedData);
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
						LogM.d("[SEED]","[EnvelopedTaskRx] call() 1");
						byte [] EnvelopedData =  PKCS7.envelopedData(encToData.getBytes(),certList, "SEED");
						b64EnvelopedData = Base64.encode2(EnvelopedData);
					}
					catch(Exception e) {
						e.printStackTrace();
						throw new WizsignException("_ERR_doEnvelopeData_MAKE_ENVELOPEDDATA_FAIL");
					}
				}
	
			}
			catch(Exception e) {
				e.printStackTrace();
				// errMsg is cleared at the start of each call and only set here on failure.
				errMsg = e.getMessage();
			}
			finally {			
				// Both keys are always present; on failure "Data" is null and "Error" carries the
				// code or message.
				isResult.put("Data",b64EnvelopedData);
				isResult.put("Error",errMsg);
			}
			return isResult;
		}
	};
	
	/**
	 * Blocks the calling thread with `blockingGet` until `EnvelopedCall` finishes. Errors inside
	 * the call are caught there and come back in the map's "Error" entry; only a failure of the
	 * job itself gives null here.
	 */
	public	HashMap<String,String>	EnvelopJobreturn() {
		HashMap<String,String> rtnstr = null;
		try{
			rtnstr = SingleJob.fromCallable(EnvelopedCall).subscribeOn(ProviderRegistry.service).blockingGet();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return rtnstr;
	}
	
	/**
	 * `url` must be non-null, since the call calls `toUpperCase` on it; a null value ends as an
	 * error entry rather than an exception.
	 */
	public EnvelopedTaskRx(boolean doValidCert, String url, String data) {
		this.doValidCert = doValidCert;		
		this.url = url;
		this.data = data;
	}
}
