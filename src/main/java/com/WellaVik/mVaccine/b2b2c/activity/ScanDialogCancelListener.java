/*
 * Dismisses the stop dialog and clears the scan screen's in-progress flag through its static
 * setter; the scanner is not cancelled here.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * Stop dialog, no: the scan goes on.
 */
final class ScanDialogCancelListener implements DialogInterface.OnClickListener {
	public final ScanActivity activity;

	public ScanDialogCancelListener(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ScanActivity.setScanInProgress(activity, false);
	}
}
