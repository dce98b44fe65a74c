package com.eldelor.wizsign.app.authProtocol;

import java.math.BigInteger;

/**
 * The answering side (B) of the password-authenticated key exchange: derives the shared value from
 * the caller's wA and exposes its own wB.
 */
public interface AuthProtocolKeeper {
	void init();

	BigInteger generateZS(String authCode, BigInteger wA);

	BigInteger getWb();
}
