/*
 * Each instance carries one task action code and an optional text. Its run turns them into a
 * change of the task's status text, progress dialog, dialogs or a toast. Codes are tested in a
 * fixed chain, so an unmatched code does nothing. Dialogs are kept in the task's confirmDialog or
 * alertDialog fields. Their buttons route back to the task through createClickListener with a
 * chosen action code.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.yagins.hiraportal.R;

/**
 * Runs on the UI thread for the scan task: status texts, the update progress dialog and the root-check dialogs.
 */
final class MessageRunnable implements Runnable {
    public final ScanningTask task;
    /**
     * Compared with == against the task's ACTION_ fields.
     */
    public final int type;
    /**
     * Used as the delay status, the root message or the error text depending on type; other types
     * ignore it, so it may be null.
     */
    public final String message;

    public MessageRunnable(ScanningTask task, int type, String message) {
        this.task = task;
        this.type = type;
        this.message = message;
    }

    @Override
    public void run() {
        Activity activity = task.fragment.getActivity();
        // A detached fragment or a closing screen drops the message, so no view or dialog is
        // touched on a screen that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (type == task.ACTION_PAUSE) {
            task.statusText.setText(R.string.vaccine_status_waiting);
        } else if (type == task.ACTION_REFRESH) {
            // The update progress dialog, if still showing, is closed when scanning resumes.
            if (task.progressDialog != null && task.progressDialog.isShowing()) {
                task.progressDialog.dismiss();
            }
            task.statusText.setText(R.string.vaccine_status_scanning);
        } else if (type == task.ACTION_UPDATE) {
            task.progressDialog = new ProgressDialog(activity);
            task.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            task.progressDialog.setMessage(activity.getString(R.string.vaccine_status_updating));
            // Not cancelable by the user, so the refresh action above is what closes it.
            task.progressDialog.setCancelable(false);
            task.progressDialog.setMax(100);
            task.progressDialog.show();
        } else if (type == task.ACTION_DELAY) {
            task.statusText.setText(message);
        } else if (type == task.ACTION_FINISH) {
            // rooted device: the user may go on or leave
            task.confirmDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.vaccine_root_title)
                    .setMessage(R.string.vaccine_root_ask)
                    .setCancelable(false)
                    .setPositiveButton(R.string.vaccine_continue, ScanningTask.createClickListener(task, task.ACTION_RESTART))
                    .setNegativeButton(R.string.vaccine_exit, ScanningTask.createClickListener(task, task.ACTION_FINISH))
                    .create();
            task.confirmDialog.show();
        } else if (type == task.ACTION_CLOSE) {
            // Only one way out here: the single button sends ACTION_CLOSE back to the task.
            task.confirmDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.vaccine_root_title)
                    .setMessage(R.string.vaccine_root_warning)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, ScanningTask.createClickListener(task, task.ACTION_CLOSE))
                    .create();
            task.confirmDialog.show();
        } else if (type == task.ACTION_FINISH_OK) {
            // Same root title, but the text comes from message and OK sends ACTION_FINISH_OK back.
            task.confirmDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.vaccine_root_title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, ScanningTask.createClickListener(task, task.ACTION_FINISH_OK))
                    .create();
            task.confirmDialog.show();
        } else if (type == task.ACTION_ERROR) {
            // A null or empty message falls back to the generic scan error text; OK then runs the
            // task's cancel action.
            task.alertDialog = new AlertDialog.Builder(activity)
                    .setMessage(message == null || message.isEmpty() ? activity.getString(R.string.vaccine_scan_error) : message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, ScanningTask.createClickListener(task, task.ACTION_CANCEL))
                    .create();
            task.alertDialog.show();
        } else if (type == task.ACTION_SHOW_DELAY) {
            // Both toasts only inform; neither waits for the user or changes the task.
            Toast.makeText(activity, R.string.vaccine_root_delay, Toast.LENGTH_SHORT).show();
        } else if (type == task.ACTION_FAIL) {
            Toast.makeText(activity, R.string.vaccine_root_none, Toast.LENGTH_SHORT).show();
        }
    }
}
