/*
 * Receives engine callbacks for the scan screen. The start callback stores the total and zeroes
 * the scanned count. Each item bumps the count, records the target, counts and lists any
 * detection, then posts message 0 to refresh the UI. The finish callback marks the scan finished
 * before notifying the scanner and posting message 16.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import com.solrelia.smartmedic.OnScanListener;

/**
 * Scan progress of the scan screen: counts, keeps the detections in the list and shows the result at the end.
 */
final class ScannerListener implements OnScanListener {
	public final ScanActivity activity;

	public ScannerListener(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScanStart(String path, int total) {
		ScanActivity.setTotalCount(activity, total);
		ScanActivity.setScannedCount(activity, 0);
	}

	@Override
	public void onScanProgress(String path, float percent) {
	}

	@Override
	public void onScanItem(String file, String detected) {
		ScanActivity.incrementScannedCount(activity);
		ScanActivity.setScanTarget(activity, file);
		// A missing or empty detection name counts as scanned only; a file already known to
		// checkVList is not inserted twice.
		if (file != null && detected != null && detected.length() > 0) {
			activity.errorCount++;
			if (!ScanActivity.getDbManager().checkVList(file)) {
				ScanActivity.getDbManager().insertVList("", file, detected, "");
			}
		}
		activity.uiHandler.sendEmptyMessage(0);
	}

	@Override
	public void onStatus(boolean running) {
	}

	@Override
	public void onScanFinished(String path) {
		ScanActivity.setScanFinished(activity, true);
		if (ScanActivity.getScanner(activity) != null) {
			ScanActivity.getScanner(activity).onScanFinished();
		}
		activity.uiHandler.sendEmptyMessage(16);
	}
}
