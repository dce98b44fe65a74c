/*
 * Checks a license blob against this machine and the clock. licensevalidity reads three flag
 * bytes, a Base64 validity period, a 28-byte stored hash and trailing component bytes. It rebuilds
 * a buffer from those fields, the host id from getHostid, a fixed magic text and an encoded
 * version number, hashes the buffer with calculateLicense and compares the result with the stored
 * hash. getHostid picks a shell command by OS name and parses its output through getSerialNumber
 * or the command-based getHostid overload. licenseTimeCheck compares the current time with the
 * start and end in the period, and getLicenseDate formats those times using one shared static
 * Calendar.
 */
package eldelor.jce.util;

import com.eldelor.KCaseLogging;
import com.eldelor.wizsign.sdk.SdkHelpers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;

import eldelor.jce.provider.HostidException;

public class LicenseVerify 
{
    /**
     * Only this format's Calendar is used, fetched once by getLicenseDate; the pattern itself
     * formats nothing in this class.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
    private static final int millisPerHour = 60 * 60 * 1000;
    /**
     * A fixed offset 9 hours (9 × 3,600,000 ms) ahead of UTC, with no daylight-saving rules,
     * applied to the shared Calendar.
     */
    private static SimpleTimeZone timeZone = new SimpleTimeZone(9 * millisPerHour, "KST");
    /**
     * Set on the first getLicenseDate call and reused by every later call, so all callers share
     * its state.
     */
    private static Calendar cal = null;

    /**
     * Runs cmd, reads all of its standard output one byte at a time, widening each byte to a char,
     * and hands the text to linuxParseHDDSerial; any exception is printed to System.err and yields
     * null.
     */
    private static String getHDDSerialNum(String cmd) 
    {
        try
        {
            Runtime rt = Runtime.getRuntime();            
            Process proc = rt.exec(cmd);
            InputStream is = new BufferedInputStream(proc.getInputStream());
            StringBuffer sb;
            String in = null;
            int b;

            sb = new StringBuffer();

            while ((b=is.read()) != -1) 
            {
                sb.append((char)b);
            }

            in = sb.toString();
            is.close();

            return linuxParseHDDSerial(in);
        }
        catch (Exception e)
        {
            SdkHelpers.printException(e, new StringBuilder("(EldeLor) Linux's HDD Serial Number read error    "), System.err);
            return null;
        }	
    }

    /**
     * Returns a lowercased machine id whose command depends on the os.name prefix; every failure
     * ends as a HostidException, with the error code set to 300000 unless getErrorcode is already
     * nonzero.
     */
    public static String getHostid() throws HostidException 
    {
        try 
        {
            String hostid = null;

            String osName = System.getProperty("os.name");
            // Prefixes are compared ignoring case, so for example "Windows 10" and "windows xp"
            // both take the volume-serial path.
            if (osName.regionMatches(true, 0, "Windows", 0, 7)) 
            {
                hostid = getSerialNumber("vol");
            } 
            else if (osName.regionMatches(true, 0, "SunOS", 0, 5)
                    || osName.regionMatches(true, 0, "AIX", 0, 3)
                    || osName.regionMatches(true, 0, "Linux", 0, 5)) 
            {
                hostid = getHostid("hostid");
            }
            else if (osName.regionMatches(true, 0, "HP", 0, 2)) 
            {
                hostid = getHostid("uname -i");
            }

            // An os.name matching none of the prefixes, or a command that printed nothing usable,
            // leaves hostid null; the exception thrown here is caught by the catch below, logged
            // and wrapped in a new HostidException.
            if (hostid == null) 
            {
                JCEUtil.setErrorcode("300000");
                throw new HostidException("(EldeLor) hostid not found in system");
            }
            // Lowercasing makes the id independent of the case the command printed, which matters
            // because licensevalidity hashes these exact bytes.
            return hostid.toLowerCase();
        } 
        catch(Exception e) 
        {
            KCaseLogging.print(e);
            if (JCEUtil.getErrorcode()==0) 
            {
                JCEUtil.setErrorcode("300000");
            }
            throw new HostidException
            (SdkHelpers.appendException(e,new StringBuilder("(EldeLor) Can't find hostid    ")));
        }
    }

    /**
     * Runs cmd and keeps only the last line of its output, trimmed; a command that prints nothing
     * returns null, and any exception is printed and also returns null.
     */
    private static String getHostid(String cmd) 
    {
        try
        {
            Runtime rt = Runtime.getRuntime();
            Process proc = rt.exec(cmd);

            BufferedReader bufReader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = null;
            String serial = null;

            while ((line = bufReader.readLine()) != null) {
                serial = line.trim();
            }
            bufReader.close();
            proc.destroy();
            return serial;

        } 
        catch (Exception e) 
        {
            SdkHelpers.printException(e, new StringBuilder("(EldeLor) Sun, AIX, HP hostid read error    "), System.err);
            return null;
        }
    }

    /**
     * Returns the local host's address text lowercased, which only affects IPv6 hex digits;
     * failures set the error code as in getHostid and raise HostidException.
     */
    public static String getHostip() throws HostidException 
    {
        try 
        {        	
        	return InetAddress.getLocalHost().getHostAddress().toLowerCase();	
        } 
        catch(Exception e) 
        {
            KCaseLogging.print(e);
            if (JCEUtil.getErrorcode()==0) 
            {
                JCEUtil.setErrorcode("300000");
            }
            throw new HostidException
            (SdkHelpers.appendException(e,new StringBuilder("(EldeLor) Can't find hostIP    ")));
        }
    }

    /**
     * Formats epoch milliseconds in the fixed +9 hour zone as year, month, day, hour, minute and
     * second separated by spaces, without zero padding; for example 0 gives "1970 1 1 9 0 0".
     */
    public static String getLicenseDate(long times) 
    {
        if(cal == null) 
        {
            cal = sdf.getCalendar();				
            cal.setTimeZone(timeZone);
        }						
        cal.setTimeInMillis(times);

        // Calendar months count from 0, hence the +1.
        return new StringBuilder(String.valueOf(cal.get(Calendar.YEAR))).append(" ")
        .append(cal.get(Calendar.MONTH)+1).append(" ")
        .append(cal.get(Calendar.DATE)).append(" ")
        .append(cal.get(Calendar.HOUR_OF_DAY)).append(" ")
        .append(cal.get(Calendar.MINUTE)).append(" ")
        .append(cal.get(Calendar.SECOND)).toString();
    }

    /**
     * Runs cmd (here "vol") on the drive of user.home and extracts the volume serial from its
     * output; a failing command or unexpected output returns null after printing the exception.
     */
    private static String getSerialNumber(String cmd) 
    {
        try
        {
            Runtime rt = Runtime.getRuntime();
            String str = null;
            String osName = System.getProperty("os.name");
            // The drive letter is the first character of user.home, e.g. "C:\Users\x" gives the
            // command "cmd /c vol C:".
            String drive = System.getProperty("user.home").substring(0, 1); 

            // Only an os.name exactly equal to "Windows 98" uses command.com; every other Windows
            // name goes through cmd.
            if(osName.equals("Windows 98")) 
            {
                str = new StringBuilder("command.com /c ").append(cmd).append(" ").append(drive).append(":").toString();
            } 
            else 
            {
                str = new StringBuilder("cmd /c ").append(cmd).append(" ").append(drive).append(":").toString();
            }
            Process proc = rt.exec(str);

            BufferedReader bufReader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = null;
            String serial = null;
            int idx; 

            while ((line = bufReader.readLine()) != null) 
            {
                line = line.trim();

                // A dash after the first character marks a serial line; when several lines match,
                // the last one wins.
                idx = line.indexOf("-");
                if(idx > 0) 
                {
                    // Takes four characters before the dash, the dash and four after, e.g. "Volume
                    // Serial Number is 1A2B-3C4D" yields "1A2B-3C4D"; a dash within the first four
                    // characters makes the start negative and the exception path returns null.
                    serial = line.substring(line.indexOf("-") - 4, line.indexOf("-") + 5);
                }
            }
            bufReader.close();
            proc.destroy();
            return serial;
        } 
        catch (Exception e) 
        {
            SdkHelpers.printException(e, new StringBuilder("(EldeLor) window volume read error    "), System.err);
            return null;
        }
    }
    
    /**
     * Hashes the input with SHA-1 three times, each round hashing the previous 20-byte digest, and
     * returns the Base64 encoding of the final digest; a failure returns null.
     */
    public byte[] calculateLicense(byte[] license) 
    {
        int i;

        try 
        {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            for (i = 0; i < 3; i++) 
            {
                md.update(license);
                license = md.digest();
            }

            // Base64 of 20 bytes is 28 characters, the size of the hash field licensevalidity
            // compares against.
            return Base64.encode(license);
        }
        catch (Exception e) 
        {
            return null;
        }
    }

    /**
     * Splits the text into lines and, for any line containing "SerialNo" after its first
     * character, takes the trimmed text following the label and one separator character; the last
     * matching line wins and no match returns null.
     */
    private static String linuxParseHDDSerial(String in) 
    {
        try 
        {
            StringTokenizer st = new StringTokenizer(in, "\n");
            String token = null;
            int idx = 0;
            String serial = null;

            while(st.hasMoreTokens()) 
            {
                token = st.nextToken().trim();
                if(token == null)
                    break;
                token = token.trim();
                idx = token.indexOf("SerialNo");
                if(idx > 0) 
                {
                    // skip the label and the separator that follows it
                    idx += "SerialNo".length() + 1;
                    // For "Model=X, SerialNo=AB12" the index lands just past '=' and the result is
                    // "AB12".
                    serial = token.substring(idx).trim();
                }
            }
            return serial;
        } 
        catch (Exception e) 
        {
            SdkHelpers.printException(e, new StringBuilder("(EldeLor) Linux's linuxParseHDDSerial error    "), System.err);
            return null;
        }
    }

    /**
     * Reads a license file into a buffer sized by available() using a single read call; any
     * exception, including a missing file, returns null.
     */
    public byte[] licenseRead(String licensePath) 
    {
        int len;

        try 
        {
            FileInputStream fis = new FileInputStream(licensePath);			
            len = fis.available();
            byte readdata[] = new byte[len];
            fis.read(readdata);	
            fis.close();

            return readdata;
        } 
        catch(Exception e) 
        {
            return null;
        }
    }

    /**
     * nowDate is the 24-byte Base64 validity field; once decoded, its first 8 bytes are the start
     * and the next 8 the end, each as big-endian epoch milliseconds. Returns true when now lies
     * between them, bounds included; otherwise it sets error code 20008 and throws with both times
     * formatted by getLicenseDate.
     */
    public boolean licenseTimeCheck(byte nowDate[]) throws HostidException 
    {				
        long now = System.currentTimeMillis();
        int temp = 0;

        // 24 Base64 characters decode to at most 18 bytes, enough for the two 8-byte times; bytes
        // past the first 16 are ignored.
        byte[] key = Base64.decode(nowDate);			
        byte startTime[] = new byte[8];
        byte endTime[] = new byte[8];

        System.arraycopy(key, 0, startTime, 0, startTime.length);
        long startDate = Utility.getlong(startTime, temp);

        temp += startTime.length;		
        System.arraycopy(key, temp, endTime, 0, endTime.length);
        long endDate = Utility.getlong(endTime, 0);
        
        if (now < startDate) 
        {
            JCEUtil.setErrorcode("20008");
            throw new HostidException("(EldeLor) License's time check Error : This license time is previously current time, " 
                    + " Present time : " + getLicenseDate(now)
                    + " license start time : " + getLicenseDate(startDate) );			
        } 
        else if (now > endDate) 
        {
     	    JCEUtil.setErrorcode("20008");
            throw new HostidException("(EldeLor) License's time check Error : This license hour is current time after, " 
                    + " Present time : " + getLicenseDate(now)
                    + " license expired time : " + getLicenseDate(endDate) );			
        }
        return true;		
    }


    /**
     * Layout: byte 0 is the time flag, byte 1 the host check flag, and byte 2 is copied into the
     * hashed buffer without being interpreted. Bytes 3–26 hold the Base64 period, 27–54 the stored
     * hash, and the rest the components. Returns true only when the hashes match and the time
     * check passed; a mismatch throws HostidException.
     */
    public boolean licensevalidity(byte[] license) throws HostidException 
    {			
        int index = 0;
        byte mHash[] = new byte[28];
        byte licenseDate[] = new byte[24];
        boolean timecheck = false;
        byte[] hostid = null;
        byte[] checkLicense;

        System.arraycopy(license, 3, licenseDate, 0, 24);
        byte TIME_FLAG = license[0];
        byte CHECK_FLAG = license[1]; 

        /** Time_Flag에의한 시간체크 */
        if (TIME_FLAG == (byte)'0') 
        {
            // Time flag '0' enforces the period and '1' skips it; any other value leaves timecheck
            // false, so the method returns false even when the hash matches.
            timecheck = licenseTimeCheck(licenseDate);
        }
        else if (TIME_FLAG == (byte)'1') 
            timecheck = true; /** 시간체크 하지않음  */

        // Check flag '0' binds the license to this machine's lowercased host id, encoded with the
        // platform default charset.
        if (CHECK_FLAG == (byte)'0') 			/** Hostid check 	 */
        {
            hostid = getHostid().getBytes(); /** HostID 구함 */
            if(hostid == null)
                throw new HostidException("(EldeLor) Can't find hostid in System");
        }
        else if(CHECK_FLAG == (byte)'1') 		
        {
            hostid = null; /** HostID는 체크하지 않음 */
        }

        // The 28-byte magic text and 3.5 written as an 8-byte big-endian IEEE double are mixed
        // into the hashed buffer, so a license verifies only with this exact pair.
        byte[] magic = "EldeLorCase for JAVA Toolkit".getBytes();
        byte[] version = new byte[8];
        Utility.setdouble(version, 0, 3.5);

        // license layout: flags (3) | validity period (24) | hash (28) | components
        int componentLength = license.length - 55;
        // A license shorter than 55 bytes gives a negative length, and the allocation throws.
        byte[] component = new byte[componentLength];
        System.arraycopy(license, 55, component, 0, license.length - 55);

        //데이터크기만큼 할당		
        checkLicense = new byte[hostid.length + 27 + magic.length + 8 + componentLength];

        // The buffer holds the flags, period, host id, magic, version and components in that
        // order; e.g. an 8-byte host id and a 60-byte license give 3 + 24 + 8 + 28 + 8 + 5 = 76
        // bytes.
        System.arraycopy(license, 0, checkLicense, index, 3);	/** 3 : flag bytes */
        index += 3; 
        System.arraycopy(licenseDate, 0, checkLicense, index, 24);
        index += 24;
        System.arraycopy(hostid, 0, checkLicense, index , hostid.length);			
        index += hostid.length;
        System.arraycopy(magic, 0, checkLicense, index, magic.length);
        index += magic.length;			
        System.arraycopy(version, 0, checkLicense, index, 8);
        index += 8;
        System.arraycopy(component, 0, checkLicense, index, componentLength);

        // The triple SHA-1 of the rebuilt buffer, in Base64, must equal the stored hash at bytes
        // 27–54.
        byte[] ecompdate = calculateLicense(checkLicense);
        System.arraycopy(license, 27, mHash, 0 , mHash.length);

        boolean digest_ok = Utility.isEqual(mHash, ecompdate);
        if (!digest_ok)
            throw new HostidException("(EldeLor) Hash Value do not match");					

        return timecheck && digest_ok;
    }
}
