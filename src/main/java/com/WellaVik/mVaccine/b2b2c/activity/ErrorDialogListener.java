package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * Rooting found by the scan: the host is told to close the app (1200).
 */
final class ErrorDialogListener implements DialogInterface.OnClickListener {
	public final BackgroundScanActivity activity;

	public ErrorDialogListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.setResult(1200);
		activity.resultSent = true;
		activity.finish();
	}
}
