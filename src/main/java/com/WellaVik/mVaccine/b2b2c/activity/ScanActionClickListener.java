/*
 * View click handler that passes the holder's tertiary string to ApkUtils, choosing handleMatched
 * or handleUnmatched by a substring test.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.ApkUtils;
import com.WellaVik.mVaccine.b2b2c.util.TextUtil;
import com.WellaVik.mVaccine.b2b2c.util.TripleHolder;

final class ScanActionClickListener implements View.OnClickListener {
	
	public final BackgroundScanActivity activity;
	public final TripleHolder holder;

	public ScanActionClickListener(BackgroundScanActivity activity, TripleHolder holder) {
		this.activity = activity;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// getTertiary() must not return null here, since contains is called on it; the branch
		// depends only on whether it contains the string TextUtil.resolve returns.
		if (holder.getTertiary().contains(TextUtil.resolve(""))) {
			ApkUtils.handleMatched(activity.getApplicationContext(), holder.getTertiary());
		} else {
			ApkUtils.handleUnmatched(activity.getApplicationContext(), holder.getTertiary());
		}
	}

}
