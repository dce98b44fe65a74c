/*
 * Wraps an already formatted DN string as a Principal whose equality and hash ignore case.
 */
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
		// Any Principal compares by getName, case-insensitively; a null name equals only a null
		// name.
		if (!(o instanceof Principal)) return false;
		String other = ((Principal) o).getName();
		return name == null ? other == null : name.equalsIgnoreCase(other);
	}

	public int hashCode()
	{
		if (name == null) return 0;
		int h = 0;
		for (int i = 0; i < name.length(); )
		{
			int c = name.codePointAt(i);
			// Upper then lower case folding matches what equalsIgnoreCase treats as equal, so
			// equal names hash the same.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
			i += Character.charCount(c);
		}
		return h;
	}

	public String toString()
	{
		return name;
	}
}
