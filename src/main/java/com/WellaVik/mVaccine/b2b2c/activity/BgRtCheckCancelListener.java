/*
 * Dialog button handler that dismisses the dialog, sets result 1200 on the check screen and
 * finishes it, with no broadcast.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgRtCheckCancelListener implements DialogInterface.OnClickListener {
	public final BgRtCheck check;

	public BgRtCheckCancelListener(BgRtCheck check) {
		this.check = check;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// 결과값 전달
		check.setResult(1200);
		check.finish();
	}

}
