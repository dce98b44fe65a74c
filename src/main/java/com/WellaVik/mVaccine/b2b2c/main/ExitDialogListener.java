package com.WellaVik.mVaccine.b2b2c.main;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Handles a dialog button click by finishing the activity and the activities below it in its task.
 */
final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final ResumeCallback callback;
    public final Activity activity;

    public ExitDialogListener(ResumeCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishAffinity();
    }
}
