package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * Closes the notice dialog of the scan screen.
 */
final class NoticeDialogListener implements DialogInterface.OnClickListener {
	public final ActivityHolder holder;

	public NoticeDialogListener(ActivityHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
