/*
 * Dialog button handler that reports result code 1100 through the scan's broadcasting setter, then
 * closes the scan screen.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanDoneListener implements DialogInterface.OnClickListener {
	public final BackgroundScan scan;

	public BackgroundScanDoneListener(BackgroundScan scan) {
		this.scan = scan;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		scan.setResultAndBroadcasting(1100);
		scan.finish();

	}

}
