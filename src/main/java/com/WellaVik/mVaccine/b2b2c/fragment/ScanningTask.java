/*
 * Runs the whole scan sequence as an AsyncTask. onPreExecute runs on the UI thread and builds the
 * updater, the database handle and the message runnables. doInBackground then clears the V list,
 * checks update state, runs the rooting step, clears the update flags, performs the scan and
 * releases the scan lock, in that order. Background steps reach the UI by posting the prebuilt
 * runnables through runOnUiThread and through ScanProgressHandler. Dialog buttons built by
 * createClickListener change status, and performScan polls status before going on.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.ApkUtils;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.StringResolver;
import com.WellaVik.mVaccine.b2b2c.util.TextResolver;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.util.ArrayList;
import java.util.Map;

final class ScanningTask extends
        AsyncTask<Void, Integer, String> {

    /**
     * ScanDialogClickListener dismisses alertDialog for the cancel and rescan actions and
     * confirmDialog for the others, checking each for null first.
     */
    public AlertDialog alertDialog;
    public AlertDialog confirmDialog;
    /**
     * Built in performScan, so it stays null until then; the cancel handler checks for that.
     */
    public SmartMedicScannerImpl scanner;
    /**
     * Created in onPreExecute and used by checkUpdates and rooting on the background thread.
     */
    public SmartMedicUpdater updater;
    public Context appContext;
    public TextView statusText;
    public ProgressDialog progressDialog;
    public ImageView statusIcon;
    public ImageView secondaryIcon;
    public DBManager dbManager;
    public String pendingText;
    /**
     * These three flags are set by checkUpdates, read by rooting, and cleared by resetUpdateFlags
     * before the scan starts.
     */
    public boolean updateRequired = false;
    public boolean certMissing = false;
    public boolean vListMissing = false;
    /**
     * uiRunnable is built in performScan for result 4; the others are built once in onPreExecute.
     */
    public Runnable uiRunnable;
    public Runnable refreshRunnable;
    public Runnable pauseRunnable;
    public Runnable updateRunnable;
    public Runnable showResultRunnable;
    public Runnable closeRunnable;
    public Runnable finishRunnable;
    public Runnable errorRunnable;
    public Runnable delayRunnable;
    public Runnable failRunnable;
    public Runnable exitRunnable;
    private Runnable createMessageRunnable(int type, final String message){
        return new MessageRunnable(this, type, message);
    }
    /**
     * Lets other classes in the package build a MessageRunnable bound to this task through a task
     * reference.
     */
    public static Runnable createMessageRunnable(ScanningTask task, int type, String message) {
        return task.createMessageRunnable(type, message);
    }
    public int retryCount;
    public int mode;
    public int counter;
    /**
     * performScan waits while this is STATE_IDLE, returns on STATE_DONE and goes on to scan on
     * STATE_RUNNING; dialog buttons move it between these values.
     */
    public int status;
    public int progressCount;
    public boolean restartRequested = false;
    public final int STATE_IDLE = 0;
    public final int STATE_RUNNING = 1;
    public final int STATE_DONE = 2;
    /**
     * Each action code picks a branch in ScanDialogClickListener and is also the type given to
     * MessageRunnable; the values only need to be distinct from one another.
     */
    public final int ACTION_FINISH_OK = 939498;
    public final int ACTION_SKIP = 93;
    public final int ACTION_CLOSE = 95;
    public final int ACTION_FINISH = 961;
    public final int ACTION_RESTART = 962;
    public final int ACTION_PAUSE = 800;
    public final int ACTION_REFRESH = 801;
    public final int ACTION_UPDATE = 802;
    public final int ACTION_DELAY = 803;
    public final int ACTION_ERROR = 804;
    public final int ACTION_CANCEL = 8041;
    public final int ACTION_RESCAN = 8042;
    public final int ACTION_SHOW_DELAY = 9001;
    public final int ACTION_FAIL = 9002;
    public ArrayList items;
    public Map resultMap;
    public boolean isScanning = false;
    /**
     * Filled from the scanner's output during the root check and can be put in front of the result
     * 4 message.
     */
    public String rootingAppName = "";
    public boolean completed = false;
    /**
     * Given to the updater in rooting, so the updater's progress goes to ScanProgressHandler.
     */
    public Handler handler;
    public final UiScanningFragment fragment;
    /**
     * Only the views and the handler are set here; context, updater and database are not ready
     * until onPreExecute runs.
     */
    public ScanningTask(UiScanningFragment fragment, TextView statusTextView, ImageView iconView, ImageView iconView2) {
        super();
        this.fragment = fragment;
        this.handler = new ScanProgressHandler(this);
        this.statusText = statusTextView;
        this.statusIcon = iconView;
        this.secondaryIcon = iconView2;
    }

    /**
     * Releases the lock taken in checkUpdates and clears the flag set at the start of
     * doInBackground, so it belongs at the very end of the background sequence.
     */
    private void unlockScan() {
        UiScanActivity.scanLock.unlock();
        CommonUtil.isRunFromUiScanActivity = false;
    }

    /**
     * Runs under CommonUtil.checkRootLock. It refreshes the certificate and the list when
     * checkUpdates flagged them missing, posting update and refresh runnables around the work, and
     * then shows toasts when the current tag does not match. The finally block releases the lock
     * even when an exception escapes to doInBackground's catch.
     */
    private void rooting() {

        CommonUtil.checkRootLock.lock();
        try {
        VLog.log(fragment.TAG, StringResolver.resolve(""));
        if (((UiScanActivity) fragment.getActivity()).rootCheckEnabled) {
            if (updateRequired) {
                ((UiScanActivity) fragment.getActivity()).runOnUiThread(updateRunnable);
            }
        }
        // Set before any updater network call, so progress from those calls reaches the handler.
        updater.setProgressHandler(handler);
        if (((UiScanActivity) fragment.getActivity()).useCustomScan) {
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(updateRunnable);
            updater.isUpdateFileReady();
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(refreshRunnable);
        }
        // A missing network is only printed, so the refresh runnable is still posted and the scan
        // still runs.
        if (certMissing) {
            try {
                updater.refreshCertificate();
            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(refreshRunnable);
        }
        if (vListMissing) {
            try {
                updater.isUpdateComplete();
            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(refreshRunnable);
        }
        if (((UiScanActivity) fragment.getActivity()).rootCheckEnabled) {
            if (updateRequired) {
                ((UiScanActivity) fragment.getActivity()).runOnUiThread(refreshRunnable);
            }
        }
        // Both tag checks run only when no update was needed and the root check is on: with
        // checkCertEnabled a mismatch shows toast 13, with checkUpdateEnabled toast 9.
        try {
            if (!updateRequired) {
                if (((UiScanActivity) fragment.getActivity()).rootCheckEnabled) {
                    if (((UiScanActivity) fragment.getActivity()).checkCertEnabled) {
                        if (!Util.getCurrentTag().equals(TextResolver.resolve(""))) {
                            Global.ToastMessage(appContext, 13);
                        }
                    }
                }
            }
            if (!updateRequired) {

                if (((UiScanActivity) fragment.getActivity()).rootCheckEnabled) {
                    if (((UiScanActivity) fragment.getActivity()).checkUpdateEnabled) {
                        if (!Util.getCurrentTag().equals(StringResolver.resolve(""))) {
                            Global.ToastMessage(appContext, 9);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        } finally {
        CommonUtil.checkRootLock.unlock();
        }
        VLog.log(fragment.TAG,TextResolver.resolve(""));
    }



    /**
     * Builds a dialog that cannot be dismissed by back or outside touch, so the user must press a
     * button; performScan depends on that press to change status. A button is added only for a
     * non-null handler, so passing a null cancelHandler gives a one-button dialog.
     */
    private AlertDialog createDialog(Activity activity, String titleId, String message, DialogInterface.OnClickListener okHandler,
                               DialogInterface.OnClickListener cancelHandler) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = appContext.getString(UiScanActivity.getResourceId(
                appContext, StringResolver.resolve(""), titleId));
        builder.setTitle(title).setMessage(message).setCancelable(false);
        if (okHandler != null) {
            String okText = fragment.getString(UiScanActivity.getResourceId(
                    appContext, TextResolver.resolve(""), StringResolver.resolve("")));
            builder.setPositiveButton(okText, okHandler);
        }
        if (cancelHandler != null) {
            String cancelText = fragment.getString(UiScanActivity.getResourceId(
                    appContext, TextResolver.resolve(""), StringResolver.resolve("")));
            builder.setNegativeButton(cancelText, cancelHandler);
        }

        return builder.create();
    }

    /**
     * Static entry so other package classes can build dialogs through a task reference.
     */
    public static AlertDialog createDialog(ScanningTask task, Activity activity, String titleId, String message,
                               DialogInterface.OnClickListener okHandler, DialogInterface.OnClickListener cancelHandler) {
        return task.createDialog(activity, titleId, message, okHandler, cancelHandler);
    }

    /**
     * Binds the action code to this task, so ScanDialogClickListener can reach the task's dialogs,
     * status and fragment.
     */
    private DialogInterface.OnClickListener createClickListener(final int clickAction) {

        return new ScanDialogClickListener(this, clickAction);
    }

    public static DialogInterface.OnClickListener createClickListener(ScanningTask task, int clickAction) {
        return task.createClickListener(clickAction);
    }

    /**
     * Wraps the arguments for a later setFragment call on the hosting activity.
     */
    private Runnable createFragmentRunnable(final int fragmentIndex, final int itemIndex, final int[] params) {

        return new FragmentSwitchRunnable(this, fragmentIndex, itemIndex, params);
    }

    public static Runnable createFragmentRunnable(ScanningTask task, int fragmentIndex, int itemIndex, int[] params) {
        return task.createFragmentRunnable(fragmentIndex, itemIndex, params);
    }

    /**
     * Clears the flags rooting used, so they do not carry over into the scan.
     */
    private void resetUpdateFlags() {

        updateRequired = false;
        certMissing = false;
        vListMissing = false;
    }

    /**
     * Exposes the protected publishProgress; the array's runtime type must be Integer[], or the
     * cast throws ClassCastException.
     */
    public static void postProgress(ScanningTask task, Object[] values) {
        task.publishProgress((Integer[]) values);
    }

    /**
     * Takes UiScanActivity.scanLock and leaves it held; unlockScan releases it after performScan.
     * The update status is passed to the updater when the activity has one, otherwise the
     * activity's update listener is.
     */
    private void checkUpdates() {

        boolean flag = false;
        updateRequired = false;
        certMissing = false;
        vListMissing = false;
        UiScanActivity.scanLock.lock();
        if (((UiScanActivity) fragment.getActivity()).updateStatus != null) {
            updater.setUpdateStatus(((UiScanActivity) fragment.getActivity()).updateStatus);
        } else {
            updater.setUpdateListener(((UiScanActivity) fragment.getActivity()).updateListener);
        }
        // The updater is queried only when one of the two checks is enabled; otherwise all flags
        // stay false and rooting skips both refreshes.
        if (((UiScanActivity) fragment.getActivity()).checkCertEnabled || ((UiScanActivity) fragment.getActivity()).checkUpdateEnabled) {
            try {
                flag = updater.isUpdateEnabled();
                if (!updater.isUpdateRunning()) {
                    Global.ToastMessage(appContext, 14);
                }
                // A failure to set the update message is ignored, so a missing resource cannot
                // skip the checks below.
                try {
                    updater.setUpdateMessage(appContext.getString(UiScanActivity.getResourceId(
                            appContext, StringResolver.resolve(""), TextResolver.resolve(""))));
                }catch (Exception ie){

                }
                // Example: isUpdateEnabled true, checkCertEnabled true and isUpdateInfoLoaded
                // false give certMissing true, which then sets updateRequired and deletes the V
                // list.
                if (flag && ((UiScanActivity) fragment.getActivity()).checkCertEnabled && !updater.isUpdateInfoLoaded()) {
                    certMissing = true;
                }
                if (flag && ((UiScanActivity) fragment.getActivity()).checkUpdateEnabled && !updater.isUpdateAvailable()) {
                    vListMissing = true;
                }

                if (certMissing || vListMissing) {
                    updateRequired = true;
                    dbManager.deleteVList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With waitBeforeScan the pause message shows for one second before refresh replaces it.
        if (((UiScanActivity) fragment.getActivity()).waitBeforeScan) {
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(pauseRunnable);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(refreshRunnable);
        }
    }

    /**
     * Builds the scanner and, when rooting is on and some result display is enabled, runs the root
     * scan and acts on its numeric result. It then waits on status, starts the scanner unless told
     * to stop, and blocks until the scanner stops running.
     */
    private void performScan() {

        scanner = new SmartMedicScannerImpl(appContext);
        scanner.setListener(new ScanListener(this));

        scanner.setSilent(((UiScanActivity) fragment.getActivity()).silentScan);
        VLog.log(fragment.TAG, StringResolver.resolve(""));
        // Starting from STATE_IDLE makes the wait loop below block until a dialog button, or a
        // branch setting STATE_RUNNING, moves it on.
        status = STATE_IDLE;
        if (((UiScanActivity) fragment.getActivity()).rootingEnabled && (((UiScanActivity) fragment.getActivity()).showResult || ((UiScanActivity) fragment.getActivity()).showRootWarning || ((UiScanActivity) fragment.getActivity()).showRootFailure)) {

            if (((UiScanActivity) fragment.getActivity()).showRootToast) {
                Global.ToastMessage(appContext, 15);
            }

            // Output array for scanner.scan; slot 0 is read as the app name.
            String[] appNamePermission = new String[2];
            // These static JNI fields are set before scan() so the native check sees this
            // activity's options.
            SmartMedicJni.checkSUFile = ((UiScanActivity) fragment.getActivity()).checkSuFlags;
            SmartMedicJni.rooting_DelayExit = ((UiScanActivity) fragment.getActivity()).rootingDelayExit;

            if (((UiScanActivity) fragment.getActivity()).rootingDelayExit > 0) {
                ((UiScanActivity) fragment.getActivity()).runOnUiThread(delayRunnable);
            }

            // The result is parsed as an int several times below, so it must be a decimal string;
            // otherwise NumberFormatException escapes doInBackground.
            String result = scanner.scan(((UiScanActivity) fragment.getActivity()).scanPath, appNamePermission);

            // Fallback needs bit 2 of checkSuFlags: flags 3 give 3 & 2 = 2 and allow it, flags 1
            // give 0 and do not.
            if (Integer.parseInt(result) < 1 && ((UiScanActivity) fragment.getActivity()).allowFallback && (((UiScanActivity) fragment.getActivity()).checkSuFlags & 2) == 2 && ApkUtils.isValidApk(((UiScanActivity) fragment.getActivity()).apkFile)) {
                result = TextResolver.resolve("");
            }


            // A zero result with a delayed exit shows the fail message.
            if (Integer.parseInt(result) == 0 && ((UiScanActivity) fragment.getActivity()).rootingDelayExit > 0) {
                ((UiScanActivity) fragment.getActivity()).runOnUiThread(failRunnable);
            }
            if (!Global.checkRootProcess) {
                if (StringResolver.resolve("").equals(result)) {
                    result = TextResolver.resolve("");
                }
            }

            // Only for this one result value is the app name taken from the scanner's output; when
            // CommonUtil.findRootingAppName returns null, the result is replaced.
            if (StringResolver.resolve("").equals(result)) {
                rootingAppName = appNamePermission[0];
                if (Global.debug)
                    Log.d(fragment.TAG, TextResolver.resolve("") + appNamePermission[0]);
                if (rootingAppName != null && rootingAppName != "") {
                    rootingAppName = CommonUtil.findRootingAppName(appContext, rootingAppName);
                    if (rootingAppName == null) {
                        result = StringResolver.resolve("");
                    }
                } else {
                    rootingAppName = "";
                }
            }

            // A positive result picks one outcome: 3 posts the exit message and returns, 4 posts a
            // finish message, a set showResult flag posts the result message, and otherwise a
            // warning or failure dialog is posted. A result of zero or less lets the scan go on at
            // once.
            if (Integer.parseInt(result) > 0) {

                if (Integer.parseInt(result) == 3) {

                    ((UiScanActivity) fragment.getActivity()).runOnUiThread(exitRunnable);
                    return;
                }

                if (Integer.parseInt(result) == 4) {

                    String alertMessage;

                    if (((UiScanActivity) fragment.getActivity()).showAppName) {
                        // With showAppName the message is the app name, a resolved separator and
                        // the resource text; without it, just the text.
                        alertMessage = rootingAppName + TextResolver.resolve("") + appContext.getString(UiScanActivity.getResourceId(
                                appContext, StringResolver.resolve(""), TextResolver.resolve("")));
                    } else {
                        alertMessage = appContext.getString(UiScanActivity.getResourceId(
                                appContext, StringResolver.resolve(""), TextResolver.resolve("")));
                    }
                    uiRunnable = createMessageRunnable(ACTION_FINISH_OK, alertMessage);
                    ((UiScanActivity) fragment.getActivity()).runOnUiThread(uiRunnable);
                    return;
                }

                if (((UiScanActivity) fragment.getActivity()).showResult) {


                    ((UiScanActivity) fragment.getActivity()).runOnUiThread(showResultRunnable);
                    // Returns for 3, 4 and showResult skip both the wait loop and the scanner
                    // start; doInBackground still calls unlockScan afterward.
                    return;
                }

                // Here status stays STATE_IDLE, so the loop below waits for the dialog: finish
                // sets STATE_DONE, close and restart set STATE_RUNNING.
                if (((UiScanActivity) fragment.getActivity()).showRootWarning) {

                    ((UiScanActivity) fragment.getActivity()).runOnUiThread(finishRunnable);
                } else if (((UiScanActivity) fragment.getActivity()).showRootFailure) {

                    ((UiScanActivity) fragment.getActivity()).runOnUiThread(closeRunnable);
                }
            } else {
                status = STATE_RUNNING;
            }
        } else {
            status = STATE_RUNNING;
        }

        // Wait until a dialog answer moves the status on
        while (status == STATE_IDLE) {
            try {
                // Polls once a second and ignores every exception, so the loop ends only through a
                // change to status.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }

        VLog.log(fragment.TAG, StringResolver.resolve(""));
        // STATE_DONE means the finish button was pressed and the activity is already finishing, so
        // no scanner is started.
        if (status == STATE_DONE) return;

        if (((UiScanActivity) fragment.getActivity()).enableScanner) {
            VLog.log(fragment.TAG, TextResolver.resolve("")+ isCancelled());
            // Checked just before starting, so a task cancelled while waiting does not start the
            // scanner.
            if (isCancelled()) return;
            // Without useCustomScan the default scan runs; with it, scanTarget is set first and
            // startAll is used.
            if (!((UiScanActivity) fragment.getActivity()).useCustomScan) {
                scanner.start();
            }else{

                scanner.setScanTarget(((UiScanActivity) fragment.getActivity()).scanTarget);
                scanner.startAll();
            }
        }
        // Polling every 500 ms keeps doInBackground from returning, so unlockScan runs only after
        // the scanner stops; this also runs when enableScanner is off.
        while (scanner.isRunning()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    public String doInBackground(Void... args) {

        // Steps run in a fixed order: checkUpdates must set the flags and take the scan lock
        // before rooting reads the flags, and unlockScan must come last.
        dbManager.deleteVList();
        CommonUtil.isRunFromUiScanActivity = true;
        checkUpdates();
        try {
            // An exception from rooting is caught so the scan still happens; rooting's own finally
            // has already released its lock.
            rooting();
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetUpdateFlags();
        performScan();
        unlockScan();
        // The result string is not used; null is always returned.
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    public void onPreExecute() {

        // Runs on the UI thread before doInBackground and builds everything the background steps
        // read; the updater and dbManager must exist before checkUpdates uses them.
        super.onPreExecute();

        appContext = fragment.getActivity().getApplicationContext();
        updater = new SmartMedicUpdaterImpl(appContext);
        // Opens the database with version 2 and a null third argument.
        dbManager = DBManager.open(appContext, StringResolver.resolve(""), null, 2);
        statusText.setText(TextResolver.resolve(""));
        // 0 is STATE_IDLE.
        status = 0;
        // Prebuilt with empty messages, so background code only has to post them.
        pauseRunnable = createMessageRunnable(ACTION_PAUSE, "");
        refreshRunnable = createMessageRunnable(ACTION_REFRESH, "");
        updateRunnable = createMessageRunnable(ACTION_UPDATE, "");
        closeRunnable = createMessageRunnable(ACTION_CLOSE, "");
        finishRunnable = createMessageRunnable(ACTION_FINISH, "");
        errorRunnable = createMessageRunnable(ACTION_ERROR, "");
        delayRunnable = createMessageRunnable(ACTION_SHOW_DELAY, "");
        failRunnable = createMessageRunnable(ACTION_FAIL, "");

        // The exit and result runnables both use ACTION_FINISH_OK, each with a message read from a
        // string resource.
        exitRunnable = createMessageRunnable(ACTION_FINISH_OK, appContext.getString(UiScanActivity.getResourceId(appContext,
                StringResolver.resolve(""), TextResolver.resolve(""))));

        showResultRunnable = createMessageRunnable(ACTION_FINISH_OK, appContext.getString(UiScanActivity.getResourceId(appContext,
                        StringResolver.resolve(""), TextResolver.resolve(""))
        ));


        ((UiScanActivity) fragment.getActivity()).confirmButton.setOnClickListener(new ConfirmClickListener(this));

    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    public void onProgressUpdate(Integer... progress) {

        // Only the first value is shown, followed by a resolved suffix; an empty array would throw
        // ArrayIndexOutOfBoundsException.
        super.onProgressUpdate(progress);
        statusText.setText(progress[0] + TextResolver.resolve(""));
    }
}
