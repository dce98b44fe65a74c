package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * The device is rooted: the host is told to close the app (1200).
 */
final class RootingDialogListener implements DialogInterface.OnClickListener {
	public final BackgroundScanActivity activity;

	public RootingDialogListener(BackgroundScanActivity activity) {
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
