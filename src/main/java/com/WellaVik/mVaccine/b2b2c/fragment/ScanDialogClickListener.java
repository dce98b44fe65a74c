/*
 * Handles a button press on a scan dialog according to the action code it was built with. Each
 * branch dismisses the matching dialog and sets an activity result code. It then either finishes
 * the activity or changes scanTask.status, which performScan polls to leave its wait loop.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.TripleHolder;
import com.solrelia.smartmedic.VLog;

final class ScanDialogClickListener
        implements
        DialogInterface.OnClickListener {

    public final int action;
    public final ScanningTask scanTask;

    public ScanDialogClickListener(ScanningTask task, int i) {

        this.scanTask = task;
        this.action = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Close and restart both set STATE_RUNNING so the scan goes on; they differ only in the
        // result code, 1220 versus 1210.
        if (action == scanTask.ACTION_CLOSE) {
            if (scanTask.confirmDialog != null) scanTask.confirmDialog.dismiss();
            scanTask.fragment.getActivity().setResult(1220);
            scanTask.status = scanTask.STATE_RUNNING;
        } else if (action == scanTask.ACTION_FINISH) {
            if (scanTask.confirmDialog != null) scanTask.confirmDialog.dismiss();
            scanTask.fragment.getActivity().setResult(1210);
            scanTask.fragment.getActivity().finish();
            scanTask.status = scanTask.STATE_DONE;
        } else if (action == scanTask.ACTION_RESTART) {
            if (scanTask.confirmDialog != null) scanTask.confirmDialog.dismiss();
            scanTask.fragment.getActivity().setResult(1210);
            scanTask.status = scanTask.STATE_RUNNING;
        } else if (action == scanTask.ACTION_CANCEL) {
            if (scanTask.alertDialog != null) scanTask.alertDialog.dismiss();
            if (scanTask.scanner != null) {
                VLog.log(scanTask.fragment.TAG, TripleHolder.decode(""));
                scanTask.scanner.cancel();
            }
            scanTask.fragment.task.cancel(true);
            scanTask.fragment.getActivity().setResult(1230);
            scanTask.fragment.getActivity().finish();
        } else if (action == scanTask.ACTION_RESCAN) {
            if (scanTask.alertDialog != null) scanTask.alertDialog.dismiss();
            RestartThread t = new RestartThread(scanTask);
            t.start();
            scanTask.restartRequested = false;
            scanTask.isScanning = false;
        } else if (action == scanTask.ACTION_FINISH_OK) {
            // This branch does not touch status; it ends the activity with result 1200.
            if (scanTask.confirmDialog != null) scanTask.confirmDialog.dismiss();
            scanTask.fragment.getActivity().setResult(1200);
            scanTask.fragment.getActivity().finish();
        }
    }

}
