package eldelor.jce.provider.x509;

import java.security.Principal;

/**
 * Principal holding a DN already formatted as text (see DN.getAltDN / getAltDN2).
 */
public class X509Principal implements Principal
{
	private String name;

	public X509Principal(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof Principal)) return false;
		String other = ((Principal) o).getName();
		return name == null ? other == null : name.equalsIgnoreCase(other);
	}

	public int hashCode()
	{
		return name == null ? 0 : name.toLowerCase().hashCode();
	}

	public String toString()
	{
		return name;
	}
}
