package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

/**
 * Scan screen button: once the scan is over it shows the result, before that it asks whether to stop.
 */
final class ScanStartClickListener implements View.OnClickListener {
	public final ScanActivity activity;

	public ScanStartClickListener(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (ScanActivity.isScanFinished(activity)) {
			activity.uiHandler.sendEmptyMessage(97);
		} else {
			ScanActivity.invokeShowScanDialog(activity);
		}
	}
}
