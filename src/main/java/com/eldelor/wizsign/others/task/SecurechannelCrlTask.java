/*
 * Checks on a background thread whether the first certificate passed in validates, using
 * WizsignValidateCert with two fixed policy identifiers and a lookup level of 4. Any exception
 * counts as invalid.
 */
package com.eldelor.wizsign.others.task;

import android.os.AsyncTask;

import com.eldelor.wizsign.others.crl.WizsignValidateCert;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public class SecurechannelCrlTask extends AsyncTask<X509Certificate, Boolean, Boolean> {

	public boolean	isValid = false;

	@Override
	public Boolean doInBackground(X509Certificate... certs) {

		// CRL에서 인증서 상태 확인을 위한 설정값 설정
		Certificate[] ch = {certs[0]};

		WizsignValidateCert validate = new WizsignValidateCert();
		// wizsign일 경우 set
		validate.setInitialPolicy_wizsign("1.2.410.100001.5.3.1.3|1.2.410.100001.2.2.1", true);
		validate.setValidateOption_wizsign(true, 0);

		try {
			isValid = validate.validateCertificateFromLDAP_wizsign(ch, 4);
		} catch (Exception e) {
			isValid = false;
		}

		return isValid;
	}
}
