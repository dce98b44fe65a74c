package com.WellaVik.mVaccine.b2b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScan;
import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.BgRtCheck;
import com.WellaVik.mVaccine.b2b2c.activity.ResultLogActivity;
import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanningFragment;
import com.WellaVik.mVaccine.b2b2c.service.MvcIsolService;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.NotificationHelper;
import com.WellaVik.mVaccine.ipc.MvcIsolServiceProxy;
import com.solrelia.smartmedic.core.SmartMedicJni;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * M1-M5, M8: the scan screens, result dialogs, the isolated Magisk check and the notifications, run from their starts.
 * Where a hidden string (layout/string/service names, file pattern) stops a job, the code's own outcome there is asserted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanJobsTest {

    private static void expectMissingResource(Runnable start) {
        try {
            start.run();
            fail("expected the hidden resource name to stop the job");
        } catch (Resources.NotFoundException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("0x0"));
        }
    }

    /** M1: the foreground scan screen inflates its layout by a hidden name (id 0) as its first step. */
    @Test
    public void m1ScanActivityStopsAtHiddenLayoutName() {
        expectMissingResource(() -> Robolectric.buildActivity(ScanActivity.class, new Intent()).setup());
        assertFalse(SmartMedicJni.loaded);
    }

    /** M2: the background scan sets up the engine; without the native library it ends with 1000. */
    @Test
    public void m2BackgroundScanEndsWith1000WhenEngineNotLoaded() {
        Activity a = Robolectric.buildActivity(BackgroundScanActivity.class, new Intent()).setup().get();
        assertFalse(SmartMedicJni.loaded);
        assertTrue(a.isFinishing());
        assertEquals(1000, shadowOf(a).getResultCode());
    }

    /** M3: the fragment UI shows the scanning page, whose task reads its first message by a hidden string name. */
    @Test
    public void m3UiScanStopsAtHiddenMessageName() {
        expectMissingResource(() -> Robolectric.buildActivity(UiScanActivity.class, new Intent()).setup());
    }

    /** M4: result log with nothing found (1000), the background result dialogs' codes (remote control, rooting exit), root check. */
    @Test
    public void m4ResultLogAndBackgroundDialogs() throws Exception {
        Activity log = Robolectric.buildActivity(ResultLogActivity.class, new Intent()).setup().get();
        assertEquals(1000, shadowOf(log).getResultCode());

        Activity rm = Robolectric.buildActivity(BackgroundScan.class,
                new Intent().putExtra(BackgroundScan.EXTRA_REQUEST_CODE, 1250)).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1250, shadowOf(rm).getResultCode());
        assertTrue(rm.isFinishing());

        Activity root = Robolectric.buildActivity(BackgroundScan.class,
                new Intent().putExtra(BackgroundScan.EXTRA_REQUEST_CODE, 1210)).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1210, shadowOf(root).getResultCode());
        assertTrue(root.isFinishing());

        // the background root check: the engine is not loaded, so its code is no number and the device counts as clean
        Activity check = Robolectric.buildActivity(BgRtCheck.class, new Intent()).setup().get();
        for (int i = 0; i < 600 && !check.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.isFinishing());
        assertEquals(1000, shadowOf(check).getResultCode());
    }

    /** M5: the isolated service's stub answered through the proxy's transaction; the per-pid file name is hidden: false. */
    @Test
    public void m5MagiskCheckThroughProxy() throws Exception {
        MvcIsolService service = Robolectric.buildService(MvcIsolService.class).create().get();
        IMvcIsolService proxy = new MvcIsolServiceProxy(service.onBind(new Intent()));
        assertFalse(proxy.isMagiskPresent());
    }

    /** The scan task's root step run after its fragment has left the screen fails, and frees the root-check lock. */
    @Test
    public void scanTaskRootStepFreesLockOnError() throws Exception {
        Class<?> c = Class.forName("com.WellaVik.mVaccine.b2b2c.fragment.ScanningTask");
        Constructor<?> make = c.getDeclaredConstructor(UiScanningFragment.class, TextView.class, ImageView.class, ImageView.class);
        make.setAccessible(true);
        Method rooting = c.getDeclaredMethod("rooting");
        rooting.setAccessible(true);
        try {
            rooting.invoke(make.newInstance(new UiScanningFragment(), null, null, null));
            fail("a detached fragment has no activity");
        } catch (InvocationTargetException expected) {
        }
        assertFalse(CommonUtil.checkRootLock.isLocked());
    }

    /** M8: the default notification reads its texts by hidden names; a given one needs the hidden service name. */
    @Test
    public void m8NotificationsStopAtHiddenNames() {
        Application app = RuntimeEnvironment.getApplication();
        expectMissingResource(() -> NotificationHelper.createDefaultNotification(app));
        try {
            NotificationHelper.showNotification(app, null, "t", "k", "x", android.R.drawable.ic_dialog_info, true, false);
            fail("getSystemService of a hidden name gives no manager");
        } catch (NullPointerException expected) {
        }
        assertNull(app.getSystemService(""));
    }
}
