/*
 * Dismisses the stop dialog, cancels the scanner when one exists, clears the in-progress flag, and
 * then finishes the scan screen with result 1230.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * Stop dialog, yes: the scan is cancelled and the screen ends (1230).
 */
final class ScanDialogOkListener implements DialogInterface.OnClickListener {
	public final ScanActivity activity;

	public ScanDialogOkListener(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// A null scanner is skipped, so stopping before a scanner exists still ends the screen.
		if (ScanActivity.getScanner(activity) != null) {
			ScanActivity.getScanner(activity).cancelScan();
		}
		ScanActivity.setScanInProgress(activity, false);
		activity.setResult(1230);
		activity.finish();
	}
}
