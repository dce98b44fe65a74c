package license;

public final class LicenseException extends Exception
{
	public int errorCode;
	
	
	public LicenseException(int errCode)
	{
		errorCode = errCode;
	}
	
	// The message is accepted but not kept.
	public LicenseException(int errCode, String message)
	{
		errorCode = errCode;

	}	

}
