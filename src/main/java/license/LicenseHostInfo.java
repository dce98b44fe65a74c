/*
 * Plain holder for node-lock options, MAC address list and app id list, filled by LicenseManager.
 */
package license;

public final class LicenseHostInfo
{
	public String   options;
	public String[] macAddresses;
	public String[] appIds;

	public LicenseHostInfo(LicenseBase base)
	{
	}
}
