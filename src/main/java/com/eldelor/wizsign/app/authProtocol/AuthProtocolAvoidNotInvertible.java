/*
 * Makes generateWA return a wa only after a local dry run of both protocol sides, using the stored
 * auth code, gives equal zs and zc. Each attempt draws a fresh sa. An ArithmeticException, raised
 * when sa*h1 + pi has no inverse mod r, discards that attempt. After tryCount failures a
 * RuntimeException is thrown.
 */
package com.eldelor.wizsign.app.authProtocol;

import java.math.BigInteger;
import java.util.logging.Logger;

public class AuthProtocolAvoidNotInvertible extends AuthProtocolRevised {

	private static final Logger LOG = Logger.getLogger(AuthProtocolAvoidNotInvertible.class.getName());
	public String authCode;

	public AuthProtocolAvoidNotInvertible() {
	}
	
	public AuthProtocolAvoidNotInvertible(String authCode) {  
		this.setAuthCode(authCode);
	}

	@Override
	public BigInteger generateWA() {
		if (this.getAuthCode() == null) {
			throw new RuntimeException("Set authCode in constructor.");
		}
		return generateWaWithTryAvoidNotInvertible(10);
	}

	public BigInteger generateWaWithTryAvoidNotInvertible(int tryCount) {
		for (int i = 0; i < tryCount; i++) {
			BigInteger sa;
			BigInteger wA;
			BigInteger zS;
			BigInteger zC;
			BigInteger wB;

				try {
					sa = this.generateSa();
					wA = this.getG().modPow(sa, this.getQ());
					// Set before the dry run, so after a successful return this.sa and the stored
					// wb belong to the winning attempt.
					this.sa = sa;
					zS = this.generateZS(this.getAuthCode(), wA);
					// Must follow generateZS, which is what stores the wb read here.
					wB = this.getWb();	
					zC = this.generateZC(this.getAuthCode(), sa, wA, wB);
					if (zS.equals(zC)) {
						return wA;
					}
				} catch (ArithmeticException e) {
					// ignore
				}
			}
		throw new RuntimeException("Cannot avoid not-invertible calculation of generateInverseJ()");
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

}
