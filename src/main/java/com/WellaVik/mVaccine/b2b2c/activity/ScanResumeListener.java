/*
 * Dialog button handler that restarts scanning through BackgroundScanActivity.runStartScanner,
 * without dismissing the dialog or setting any result itself.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ScanResumeListener implements DialogInterface.OnClickListener {
	
	public final BackgroundScanActivity activity;

	public ScanResumeListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BackgroundScanActivity.runStartScanner(activity);
	}

}
