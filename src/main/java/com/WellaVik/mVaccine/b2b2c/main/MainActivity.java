/*
 * Start screen with two buttons. Each button opens a scan screen for a result, and
 * onActivityResult shows the returned result code as a toast.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;
import com.yagins.hiraportal.R;

/**
 * Start screen of the anti-malware part: full scan (scan screen) or quick scan (background scan).
 */
public class MainActivity extends Activity {
    /**
     * Both scan screens share this request code, so the result does not tell which one ran.
     */
    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vaccine_main);
        findViewById(R.id.vaccine_scan_full_button).setOnClickListener(new FullScanClickListener(this));
        findViewById(R.id.vaccine_scan_mini_button).setOnClickListener(new MiniScanClickListener(this));
    }

    /**
     * Its result comes back through onActivityResult under REQUEST_SCAN.
     */
    public void scan_full() {
        startActivityForResult(new Intent(this, ScanActivity.class), REQUEST_SCAN);
    }

    public void scan_mini() {
        startActivityForResult(new Intent(this, BackgroundScanActivity.class), REQUEST_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            // The raw number is shown; for example, -1 for RESULT_OK or 0 for RESULT_CANCELED.
            Toast.makeText(this, String.valueOf(resultCode), Toast.LENGTH_SHORT).show();
        }
    }
}
