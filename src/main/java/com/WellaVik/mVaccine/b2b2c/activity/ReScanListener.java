package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.solrelia.smartmedic.ManagerController;

/**
 * Remote-control dialog: checks again; if the remote control is still there the host is told (1250),
 * otherwise the scan starts.
 */
final class ReScanListener implements DialogInterface.OnClickListener {
	public final ActivityHolder holder;

	public ReScanListener(ActivityHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (ManagerController.CheckRmControl(holder.activity.getApplicationContext()).size() > 0) {
			holder.activity.setResult(1250);
			holder.activity.finish();
		} else {
			new ScanThread(holder.activity).start();
		}
	}
}
