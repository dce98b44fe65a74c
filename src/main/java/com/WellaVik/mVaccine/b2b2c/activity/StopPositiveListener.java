/*
 * Dismisses the stop dialog, cancels the scanner if present, raises the stop flag, then sets
 * result 1230, sets resultSent and finishes the background scan activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * Stop dialog, yes: the scan is cancelled (1230).
 */
final class StopPositiveListener implements DialogInterface.OnClickListener {
	public final BackgroundScanActivity activity;

	public StopPositiveListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// With no scanner yet, only the flag is raised before finishing.
		if (BackgroundScanActivity.getScanner(activity) != null) {
			BackgroundScanActivity.getScanner(activity).cancelScan();
		}
		BackgroundScanActivity.setStopScanFlag(activity, true);
		activity.setResult(1230);
		activity.resultSent = true;
		activity.finish();
	}
}
