/*
 * Dialog button handler that dismisses the dialog, reports result code 1250 through the
 * broadcasting setter, and finishes the scan.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanResultListener implements DialogInterface.OnClickListener {
	
	public final BackgroundScan scan;

	public BackgroundScanResultListener(BackgroundScan scan) {
		this.scan = scan;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		scan.setResultAndBroadcasting(1250);
		scan.finish();
	}

}
