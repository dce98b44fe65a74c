/*
 * Checks a license string for this app. verifyLicense decodes it, compares a Mac of the payload
 * with the signature it carries, using a key built from DerParser's table, then parses the JSON
 * payload into licenseInfo, nodeLock and features and validates host, expiry and package. Results
 * are int codes: 0 passes and each negative value names the failing step. The parse methods fill
 * the fields inherited from LicenseBase, so validate must run after them, and isLicenseValid only
 * reads what the last verifyLicense stored.
 */
package license;

import text.StringBuilderHelper;

import android.content.Context;
import android.util.Log;

import codec.Decoder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LicenseManager extends LicenseBase {

	/**
	 * Created lazily by getInstance; later calls ignore their context argument, so the first
	 * context is kept.
	 */
	public static LicenseManager instance = null;
	public Context context = null;
	public LicenseManager(Context context) {
		this.context = context;
	}

	public static synchronized LicenseManager getInstance(Context context) {
		if (instance == null) {
			instance = new LicenseManager(context);
		}
		return instance;
	}
	
	/**
	 * Steps run in order and stop at the first failure: bad JSON gives -100, a LicenseException
	 * gives its own code, otherwise validate's code is returned. Fields filled before a failing
	 * step stay set.
	 */
	public int verifyLicense(String licenseStr)
	{
		try
		{
			licenseJson =  this.decryptLicense(licenseStr);
			JSONObject obj = new JSONObject(licenseJson);
			// Flag 0x10 with nothing added makes a missing LICENSE object throw -101.
			JSONObject obj1 = getJsonObject(obj, "LICENSE", 0x10);
			this.parseLicenseInfo(obj1);
			this.parseNodeLock(obj1);
			this.parseFeatures(obj1);
			return this.validate();
		}
		catch(JSONException ex)
		{
			return -100;
		}
		catch (LicenseException ex)
		{
			return ex.errorCode;
		}
	}

	/**
	 * Only tests that eight licenseInfo fields are non-null and non-empty; signature, host,
	 * package and dates are not checked here.
	 */
	public boolean isLicenseValid()
	{
		boolean result = true;
		try
		{
			if(licenseInfo==null)
				return false;
			if(licenseInfo.siteName==null || licenseInfo.siteName.length()== 0)
				result = false;
			else if(licenseInfo.siteCode == null || licenseInfo.siteCode.length()== 0)
				result = false;
			else if(licenseInfo.licenseCode==null || licenseInfo.licenseCode.length()== 0)
				result = false;
			else if(licenseInfo.issuer==null || licenseInfo.issuer.length()== 0)
				result = false;
			else if(licenseInfo.issuedDate==null || licenseInfo.issuedDate.length()== 0)
				result = false;
			else if(licenseInfo.licenseType==null || licenseInfo.licenseType.length()== 0)
				result = false;
			else if(licenseInfo.expireDate==null || licenseInfo.expireDate.length()== 0)
				result = false;
			else if(licenseInfo.productName==null || licenseInfo.productName.length()== 0)
				result = false;
		}
		catch(NullPointerException ex)
		{
			return false;
		}
		return result;
	}    
	
	/**
	 * Decoded layout: one leading byte, a 20-byte signature at indexes 1 to 20, and the payload
	 * from index 21 on. The payload is returned as text only when its Mac equals that signature.
	 */
	private String decryptLicense(String licenseStr) throws LicenseException
	{
		byte decodedKey[] = null;
		try
		{
			decodedKey = Decoder.decode(licenseStr.getBytes(LicenseManager.unscramble("")));
		}
		catch(UnsupportedEncodingException ex)
		{
			throw new LicenseException(-205);
		}
		// 35 bytes is 1 + 20 + a 14-byte payload; shorter input gives -201.
		if(decodedKey.length < 35)
			throw new LicenseException(-201);
		
		byte method = decodedKey[0];
		byte sig[] = new byte[0x14];
		System.arraycopy(decodedKey, 1, sig, 0, 0x14);
		// For 135 decoded bytes the payload is 135 - 21 = 114 bytes.
		byte encodedLicense[] = new byte[decodedKey.length - 21];
		System.arraycopy(decodedKey, 21, encodedLicense, 0, encodedLicense.length);
		Mac key = null;
		int length = encodedLicense.length;
		if(length == 0)
			throw new LicenseException(-202);
		byte kk[] = new byte[0x14];
		int k1[] = new int[5];
		
		// indexes into the key table, derived from the payload
		int t1 = (byte)(length ^ 0x3a) & 0xff;
		// Each k1 entry is an index into DerParser.table; the first two depend on the payload
		// length and its byte 100, so the key changes with the payload. For a 114-byte payload t1
		// is 0x72 ^ 0x3a = 0x48.
		k1[0] = ((byte)(t1 << 3 | (util.DerParser.mask(3, 1) >>> 24 & t1) >>> 5)) & 0xff;
		// Reads payload byte 100, so the payload must be at least 101 bytes or
		// ArrayIndexOutOfBoundsException is thrown. The mask keeps the index in 0 to 255: a byte
		// of -1 gives -997 & 0xff = 27.
		k1[1] = encodedLicense[100] * 997 & 0xff;
		k1[2] = 64066 % (util.DerParser.table[136]&0xff);
		int t2 = (byte) util.DerParser.table[42] & 0xff;
		// The final & 0xff applies to the whole product, since * binds tighter than &, so this
		// index is also in 0 to 255.
		k1[3] = (util.DerParser.table[94]&0xff) * 0x79 * (byte) (t2 >>> 7 | (util.DerParser.mask(7, 2) & t2) << 1) & 0xff;
		k1[4] = 0x8a;
		
		// Each of the 5 table values is written big-endian into 4 bytes, giving the 20-byte key:
		// entry i fills kk[4i] to kk[4i+3], so 0x01020304 becomes bytes 01 02 03 04.
		for(int i = 0; i < 5;i++)
		{
			int j = util.DerParser.table[k1[i]];
			int j1 = i * 4;
			byte kt[] = new byte[4];
			kt[3] = (byte)(j & 0xff);

			j >>= 8;
			kt[2] = (byte)(j & 0xff);

			j >>= 8;
			kt[1] = (byte)(j & 0xff);

			j >>= 8;
			kt[0] = (byte)(j & 0xff);

			System.arraycopy(kt, 0, kk, j1, 4);
		}
		
		SecretKeySpec _key = new SecretKeySpec(kk, LicenseManager.unscramble(""));
		boolean equals;
		try
		{
			key = Mac.getInstance(LicenseManager.unscramble(""));
			key.init(_key);
		}
		catch (InvalidKeyException e1)
		{
			e1.printStackTrace();
		}
		catch (NoSuchAlgorithmException e2)
		{
			e2.printStackTrace();
		}
		// If getInstance failed, key is still null here and this throws NullPointerException; if
		// only init failed, doFinal throws IllegalStateException. verifyLicense catches neither.
		byte sNew[] = key.doFinal(encodedLicense);
		// A length difference or any differing byte gives -204.
		equals = MessageDigest.isEqual(sNew, sig);
		if (!equals)
			throw new LicenseException(-204);
		try
		{
			return new String(encodedLicense, util.DerParser.decode(""));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new LicenseException(-205);
		}
	}	

	/**
	 * Returns 0, or the first failure in this order: -310 when no MAC entry matches, -308 when
	 * expired, -309 when the package is not allowed; an unparseable expire date throws -351.
	 */
	private int validate() throws LicenseException
	{
		// The host value is fixed, so a MAC entry passes only if it equals ANDROID, ignoring case.
		String domain = "ANDROID";
		boolean isHostFound = false;
		// A missing or empty MAC list skips the host check.
		if(nodeLock.macAddresses!=null && nodeLock.macAddresses.length > 0)
		{
			for(String mac : nodeLock.macAddresses)
            {
                Log.e (util.DerParser.decode(""), StringBuilderHelper.insert(0, domain).append(LicenseManager.unscramble("")).append(mac).append(util.DerParser.decode("")).toString());
                // Both log lines are written for each entry before the match test; a null entry,
                // left by a blank array element, throws NullPointerException here.
                Log.e (LicenseManager.unscramble(""), "true" + util.DerParser.decode("") + mac.equalsIgnoreCase(domain));

                if(mac.equalsIgnoreCase(domain) || mac.equals(domain))
                {
                    isHostFound = true;
                    break;
                }
            }
			
			if(!isHostFound)
				return -310;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(unscramble(""));
		GregorianCalendar calendar = new GregorianCalendar();
		Date expireDate;
		Date currDate;
		try
		{
			expireDate = dateFormat.parse(licenseInfo.expireDate);
			currDate = calendar.getTime();

			// compare against the start of the current day
			calendar.setTime(currDate);
			// If the expiry parses to the start of its day D, any time on day D truncates to that
			// same instant, which is not after it, so the license passes through all of day D and
			// gives -308 from day D + 1.
			calendar.set(Calendar.HOUR_OF_DAY, 00);
			calendar.set(Calendar.MINUTE, 00);
			calendar.set(Calendar.SECOND, 00);
			calendar.set(Calendar.MILLISECOND, 00);

			currDate = calendar.getTime();

			boolean isExpired = currDate.after(expireDate);
			if(isExpired)
				return -308;
		}
		catch (ParseException ex)
		{
			throw new LicenseException(-351);
		}
		String appName = this.context.getPackageName();
		// without app ids every package is accepted
		isHostFound = true;
		if(nodeLock.appIds!=null && nodeLock.appIds.length> 0)
		{
			isHostFound = false;
			// The first entry that meets any of the four tests ends the loop and alone sets the
			// result. So an entry carrying a marker that does not fit the package fails the check
			// even if a later entry would match, and entries meeting no test are skipped.
			for(String ap : nodeLock.appIds)
			{

				if(ap.startsWith(util.DerParser.decode("")) && ap.endsWith(LicenseManager.unscramble("")))
				{
					// Each marked branch removes the DerParser.decode text from the entry and
					// tests the package name against the rest: contains here, startsWith in the
					// next branch, endsWith in the one after.
					isHostFound = appName.contains( ap.replace(util.DerParser.decode(""), ""));
					break;
				}
				if(ap.endsWith(LicenseManager.unscramble("")))
				{
					isHostFound = appName.startsWith(ap.replace(util.DerParser.decode(""), ""));
					break;
				}
				if(ap.startsWith(LicenseManager.unscramble("")))
				{
					isHostFound = appName.endsWith(ap.replace(util.DerParser.decode(""), ""));
					break;
				}
				if(ap.equals(appName))
				{
					isHostFound= true;
					break;
				}
			}		
		}
		if(!isHostFound)
			return -309;
		return 0;
	}
	
	/**
	 * Flags follow one scheme across the getters: bit 0x10 marks the key required, and the
	 * remainder above 16 picks the code -100 - (flags - 16). Without the bit a missing object
	 * returns null.
	 */
	private JSONObject getJsonObject(JSONObject obj, String key, int flags)
        throws LicenseException
    {
    	try
    	{
    		return (JSONObject)obj.getJSONObject(key);
        }
    	catch (JSONException e)
        {
        	e.printStackTrace();
            if((flags & 0x10) == 16)
            {
                // diagnostic text, built but not used
            	util.DerParser.decode("");
            	new StringBuilder().insert(0, key).append(LicenseManager.unscramble(""));
                // flags 0x13 would give -100 - 3 = -103, but flags of exactly 0x10, as every
                // caller passes, fall to -101.
                int errcode = -100 - (flags - 16);
                final boolean throwex = flags - 16 > 0;
                if(throwex)
                	throw new LicenseException(errcode);
                else
                	throw new LicenseException(-101);
            }
             
            return null;
        }
    }

    /**
     * The diagnostic getString call below runs before the isNull test, so an absent key throws
     * JSONException there and reaches the catch: required keys throw -101 and optional ones return
     * null.
     */
    private String getString(JSONObject node, String keyName, int flags)
        throws LicenseException
    {
        try
        {
            // diagnostic text, built but not used
        	util.DerParser.decode("");
        	new StringBuilder().insert(0, LicenseManager.unscramble("")).append(node.toString());
        	util.DerParser.decode("");
        	new StringBuilder().insert(0, keyName).append(LicenseManager.unscramble("")).append(node.getString(keyName))
        	        .append(util.DerParser.decode(""));
            
            if(node.isNull(keyName))
            {
                // SITE_NAME passes 18, so a null value throws -100 - 2 = -102; flag 32 lacks bit
                // 0x10 and returns null instead.
                if((flags & 0x10) == 16)
			throw new LicenseException( (-100 - (flags - 16)), new StringBuilder().insert(0, keyName).append(LicenseManager.unscramble("")).toString() );
                else
                    return null;
            }
            String string = node.getString(keyName);
            // An empty required value throws the same computed code; an empty optional value is
            // returned as "".
            if(string.length() == 0 && (flags & 0x10) == 16)
		        throw new LicenseException( (-100 - (flags - 16)), new StringBuilder().insert(0, keyName).append(util.DerParser.decode("")).toString() );
            return string;
        }
        catch (JSONException e)
        {
            if ((flags & 0x10) == 16)
            {
            	LicenseManager.unscramble("");
            	new StringBuilder().insert(0, keyName).append(util.DerParser.decode(""));
            	throw new LicenseException( -101, StringBuilderHelper.insert(0, keyName).append(LicenseManager.unscramble("")).toString() );
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * A missing key, a non-array value or an empty array returns null whatever the flags.
     * Whitespace-only entries stay null while the length is kept, so ["a"," ","b"] gives {"a",
     * null, "b"}. Only a JSONException while reading elements reaches the flagged path, throwing
     * -101 when bit 0x10 is set.
     */
    private String[]  getStringArray(JSONObject node, String keyName, int flags)
        throws LicenseException
    {
        JSONArray array = null;

        try
        {
            array = node.getJSONArray(keyName);
        }
        catch (JSONException e)
        {
        	e.printStackTrace();
            array = null;
        }

        try
        {
            if (array == null || array.length() == 0)
            {
                return null;
            }
            String array1[] = new String[ array.length() ];
            for (int i = 0; i < array.length(); i++)
            {
                String str = array.getString(i);
                if( str.trim().length() == 0)
                    continue;
                array1[i] = str;
            }

            return array1;
        }
        catch (JSONException ex)
        {
        	ex.printStackTrace();
            if((flags & 0x10) == 16)
            {
            	util.DerParser.decode("");
            	new StringBuilder().insert(0, keyName).append(LicenseManager.unscramble(""));
            	throw new LicenseException( -101, StringBuilderHelper.insert(0, keyName).append(util.DerParser.decode("")).toString() );
            }
        }
        return null;
    }

    /**
     * Fields are required and each flag gives its own code for a null or empty value: PRODUCT_NAME
     * -104, SITE_NAME -102, SITE_CODE -103, LICENSE_TYPE -105, LICENSE_CODE -106, EXPIRE_DATE
     * -107, ISSUER -108, ISSUED_DATE -109. An absent key gives -101, and fields set before a throw
     * stay set.
     */
    private void parseLicenseInfo(JSONObject licRoot)
    	throws LicenseException
    {
        JSONObject jsObj = getJsonObject(licRoot, "LICENSE_INFO", 0x10);

        licenseInfo.productName = getString(jsObj, "PRODUCT_NAME", 20);
        getString(jsObj, "PRODUCT_VERSION", 32);
        licenseInfo.siteName = getString(jsObj, "SITE_NAME", 18);
        licenseInfo.siteCode = getString(jsObj, "SITE_CODE", 19);
        licenseInfo.licenseCode = getString(jsObj, "LICENSE_CODE", 22);
        licenseInfo.issuer = getString(jsObj, "ISSUER", 24);
        licenseInfo.issuedDate = getString(jsObj, "ISSUED_DATE", 25);
        licenseInfo.licenseType = getString(jsObj, "LICENSE_TYPE", 21);
        licenseInfo.expireDate = getString(jsObj, "EXPIRE_DATE", 23);
        
    }

    /**
     * LICENSE_SCHEMA and its NODE_LOCKED and FLOATING objects are required, giving -101 if
     * missing; every other read uses flag 32 and is optional. Only macAddresses, appIds and
     * options are stored, and these are what validate later tests.
     */
    private void parseNodeLock(JSONObject licRoot)
        throws LicenseException
    {

        JSONObject jsObj = getJsonObject(licRoot, "LICENSE_SCHEMA", 0x10);
        JSONObject jsObj1 = getJsonObject(jsObj, "NODE_LOCKED", 0x10);
        JSONObject jsObj2 = getJsonObject(jsObj, "FLOATING", 0x10);

        getStringArray(jsObj1, "MAC", 32);
        getStringArray(jsObj1, "", 32);
        getStringArray(jsObj1, "DOMAIN", 32);
        nodeLock.macAddresses = getStringArray(jsObj1, "", 32);
        getStringArray(jsObj1, "HOST_ID", 32);

        getString(jsObj1, "CPU_CORE_COUNT", 32);
        getString(jsObj1, "WAS_INSTANCE_COUNT", 32);

        getString(jsObj2, "USER_COUNT", 32);
        getString(jsObj2, "DEVICE_COUNT", 32);
        getStringArray(jsObj2, "BROWSER", 32);
        nodeLock.appIds = getStringArray(jsObj2, "APP_ID", 32);
        nodeLock.options = getString(jsObj2, "OPTIONS", 32);
    }

    /**
     * FEATURE is optional: if it is missing or empty, features is left as it was. Each element
     * needs FEATURE_NAME, where flag 16 gives -100 for a null or empty value and -101 for an
     * absent key, and a FLOATING object, giving -101 if absent. A JSONException from reading an
     * element, such as a non-object entry, becomes -351.
     */
    private void parseFeatures(JSONObject licRoot)
        throws LicenseException
    {
        JSONArray array = null;
        try
        {
            array = licRoot.getJSONArray("FEATURE");
        }
        catch (JSONException e)
        {
        	e.printStackTrace();
            array = null;
        }

        if( (array == null)  || (array.length() == 0) )
            return;

        try {
            // The array is allocated before the loop, so a throw partway through leaves the later
            // slots null.
            features = new com.google.android.material.datepicker.c_2[ array.length() ];
            for (int i = 0; i < array.length(); i++)
            {
                features[i] = new com.google.android.material.datepicker.c_2(this);
                features[i].g = getString(array.getJSONObject(i), "FEATURE_NAME", 16);
                features[i].e = getString(array.getJSONObject(i), "EXPIRE_DATE", 32);

                JSONObject fnode = getJsonObject(array.getJSONObject(i), "FLOATING", 0x10);
                features[i].c = getString(fnode, "USER_COUNT", 32);
                features[i].a = getString(fnode, "DEVICE_COUNT", 32);
                features[i].h = getStringArray(fnode, "BROWSER", 32);
                features[i].b = getStringArray(fnode, "APP_ID", 32);

                features[i].d = getString(fnode, "OPTIONS", 32);
            }
        } catch (JSONException e) {
        	throw new LicenseException( -351  );
        }
    }        
}
