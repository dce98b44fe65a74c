/*
 * Receives scanner callbacks and writes the scan's state into the ScanningTask it was built with.
 * Start resets the counters. Each item advances a progress percentage and may record a detection
 * through the task's database manager. Finish switches to a result page on the UI thread. The path
 * seen at start is kept so that finish can tell whether the top-level scan ended. Callbacks must
 * arrive as start, then items, then finished, because onScanItem divides by the total that
 * onScanStart stores.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.ApkUtils;
import com.WellaVik.mVaccine.b2b2c.util.StringResolver;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.VLog;
import com.shared.text.codec.StringCodec;

import java.util.ArrayList;
import java.util.HashMap;

final class ScanListener implements OnScanListener {
    /** Path of the scan that is currently running; "" for the top-level scan. */
    public String path;

    public final ScanningTask task;

    public ScanListener(ScanningTask task) {
        this.task = task;
    }

    @Override
    public void onScanStart(java.lang.String path, int total) {
        // scan started
        VLog.log(task.fragment.tag, new StringBuilder().insert(0, StringResolver.resolve((Object) "")).append(path).append(StringCodec.decode("")).append(total).append(StringResolver.resolve((Object) "")).toString());

        // Per-scan counters are reset for every scan, nested or not, so a nested scan restarts
        // progress at zero. The items and resultMap collections survive unless the path is the
        // top-level one.
        ScanningTask t = task;
        t.isScanning = true;
        ScanningTask t2 = task;
        this.path = path;
        t2.progressCount = total;
        ScanningTask t3 = task;
        t3.mode = 0;
        ScanningTask t4 = task;
        t4.retryCount = 0;
        ScanningTask t5 = task;
        t5.counter = 0;
        ScanningTask t6 = task;
        t6.pendingText = null;

        if (path.equals("")) {
            // reset the result collections for a fresh top-level scan
            task.items = new ArrayList<>();
            task.resultMap = new HashMap<>();
        }
    }

    @Override
    public void onScanProgress(java.lang.String arg1, float arg2) {
        // not used
    }

    @Override
    public void onScanItem(java.lang.String fileName, java.lang.String detectedName) {
        // called for each scanned item
        ScanningTask t = task;

        // pendingText holds the last file name seen, and onScanStart clears it to null.
        t.pendingText = fileName;
        Integer[] args = new Integer[1];
        ScanningTask t2 = task;
        int m = t2.mode;
        int m2 = m + 1;
        t2.mode = m2;
        // Percentage is items seen times 100 over the total, using integer division. For example,
        // the 7th item of 20 gives 700 / 20 = 35.
        args[0] = Integer.valueOf((m2 * 100) / task.progressCount);
        ScanningTask.postProgress(t, args);

        ScanningTask t3 = task;
        int rem = t3.mode % 10;
        if (rem == 0) {
            // refresh UI every 10th item
            ((UiScanActivity) task.fragment.getActivity()).runOnUiThread(
                ScanningTask.createMessageRunnable(task, 803, fileName));
        }

        // Progress is posted before this check, so skipped packages still count toward the
        // percentage.
        if (ApkUtils.isKnownPackage(task.appContext.getPackageManager(), fileName)) {
            // skip packages flagged by ApkUtils
            return;
        }
        if (fileName == null && detectedName == null) {
            return;
        }
        VLog.log(task.fragment.tag, new StringBuilder().insert(0, StringCodec.decode("")).append(fileName).append(StringResolver.resolve((Object) "")).append(detectedName).append(StringCodec.decode("")).toString());

        // A non-empty detected name counts as a detection. retryCount counts all detections, and
        // counter counts those containing the resolved marker, which is stripped before the name
        // is stored.
        if (detectedName.length() > 0) {
            ScanningTask t4 = task;
            t4.retryCount += 1;
            if (detectedName.contains(StringResolver.resolve((Object) ""))) {
                ScanningTask t5 = task;
                t5.counter += 1;
                detectedName = detectedName.replace(StringCodec.decode(""), "");
            }
            // checkVList keeps a file already in the list from being inserted a second time.
            if (!task.dbManager.checkVList(fileName)) {
                task.dbManager.insertVList("", fileName, detectedName, StringResolver.resolve((Object) ""));
            }
        }
    }

    @Override
    public void onStatus(boolean arg1) {
        // not used
    }

    @Override
    public void onScanFinished(java.lang.String path) {
        ScanningTask t = task;
        // isScanning is cleared before the cancel check, so a cancelled task is still marked idle.
        t.isScanning = false;
        if (task.isCancelled()) {
            return;
        }
        try {
            // Waits one second before choosing a result page. An interrupt only ends the wait
            // early.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }
        // Only the top-level scan picks a result page. The path compared is the one stored at
        // onScanStart.
        if (this.path.equals("")) {
            // top-level scan finished — determine if anything was detected
            if (task.dbManager.getVList().size() > 0) {
                // threats found — move to threat listing page
                ((UiScanActivity) task.fragment.getActivity()).runOnUiThread(
                    ScanningTask.createFragmentRunnable(task, 9002, 0, null));
            } else {
                // no threats found
                int[] args = new int[3];
                ScanningTask t2 = task;
                // The result page receives the number of items seen as its first argument; the
                // other two are zero.
                args[0] = t2.mode;
                args[1] = 0;
                args[2] = 0;
                ((UiScanActivity) task.fragment.getActivity()).runOnUiThread(
                    ScanningTask.createFragmentRunnable(task, 9003, 0, args));
            }
        }
        // Runs for every finished scan that was not cancelled, whether nested or top-level.
        task.scanner.onScanFinished();
    }
}
