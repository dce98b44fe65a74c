package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * Rooted device that must not run: the host is told to close the app (1200).
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {
	public final ActivityHolder holder;

	public CancelDialogListener(ActivityHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		holder.activity.setResult(1200);
		holder.activity.finish();
	}
}
