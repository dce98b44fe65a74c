/*
 * View click handler that makes the on-screen back control act like the system back key by calling
 * onBackPressed.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class ScanActivityBackListener implements View.OnClickListener {
	
	public final BackgroundScanActivity activity;

	public ScanActivityBackListener(BackgroundScanActivity activity) {
		this.activity = activity;
	}

	// back 버튼 눌렀을때
	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
