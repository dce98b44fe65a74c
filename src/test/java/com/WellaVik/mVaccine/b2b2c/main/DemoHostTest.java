package com.WellaVik.mVaccine.b2b2c.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.yagins.hiraportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** M9: the demo host (App + MainActivity): full and mini scan buttons; the remote-control check on resume. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DemoHostTest {

    @Test
    public void m9ButtonsStartScansAndNoRemoteControlDialog() {
        assertEquals(2, SmartMedicJni.checkSUFile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the display service name is hidden, so the check finds no remote-control display: no exit dialog
        assertNull(ShadowAlertDialog.getLatestDialog());

        main.findViewById(R.id.vaccine_scan_full_button).performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), full.getComponent().getClassName());

        main.findViewById(R.id.vaccine_scan_mini_button).performClick();
        Intent mini = shadowOf(main).getNextStartedActivity();
        assertEquals(BackgroundScanActivity.class.getName(), mini.getComponent().getClassName());
    }
}
