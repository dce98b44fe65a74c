/*
 * Checked exception with an optional message; callers must catch it or declare it.
 */
package eldelor.jce.provider.pkcs;

/**
 * OIDNotFoundException
 */
public class OIDNotFoundException extends Exception
{
	private static final long serialVersionUID = 1L;

	public OIDNotFoundException()
	{
		super();
	}

	public OIDNotFoundException(String msg)
	{
		super(msg);
	}
}
