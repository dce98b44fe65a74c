/*
 * Thread body that starts the activity's scanner off the calling thread, doing nothing when no
 * scanner is present.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

final class ScanWorkerThread extends Thread {
	public final BackgroundScanActivity activity;

	public ScanWorkerThread(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (BackgroundScanActivity.getScanner(activity) != null) {
			BackgroundScanActivity.getScanner(activity).startScan();
		}
	}

}
