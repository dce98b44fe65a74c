package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

/**
 * Click listener that triggers the full scan from MainActivity.
 */
final class FullScanClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public FullScanClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.scan_full();
    }
}
