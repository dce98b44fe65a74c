/*
 * Dismisses the dialog, then records result 1240, sets resultSent on the background scan activity
 * and finishes it, in that order.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * The engine's pattern files are missing (1240).
 */
final class PrerequisiteDialogListener implements DialogInterface.OnClickListener {
	public final BackgroundScanActivity activity;

	public PrerequisiteDialogListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.setResult(1240);
		activity.resultSent = true;
		activity.finish();
	}
}
