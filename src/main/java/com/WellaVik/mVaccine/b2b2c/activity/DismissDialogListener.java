/*
 * Dialog button handler that closes the dialog and nothing else, so the screen behind it keeps
 * running and no result is set.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	public final DialogHolder dialogHolder;

	public DismissDialogListener(DialogHolder dialogHolder) {
		this.dialogHolder = dialogHolder;
	}

	// 종료 하지 않고 dialog 만 dismiss 한다.
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();		
	}

}
