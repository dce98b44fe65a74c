/*
 * Unchecked exception with an optional message, so it can be thrown without any throws clause.
 */
package eldelor.jce.provider.pkcs;

/**
 * PKCS7Exception
 */
public class PKCS7Exception extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public PKCS7Exception()
	{
		super();
	}

	public PKCS7Exception(String msg)
	{
		super(msg);
	}
}
