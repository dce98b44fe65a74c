package com.eldelor.cmp;

/**
 * DES block cipher (FIPS 46-3) for the CMP password MAC; the rounds are bcprov's.
 */
public class DESEngine extends org.bouncycastle.crypto.engines.DESEngine
{
	public DESEngine()
	{
		super();
	}
}
