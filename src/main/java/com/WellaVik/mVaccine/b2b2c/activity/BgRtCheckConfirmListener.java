/*
 * Dialog button handler that dismisses the dialog, sets result 1210 on the check screen and
 * finishes it, with no broadcast.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgRtCheckConfirmListener implements DialogInterface.OnClickListener {
	public final BgRtCheck check;

	public BgRtCheckConfirmListener(BgRtCheck check) {
		this.check = check;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		check.setResult(1210);
		check.finish();
	}

}
