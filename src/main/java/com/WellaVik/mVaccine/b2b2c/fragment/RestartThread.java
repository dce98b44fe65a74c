/*
 * Cancels the task's scanner and polls every 200 ms until it stops running, off the UI thread. It
 * then posts a switch back to the scanning page on the UI thread.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Activity;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;

/**
 * Starts the scan again once the current scanner has stopped.
 */
final class RestartThread extends Thread {
    public final ScanningTask task;

    public RestartThread(ScanningTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.scanner != null) {
            task.scanner.cancel();
            while (task.scanner.isRunning()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt abandons the restart and leaves the current page as it is.
                    return;
                }
            }
        }
        final Activity activity = task.fragment.getActivity();
        // Only a UiScanActivity host gets the new page; a null or different activity ends the
        // thread without a change.
        if (activity instanceof UiScanActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((UiScanActivity) activity).setFragment(UiScanActivity.FRAGMENT_SCANNING, 0, null);
                }
            });
        }
    }
}
