package com.WellaVik.mVaccine.b2b2c.activity;

/**
 * Runs the update check, the root check and the scan of the scan screen or of the background scan
 * off the main thread.
 */
final class ScanThread extends Thread {
	private final ScanActivity scanActivity;
	private final BackgroundScanActivity backgroundActivity;

	public ScanThread(ScanActivity activity) {
		scanActivity = activity;
		backgroundActivity = null;
	}

	public ScanThread(BackgroundScanActivity activity) {
		scanActivity = null;
		backgroundActivity = activity;
	}

	@Override
	public void run() {
		if (scanActivity != null) {
			ScanActivity.invokeRunUpdateCheck(scanActivity);
			ScanActivity.invokePerformScan(scanActivity);
			return;
		}
		BackgroundScanActivity.runDispatchStatusMessages(backgroundActivity, 0);
		boolean go = BackgroundScanActivity.runPrepareScan(backgroundActivity, false);
		// a rooting dialog may still let the scan go on (its listener sets the scan state to 1)
		while (!go && !backgroundActivity.isFinishing()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
			go = BackgroundScanActivity.sScanState == 1;
		}
		if (go) {
			BackgroundScanActivity.runStartScanner(backgroundActivity);
		}
	}
}
