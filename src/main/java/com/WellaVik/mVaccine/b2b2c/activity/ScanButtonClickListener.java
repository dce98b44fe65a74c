package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

/**
 * Scan screen button while scanning: asks whether to stop.
 */
final class ScanButtonClickListener implements View.OnClickListener {
	public final ScanActivity activity;

	public ScanButtonClickListener(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ScanActivity.invokeShowScanDialog(activity);
	}
}
