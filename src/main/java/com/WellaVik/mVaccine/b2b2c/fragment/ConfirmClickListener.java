/*
 * Reads the task's isScanning flag on each click. While scanning, it builds a stop dialog whose
 * positive button runs the task's cancel action and whose cancel button only closes the dialog.
 * Otherwise it finishes the host activity.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.yagins.hiraportal.R;

/**
 * The screen's confirm button: while scanning it asks whether to stop; afterwards it closes the screen.
 */
final class ConfirmClickListener implements View.OnClickListener {
    public final ScanningTask task;

    public ConfirmClickListener(ScanningTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        Activity activity = task.fragment.getActivity();
        // A fragment detached from its activity ignores the click.
        if (activity == null) {
            return;
        }
        if (task.isScanning) {
            task.alertDialog = new AlertDialog.Builder(activity)
                    .setMessage(R.string.vaccine_stop_ask)
                    .setPositiveButton(R.string.vaccine_stop, ScanningTask.createClickListener(task, task.ACTION_CANCEL))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            task.alertDialog.show();
        } else {
            activity.finish();
        }
    }
}
