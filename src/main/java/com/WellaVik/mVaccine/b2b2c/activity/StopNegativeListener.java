/*
 * Only dismisses the stop dialog; the background scan, its stop flag and the activity's result are
 * left as they were.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * Stop dialog, no: the scan goes on.
 */
final class StopNegativeListener implements DialogInterface.OnClickListener {
	public final BackgroundScanActivity activity;

	public StopNegativeListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
