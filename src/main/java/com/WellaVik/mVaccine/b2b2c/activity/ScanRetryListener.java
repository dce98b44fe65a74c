/*
 * Dialog button handler that dismisses the dialog, sets result 1220, marks resultSent and resets
 * the shared static scan state; the activity keeps running.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ScanRetryListener implements DialogInterface.OnClickListener {
	public final BackgroundScanActivity activity;

	public ScanRetryListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		activity.setResult(1220);
		activity.resultSent = true;

		BackgroundScanActivity.sScanState = 1;
	}

}
