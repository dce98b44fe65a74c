package eldelor.jce.provider.key;

import javax.crypto.interfaces.PBEKey;

import javak.crypto.SecretKey;

import eldelor.jce.crypto.common.PBEParametersGenerator;

/**
 * Password key made by the provider's PBE SecretKeyFactory: keeps the password (and the salt and
 * iteration count if the spec had them); the PBE ciphers derive the real key from it.
 */
public class EldeLorPBEKey implements SecretKey, PBEKey
{
	private static final long serialVersionUID = 1L;

	private String algorithm;
	private char[] password;
	private byte[] salt;
	private int iterationCount;

	public EldeLorPBEKey(String algorithm, char[] password, byte[] salt, int iterationCount)
	{
		this.algorithm = algorithm;
		this.password = password == null ? new char[0] : (char[])password.clone();
		this.salt = salt == null ? null : (byte[])salt.clone();
		this.iterationCount = iterationCount;
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	public String getFormat()
	{
		return "RAW";
	}

	/**
	 * the password as PKCS#5 bytes (low 8 bits of each char)
	 */
	public byte[] getEncoded()
	{
		return PBEParametersGenerator.PKCS5PassToBytes(password);
	}

	public char[] getPassword()
	{
		return (char[])password.clone();
	}

	public byte[] getSalt()
	{
		return salt == null ? null : (byte[])salt.clone();
	}

	public int getIterationCount()
	{
		return iterationCount;
	}
}
