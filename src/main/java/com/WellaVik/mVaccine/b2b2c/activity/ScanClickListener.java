package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

/**
 * Button of the long-scan notice: closes the notice, the scan goes on.
 */
final class ScanClickListener implements View.OnClickListener {
	public final ActivityHolder holder;

	public ScanClickListener(ActivityHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		if (holder.activity.dialog != null) {
			holder.activity.dialog.dismiss();
		}
	}
}
