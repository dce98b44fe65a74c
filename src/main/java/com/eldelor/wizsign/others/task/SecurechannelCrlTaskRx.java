/*
 * Runs the same certificate check as SecurechannelCrlTask, but as a Callable started from
 * SccrlJobreturn. The constructor stores the single certificate in ch. A validation exception
 * gives false.
 */
package com.eldelor.wizsign.others.task;

import c3.r0_2;

import com.eldelor.wizsign.others.crl.WizsignValidateCert;

import java.security.cert.Certificate;
import java.util.concurrent.Callable;

import app.services.a_2;

public class SecurechannelCrlTaskRx {

	public Certificate[] ch = new Certificate[1];

	private Callable<Boolean> ScCrlCall = new Callable<Boolean>() {
		@Override
		public Boolean call() {

			WizsignValidateCert validate = new WizsignValidateCert();
			// wizsign일 경우 set
			validate.setInitialPolicy_wizsign("1.2.410.100001.5.3.1.3|1.2.410.100001.2.2.1", true);
			validate.setValidateOption_wizsign(true, 0);

			boolean isValid = false;
			try {
				isValid = validate.validateCertificateFromLDAP_wizsign(ch, 4);
			} catch (Exception e) {
			}
			return isValid;
		}
	};

	public boolean SccrlJobreturn(){
		boolean isValid = false;
		try {

			// If the chain throws, including on unboxing a null result, the exception is caught
			// and false is returned.
			isValid = r0_2.b(ScCrlCall).e(a_2.a).a();
		} catch (Exception e) {

		}
		return isValid;
	}

	public SecurechannelCrlTaskRx(Certificate CHIN) {
		ch[0] = CHIN;

	}

}
