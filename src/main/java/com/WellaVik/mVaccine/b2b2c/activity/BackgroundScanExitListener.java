/*
 * Dialog button handler that dismisses the dialog, reports code 1210 with a broadcast, finishes
 * the scan, then resets the shared scan state.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanExitListener implements DialogInterface.OnClickListener {
	
	public final BackgroundScan scan;

	public BackgroundScanExitListener(BackgroundScan scan) {
		this.scan = scan;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		scan.setResultAndBroadcasting(1210);

		scan.finish();

		// This is a static field on BackgroundScanActivity, so the reset is seen by every instance
		// and is written after finish() is requested.
		BackgroundScanActivity.sScanState = 1;
	}

}
