package com.eldelor.wizsign.app.authProtocol;

import java.math.BigInteger;

/**
 * The initiating side (A) of the password-authenticated key exchange: makes wA from a fresh
 * secret sA and derives the shared value from the peer's wB.
 */
public interface AuthProtocolCaller {
	void init();

	BigInteger generateWA();

	BigInteger getSA();

	BigInteger generateZC(String authCode, BigInteger sA, BigInteger wA, BigInteger wB);
}
