package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

/**
 * Click listener that triggers the mini scan from MainActivity.
 */
final class MiniScanClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MiniScanClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.scan_mini();
    }
}
