package eldelor.jce.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import eldelor.jce.provider.HostidException;

/**
 * The toolkit licence check refuses: no licence file, a licence outside its validity window, and a licence
 * whose hash does not match (no valid licence exists here and none is made).
 */
public class LicenseVerifyTest
{
    @Test
    public void refusesWithoutValidLicence() throws Exception
    {
        JCEUtil.initProvider();
        LicenseVerify verify = new LicenseVerify();
        assertNull(verify.licenseRead(new File(System.getProperty("java.io.tmpdir"), "no-such.license").getPath()));

        long now = System.currentTimeMillis();
        byte[] expired = window(now - 2 * 86400000L, now - 86400000L);
        try
        {
            verify.licenseTimeCheck(expired);
            fail("an expired licence must be refused");
        }
        catch (HostidException expected)
        {
            assertEquals(20008, JCEUtil.getErrorcode());
        }

        // in its time window, bound to this host, but with a hash nobody computed
        byte[] licence = new byte[55 + 4];
        licence[0] = '0';
        licence[1] = '0';
        licence[2] = '0';
        System.arraycopy(window(now - 86400000L, now + 86400000L), 0, licence, 3, 24);
        for (int i = 27; i < 55; i++) licence[i] = 'A';
        try
        {
            verify.licensevalidity(licence);
            fail("a licence without the right hash must be refused");
        }
        catch (HostidException expected)
        {
            // refused (hash mismatch, or no host id on this machine)
        }
    }

    /** Base64 of start|end as the licence stores them. */
    private static byte[] window(long start, long end)
    {
        byte[] b = new byte[16];
        Utility.setlong(b, 0, start);
        Utility.setlong(b, 8, end);
        return Base64.encode(b);
    }
}
