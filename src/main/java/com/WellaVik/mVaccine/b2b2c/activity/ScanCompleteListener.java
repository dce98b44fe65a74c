/*
 * Dialog button handler for a finished background scan: it sets result 1100, logs in debug builds,
 * and finishes the activity. It then clears two notifications, but only when the activity's
 * current package equals a decoded string.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.LiteralStrings;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.NotificationHelper;
import com.WellaVik.mVaccine.b2b2c.util.TextDecoder;

import logging.Logger;

final class ScanCompleteListener implements DialogInterface.OnClickListener {
	public final BackgroundScanActivity activity;

	public ScanCompleteListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// result값 전달
		activity.setResult(1100);
		// Logging runs only when Global.debug is set and changes neither the result nor the
		// finish.
		if (Global.debug) {
			String logTag = BackgroundScanActivity.getTag();
			Logger.log(new StringBuilder().insert(0, TextDecoder.decode((Object) "")),
					CommonUtil.isRun, logTag);
		}
		// 실행중인 액티비티 종료
		activity.finish();

		// Both notification IDs are cancelled together; the check runs after finish() is
		// requested, while the activity object is still usable.
		if (LiteralStrings.decode("").equals(BackgroundScanActivity.getCurrentPackage(activity))) {
			NotificationHelper.cancelNotification(activity.getApplicationContext(), 12345);
			NotificationHelper.cancelNotification(activity.getApplicationContext(), 123456);
		}
	}

}
