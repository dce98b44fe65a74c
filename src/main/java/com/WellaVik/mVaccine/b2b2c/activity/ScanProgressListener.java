/*
 * Receives engine callbacks for the background scan. The start callback resets the progress bound,
 * position and detection count. Each item advances the position and counts and lists any
 * detection. The finish callback notifies the scanner and posts message 97 to the activity's
 * handler.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.solrelia.smartmedic.OnScanListener;

/**
 * Scan progress of the background scan: counts, keeps the detections in the list and asks for the result at the end.
 */
final class ScanProgressListener implements OnScanListener {
	public final BackgroundScanActivity activity;

	public ScanProgressListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScanStart(String path, int total) {
		BackgroundScanActivity.setProgressMax(activity, total);
		BackgroundScanActivity.setScanProgress(activity, 0);
		BackgroundScanActivity.setScanCount(activity, 0);
	}

	@Override
	public void onScanProgress(String path, float percent) {
	}

	@Override
	public void onScanItem(String file, String detected) {
		BackgroundScanActivity.setCurrentPackage(activity, file);
		BackgroundScanActivity.incrementScanProgress(activity);
		// An item with no file, or with an empty detection name, counts as scanned but not as a
		// threat.
		if (file == null || detected == null || detected.length() == 0) {
			return;
		}
		BackgroundScanActivity.incrementScanCount(activity);
		DBManager db = BackgroundScanActivity.getDBManager();
		// A file that checkVList already accepts is not inserted again; a null manager skips
		// storing but the count still rises.
		if (db != null && !db.checkVList(file)) {
			db.insertVList("", file, detected, "");
		}
	}

	@Override
	public void onStatus(boolean running) {
	}

	@Override
	public void onScanFinished(String path) {
		if (BackgroundScanActivity.getScanner(activity) != null) {
			BackgroundScanActivity.getScanner(activity).onScanFinished();
		}
		BackgroundScanActivity.getMessageHandler(activity).sendEmptyMessage(97);
	}
}
