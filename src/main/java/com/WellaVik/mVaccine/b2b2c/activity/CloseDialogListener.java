package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * Close dialog of the background scan: the scan is given up (1230).
 */
final class CloseDialogListener implements DialogInterface.OnClickListener {
	public final BackgroundScanActivity activity;

	public CloseDialogListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.setResult(1230);
		activity.resultSent = true;
		activity.finish();
	}
}
