/*
 * Dialog button handler that dismisses the dialog, then sets result 1240 on the activity held by
 * the ActivityHolder and finishes it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	
	public final ActivityHolder activityHolder;

	public ExitDialogListener(ActivityHolder activityHolder) {
		this.activityHolder = activityHolder;
	}   
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// The activity is read from the holder at click time, so whatever activity the holder then
		// references is the one that is closed.
		activityHolder.activity.setResult(1240);
		activityHolder.activity.finish();
	}

}
