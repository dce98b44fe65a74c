package license;

/** The licence's descriptive fields, as read from its JSON body. */
public final class LicenseDetails
{
	public final LicenseBase owner;
	public String productName;
	public String siteName;
	public String siteCode;
	public String licenseCode;
	public String issuer;
	public String issuedDate;
	public String licenseType;
	public String expireDate;

	public LicenseDetails(LicenseBase owner)
	{
		this.owner = owner;
	}
}
