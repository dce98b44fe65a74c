/*
 * Shows the outcome of a background scan as a non-cancellable dialog picked by the request code in
 * the launching intent, using the intent's message or a default string as text. The threat
 * dialog's neutral button opens the log screen and reports 1100. setResultAndBroadcasting sets the
 * result code and, when Global.useBroadcast is set, broadcasts it to the app's own package;
 * BgRtCheck reports through the same path.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.IntentLauncher;
import com.yagins.hiraportal.R;

/**
 * Result dialog of a background scan, shown over the host: threats found (1100), rooting (1210/1220 retry),
 * remote control (1250). The answer goes back as the result and, when the host asked for it, as a broadcast.
 */
public class BackgroundScan extends Activity {
	public static final String EXTRA_REQUEST_CODE = "requestCode";
	public static final String EXTRA_MESSAGE = "message";
	public static final String ACTION_RESULT = "com.WellaVik.mVaccine.SCAN_RESULT";
	public static final String EXTRA_RESULT_CODE = "resultCode";

	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		// A missing request code falls back to 1100, which takes the final branch.
		int requestCode = in.getIntExtra(EXTRA_REQUEST_CODE, 1100);
		String message = in.getStringExtra(EXTRA_MESSAGE);
		AlertDialog.Builder b = new AlertDialog.Builder(this).setCancelable(false);
		if (requestCode == 1250) {
			b.setMessage(message != null ? message : getString(R.string.vaccine_bg_result_rm))
					.setPositiveButton(android.R.string.ok, new BackgroundScanResultListener(this));
		} else if (requestCode >= 1200 && requestCode < 1250) {
			// Codes 1200 to 1249 get the rooting dialog with exit and retry; 1250 was taken above,
			// and every other code falls to the threat dialog.
			b.setTitle(R.string.vaccine_root_title)
					.setMessage(message != null ? message : getString(R.string.vaccine_bg_result_rooting))
					.setPositiveButton(R.string.vaccine_exit, new BackgroundScanExitListener(this))
					.setNegativeButton(R.string.vaccine_retry, new BackgroundScanRetryListener(this));
		} else {
			b.setMessage(message != null ? message : getString(R.string.vaccine_bg_result_virus))
					.setPositiveButton(android.R.string.ok, new BackgroundScanDoneListener(this))
					.setNeutralButton(R.string.vaccine_show, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface d, int which) {
							startActivity(new Intent(BackgroundScan.this, ResultLogActivity.class));
							setResultAndBroadcasting(1100);
							finish();
						}
					});
		}
		dialog = b.create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity's window when it is
		// destroyed.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	public void setResultAndBroadcasting(int resultCode) {
		setResultAndBroadcasting(this, resultCode);
	}

	// the screen's result, also broadcast when the host asked for it (BgRtCheck answers the same way)
	static void setResultAndBroadcasting(Activity activity, int resultCode) {
		activity.setResult(resultCode);
		if (Global.useBroadcast) {
			Intent intent = new Intent(ACTION_RESULT);
			// Setting the package limits delivery to receivers in this app.
			intent.setPackage(activity.getPackageName());
			intent.putExtra(EXTRA_RESULT_CODE, resultCode);
			activity.sendBroadcast(intent);
		}
	}

	// runs the background scan again
	public static void retry(BackgroundScan scan) {
		// The scan screen is started before this one finishes, so the retry takes the dialog's
		// place.
		IntentLauncher.launch(scan, new Intent(scan, BackgroundScanActivity.class));
		scan.finish();
	}
}
