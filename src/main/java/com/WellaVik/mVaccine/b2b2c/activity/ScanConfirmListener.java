/*
 * Dialog button handler that dismisses the dialog, sets result 1210, marks resultSent and resets
 * the shared scan state, but does not finish the activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ScanConfirmListener implements DialogInterface.OnClickListener {
	
	public final BackgroundScanActivity activity;

	public ScanConfirmListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		activity.setResult(1210);
		activity.resultSent = true;

		BackgroundScanActivity.sScanState = 1;
	}

}
