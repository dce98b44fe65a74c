package com.WellaVik.mVaccine.b2b2c.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Gets the updater's download progress (a Bundle holding the percentage) and shows it in the progress dialog.
 */
final class ScanProgressHandler extends Handler {
    public final ScanningTask task;

    public ScanProgressHandler(ScanningTask task) {
        super(Looper.getMainLooper());
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!(msg.obj instanceof Bundle) || task.progressDialog == null) {
            return;
        }
        Bundle b = (Bundle) msg.obj;
        for (String key : b.keySet()) {
            Object value = b.get(key);
            if (value instanceof Integer) {
                task.progressDialog.setProgress((Integer) value);
                return;
            }
        }
    }
}
