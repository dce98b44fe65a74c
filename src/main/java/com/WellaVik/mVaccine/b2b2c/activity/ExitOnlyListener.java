package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * Rooted device found by a file scan: the host is told to close the app (1200).
 */
final class ExitOnlyListener implements DialogInterface.OnClickListener {
	public final ActivityHolder holder;

	public ExitOnlyListener(ActivityHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		holder.activity.setResult(1200);
		holder.activity.finish();
	}
}
