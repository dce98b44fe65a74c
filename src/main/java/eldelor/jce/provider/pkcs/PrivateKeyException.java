/*
 * Checked exception with an optional message; methods throwing it must declare it in throws.
 */
package eldelor.jce.provider.pkcs;

/**
 * PrivateKeyException
 */
public class PrivateKeyException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PrivateKeyException()
	{
		super();
	}

	public PrivateKeyException(String msg)
	{
		super(msg);
	}
}
