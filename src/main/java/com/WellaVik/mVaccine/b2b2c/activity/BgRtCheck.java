/*
 * Runs the root check on a worker thread under CommonUtil's shared lock, parses the returned code
 * and, back on the UI thread, either finishes or shows a dialog whose three buttons go to the
 * confirm, cancel and retry listeners.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.yagins.hiraportal.R;

/**
 * Root check without the scan screen: runs the engine's check and, on a rooted device, asks whether to go on
 * (1210), leave (1200) or go on and be told again (1220). A clean device ends with 1000.
 */
public class BgRtCheck extends Activity {
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that finishing without a dialog reports 1000.
		setResult(1000);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String[] found = new String[2];
				String code;
				// The shared lock keeps this check from running at the same time as any other
				// holder of it.
				CommonUtil.checkRootLock.lock();
				try {
					code = new SmartMedicScannerImpl(getApplicationContext()).checkRoot(false, found);
				} finally {
					CommonUtil.checkRootLock.unlock();
				}
				int level;
				try {
					// A code that is not a number is logged and treated as level 0, so the screen
					// just finishes.
					level = Integer.parseInt(code);
				} catch (NumberFormatException e) {
					VLog.log(Constants.LOG_TAG, "root check gave no code: " + code);
					level = 0;
				}
				final int rootLevel = level;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showResult(rootLevel, found[0]);
					}
				});
			}
		}).start();
	}

	private void showResult(int level, String app) {
		// The worker may finish after the user has left; no dialog is shown on a finishing
		// activity.
		if (isFinishing()) {
			return;
		}
		if (level < 1) {
			finish();
			return;
		}
		// found[0] from the check is looked up as an app name; when no name results, only the
		// question is shown.
		String appName = app == null ? null : CommonUtil.findRootingAppName(this, app);
		String message = getString(R.string.vaccine_root_ask) + (appName == null ? "" : "\n" + appName);
		dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.vaccine_root_title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.vaccine_continue, new BgRtCheckConfirmListener(this))
				.setNegativeButton(R.string.vaccine_exit, new BgRtCheckCancelListener(this))
				.setNeutralButton(R.string.vaccine_retry, new BgRtCheckRetryListener(this))
				.create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	public void SetResultAndBroadcasting(int resultCode) {
		BackgroundScan.setResultAndBroadcasting(this, resultCode);
	}
}
