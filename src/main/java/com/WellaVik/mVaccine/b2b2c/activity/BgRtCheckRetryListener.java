/*
 * Dialog button handler that dismisses the dialog, then reports 1220 both as the activity result
 * and through SetResultAndBroadcasting before finishing the check.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgRtCheckRetryListener implements DialogInterface.OnClickListener {
	public final BgRtCheck check;

	public BgRtCheckRetryListener(BgRtCheck check) {
		this.check = check;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		check.setResult(1220);
		check.SetResultAndBroadcasting(1220);
		check.finish();
	}

}
