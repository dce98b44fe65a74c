/*
 * Receives the bind callbacks for the isolated service and forwards them to whichever activity
 * built it. On connect it wraps the binder as the service interface and marks the service bound;
 * on disconnect it clears the service and marks it unbound.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;

/**
 * Connection to the isolated check service, for the scan screen or the background scan.
 */
final class IsolServiceConnection implements ServiceConnection {
	private final ScanActivity scanActivity;
	private final BackgroundScanActivity backgroundActivity;

	public IsolServiceConnection(ScanActivity activity) {
		scanActivity = activity;
		backgroundActivity = null;
	}

	public IsolServiceConnection(BackgroundScanActivity activity) {
		scanActivity = null;
		backgroundActivity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		set(IMvcIsolService.Stub.asInterface(binder), true);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		set(null, false);
	}

	/**
	 * Exactly one activity field is non-null, fixed by the constructor used; a null scanActivity
	 * sends both updates to the background activity.
	 */
	private void set(IMvcIsolService service, boolean bound) {
		if (scanActivity != null) {
			ScanActivity.setIsolService(scanActivity, service);
			ScanActivity.setServiceBound(scanActivity, bound);
		} else {
			BackgroundScanActivity.setMvcService(backgroundActivity, service);
			BackgroundScanActivity.setServiceBound(backgroundActivity, bound);
		}
	}
}
