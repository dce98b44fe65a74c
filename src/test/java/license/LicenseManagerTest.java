package license;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * P13: the anti-malware licence check refuses. Its charset, MAC and date strings are hidden (blank), so every
 * licence, expired, for another app or with a forged MAC, stops at the first of them with -205.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    static String licence(String expire, String appId, byte macFill) throws Exception {
        JSONObject body = new JSONObject().put("LICENSE", new JSONObject().put("SITE_NAME", "test").put("EXPIRE_DATE", expire)
                .put("APP_ID", appId).put("PRODUCT_NAME", "scan"));
        byte[] json = body.toString().getBytes(StandardCharsets.UTF_8);
        byte[] blob = new byte[21 + json.length];
        blob[0] = 1;
        java.util.Arrays.fill(blob, 1, 21, macFill);
        System.arraycopy(json, 0, blob, 21, json.length);
        return Base64.encodeToString(blob, Base64.NO_WRAP);
    }

    @Test
    public void refusesExpiredForeignAndForgedLicences() throws Exception {
        LicenseManager manager = LicenseManager.getInstance(RuntimeEnvironment.getApplication());
        String app = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(-205, manager.verifyLicense(licence("20200101", app, (byte) 0)));      // expired
        assertEquals(-205, manager.verifyLicense(licence("29991231", "com.other.*", (byte) 0))); // another app
        assertEquals(-205, manager.verifyLicense(licence("29991231", app, (byte) 0x5a)));   // forged MAC
        assertFalse(manager.isLicenseValid());
    }
}
