/*
 * Dismisses the dialog, then records result 1250, sets resultSent on the background scan activity
 * and finishes it, in that order.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * A remote-control app is running (1250).
 */
final class RemoteControlDialogListener implements DialogInterface.OnClickListener {
	public final BackgroundScanActivity activity;

	public RemoteControlDialogListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.setResult(1250);
		activity.resultSent = true;
		activity.finish();
	}
}
