package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * Rooting app found: the host is told to close the app (1200).
 */
final class RetryDialogListener implements DialogInterface.OnClickListener {
	public final ActivityHolder holder;

	public RetryDialogListener(ActivityHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		holder.activity.setResult(1200);
		holder.activity.finish();
	}
}
