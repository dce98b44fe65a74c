/*
 * Checked exception with an optional message, so methods throwing it must declare it.
 */
package eldelor.jce.provider.pkcs;

/**
 * CertException
 */
public class CertException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CertException()
	{
		super();
	}

	public CertException(String msg)
	{
		super(msg);
	}
}
