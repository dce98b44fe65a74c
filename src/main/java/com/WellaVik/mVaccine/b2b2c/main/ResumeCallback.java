/*
 * Receives detections from the remote-control check and shows a non-cancelable alert that names
 * the process, with an OK button handled by ExitDialogListener. Only one alert is kept at a time.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.app.Activity;
import android.app.AlertDialog;

import com.solrelia.smartmedic.ManagerController;
import com.yagins.hiraportal.R;

/**
 * Told when a remote-control display is found on a resumed screen: says so and closes the app.
 */
final class ResumeCallback implements ManagerController.CkRmActivityListener {
    public final App app;
    /**
     * The alert last shown; it is used to skip new alerts while it is still up, since the check
     * runs on every resume.
     */
    private AlertDialog shown;

    public ResumeCallback(App app) {
        this.app = app;
    }

    @Override
    public void onDetected(String procName, Activity act) {
        // No alert is shown for a closing screen, and none while one is still on screen.
        if (act.isFinishing() || (shown != null && shown.isShowing())) {
            return;
        }
        // Because setCancelable(false) keeps the back key from dismissing it, only the OK button
        // closes it.
        shown = new AlertDialog.Builder(act)
                .setMessage(act.getString(R.string.vaccine_rm_detected, procName))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new ExitDialogListener(this, act))
                .create();
        shown.show();
    }
}
