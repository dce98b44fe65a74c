/*
 * Dismisses the dialog before giving the holder's activity result 1210 and finishing it, so the
 * host receives that code when the screen closes.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * Rooted device, the user stops: the host decides (1210).
 */
final class DismissListener implements DialogInterface.OnClickListener {
	public final ActivityHolder holder;

	public DismissListener(ActivityHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		holder.activity.setResult(1210);
		holder.activity.finish();
	}
}
