/*
 * Dismisses the result dialog first, then asks the background scan activity to open the result
 * log; no result code is set here.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * Result dialog: show the infected apps.
 */
final class ResultNegativeListener implements DialogInterface.OnClickListener {
	public final BackgroundScanActivity activity;

	public ResultNegativeListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		BackgroundScanActivity.runStartResultLogActivity(activity);
	}
}
