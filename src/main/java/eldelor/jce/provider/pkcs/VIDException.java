/*
 * Checked exception with an optional message that must be caught or declared.
 */
package eldelor.jce.provider.pkcs;

/**
 * VIDException
 */
public class VIDException extends Exception
{
	private static final long serialVersionUID = 1L;

	public VIDException()
	{
		super();
	}

	public VIDException(String msg)
	{
		super(msg);
	}
}
