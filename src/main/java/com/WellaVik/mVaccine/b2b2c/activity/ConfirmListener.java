/*
 * Handles going on after the rooted-device dialog: it closes the dialog, sets result 1220 and
 * moves the held activity's scan state to 1 without finishing it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * Rooted device, the user goes on: the scan continues (1220).
 */
final class ConfirmListener implements DialogInterface.OnClickListener {
	public final ActivityHolder holder;

	public ConfirmListener(ActivityHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		holder.activity.setResult(1220);
		ScanActivity.setScanState(holder.activity, 1);
	}
}
