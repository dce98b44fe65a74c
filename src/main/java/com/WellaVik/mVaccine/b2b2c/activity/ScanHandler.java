package com.WellaVik.mVaccine.b2b2c.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of the background scan screen; the screen handles each message.
 */
final class ScanHandler extends Handler {
	public final BackgroundScanActivity activity;

	public ScanHandler(BackgroundScanActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		BackgroundScanActivity.runHandleMessage(activity, msg);
	}
}
