/*
 * Holds parsed license state shared with LicenseManager, plus a string unscrambler that XORs
 * characters in pairs.
 */
package license;

public class LicenseBase
{
	public LicenseDetails licenseInfo  = new LicenseDetails(this);
	public LicenseHostInfo nodeLock = new LicenseHostInfo(this);
	public com.google.android.material.datepicker.c_2 features[] = null;
	public String licenseJson;

	public LicenseBase()
	{

	}

	public static String unscramble(String str)
	{
		char ch[] = str.toCharArray();
		// Pairs are taken from the end, so the last character always uses 0x34: for a 3-character
		// string indexes 2 and 0 use 0x34 and index 1 uses 0x09.
		for(int i = (ch.length -1); i >=0; i = i-2)
		{
			ch[i] = (char) (str.charAt(i) ^ 0x34);
			if(i-1 >=0 )
				ch[i-1] = (char)(str.charAt(i-1) ^ 0x09);
			else
				break;
		}
		return new String(ch);
	}
}
