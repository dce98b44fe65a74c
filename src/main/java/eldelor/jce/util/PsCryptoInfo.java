/*
 * Pairs a certificate with its private key; the constructor takes the certificate first, and the
 * public fields and the getters expose the same objects.
 */
package eldelor.jce.util;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Holds a certificate together with its private key.
 */
public class PsCryptoInfo 
{
	public PrivateKey privateKey;
	public Certificate xcert;

	public PsCryptoInfo(Certificate x, PrivateKey y)
	{
		privateKey = y;
		xcert = x;
	}
	public Certificate getCertificate()
	{
		return xcert;
	}
	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}
}
