/*
 * Hosts the scan. onCreateView builds a ScanningTask with the status views, onStart runs it once,
 * and onDestroy cancels it if it has not finished.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yagins.hiraportal.R;

/**
 * Scanning page of the fragment scan screen: shows the status and runs the scan task.
 */
public final class UiScanningFragment extends Fragment {
    public static final String TAG = "UiScanningFragment";
    public String tag = TAG;
    public AsyncTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vaccine_scanning, container, false);
        TextView status = (TextView) root.findViewById(R.id.vaccine_status_text);
        ImageView icon = (ImageView) root.findViewById(R.id.vaccine_status_icon);
        ImageView icon2 = (ImageView) root.findViewById(R.id.vaccine_secondary_icon);
        // A new task is made each time the view is created, and it replaces any earlier one held
        // in task.
        task = new ScanningTask(this, status, icon, icon2);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a PENDING task is started, because an AsyncTask can run just once; coming back to
        // the screen does not start it again. The thread pool executor lets it run alongside other
        // tasks instead of queuing behind them.
        if (task != null && task.getStatus() == AsyncTask.Status.PENDING) {
            ((ScanningTask) task).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) also interrupts the worker thread if it is running.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
        super.onDestroy();
    }
}
