/*
 * Dialog button handler that hands the held scan to the static BackgroundScan.retry; it does not
 * dismiss the dialog itself.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanRetryListener implements DialogInterface.OnClickListener {
	
	public final BackgroundScan scan;

	public BackgroundScanRetryListener(BackgroundScan scan) {
		this.scan = scan;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BackgroundScan.retry(scan);
	}

}
