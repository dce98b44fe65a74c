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

		scan.finish();

		scan.setResultAndBroadcasting(1210);

		BackgroundScanActivity.sScanState = 1;
	}

}
