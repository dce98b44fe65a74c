/*
 * Turns numbered messages from the scan screen into UI work on one ScanActivity: progress updates,
 * status text, alert dialogs, toasts, and finishing the activity with a result code. A message
 * whose obj is a Bundle is treated only as a progress update; every other message is dispatched on
 * its what value. Progress updates depend on an earlier message 10 or 12 having created the
 * progress dialog, and message 11 dismisses it. Scan completion (16 or 97) builds lists from the
 * activity's database manager and hands them to a save thread and a listener. It then either opens
 * the result log or finishes the activity. Dialog buttons are handled by listener classes that
 * each receive this holder.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.util.AppListSaveThread;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.StringResolver;
import com.solrelia.smartmedic.strings.ModeSelector;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;

/**
 * Handles UI updates and dialogs for ScanActivity.
 */
final class ActivityHolder extends Handler {

    /**
     * The screen that every message acts on; most view, dialog and result calls reach it through
     * ScanActivity's static accessors, which take this instance.
     */
    public final ScanActivity activity;

    /**
     * Uses Handler's no-argument constructor, so messages are handled on the Looper of the thread
     * that builds this holder; the view calls below need that to be the main thread.
     */
    public ActivityHolder(ScanActivity activity) {
        this.activity = activity;
    }

    /**
     * Handles one message fully on each call; no state is kept in the holder itself, only in the
     * activity it updates.
     */
    @Override
    public void handleMessage(Message message) {

        // A non-null obj must be a Bundle or this cast throws ClassCastException; any message
        // carrying a Bundle takes this path and never reaches the switch, whatever its what value.
        Bundle bundle = (Bundle) message.obj;
        if (bundle != null) {

            String ok = StringResolver.resolve((Object) "");
            // Without the resolved key the bundle is ignored, but the return below still skips the
            // switch.
            if (bundle.containsKey(ok)) {

                String key = ModeSelector.resolve("");
                // Bundle.getInt gives 0 when the resolved key is absent.
                int ivValue = bundle.getInt(key);

                // Progress is applied only once message 10 or 12 has created the dialog and while
                // the activity is not finishing, so no window is opened for a closing activity.
                if (!this.activity.isFinishing() && ScanActivity.getProgressDialog(this.activity) != null) {
                    // A horizontal dialog from message 10 is created hidden, so the first progress
                    // Bundle is what makes it visible.
                    if (!ScanActivity.getProgressDialog(this.activity).isShowing()) ScanActivity.getProgressDialog(this.activity).show();
                    ScanActivity.getProgressDialog(this.activity).setProgress(ivValue);
                }

            }
            return;
        }

        // Each case ends with its own return, except the non-rooting branch of case 0, which
        // leaves through the break.
        switch (message.what) {
            case 0: {

                String title = "";

                // The scan button is re-enabled only while no scan is running; case 1 enables it
                // without this check.
                if (!this.activity.scanInProgress) {
                    ScanActivity.getScanButton(this.activity).setEnabled(true);
                    ScanActivity.getScanButton(this.activity).setFocusable(true);
                    ScanActivity.getScanButton(this.activity).setClickable(true);
                    ScanActivity.getScanButton(this.activity).setSoundEffectsEnabled(true);
                }

                this.activity.progressMaxTerm();

                if (ScanActivity.getScanTarget(this.activity) != null) {

                    // Long targets are shortened to their first 10 and last 15 characters
                    String z = "";
                    // Example: a 40-character target becomes characters 0 to 9, the resolved
                    // separator, then characters 25 to 39; a target of 28 characters or fewer is
                    // used unchanged.
                    if (ScanActivity.getScanTarget(this.activity).length() <= 28) {
                        z = ScanActivity.getScanTarget(this.activity);
                    } else if (ScanActivity.getScanTarget(this.activity).length() >= 15) {
                        z = ScanActivity.getScanTarget(this.activity).substring(0, 10) + StringResolver.resolve((Object) "") + ScanActivity.getScanTarget(this.activity).substring(ScanActivity.getScanTarget(this.activity).length() - 15);
                    }

                    title += z;
                }

                String ra = StringResolver.resolve((Object) "");
                String resolvedKey = ModeSelector.resolve("");

                // Each label is a resource string found by getResourceId from two resolved names,
                // followed by a live value: here the shortened target, then the scanned count on
                // the subtitle.
                ScanActivity.getTitleView(this.activity).setText(new StringBuilder().insert(0, this.activity.getString(this.activity.getResourceId(resolvedKey, ra))).append(title).toString());
                ScanActivity.getSubtitleView(this.activity).setText(new StringBuilder().insert(0, this.activity.getString(this.activity.getResourceId(ModeSelector.resolve(""), StringResolver.resolve((Object) "")))).append(ScanActivity.getScannedCount(this.activity)).toString());

                String s = StringResolver.resolve((Object) "");
                String s2 = ModeSelector.resolve("");

                // The status line is a resource label followed by the scan info's summary text.
                ScanActivity.getStatusView(this.activity).setText(new StringBuilder().insert(0, this.activity.getString(this.activity.getResourceId(s2, s))).append(ScanActivity.getScanInfo(this.activity).getSummaryText()).toString());

                String s1 = ModeSelector.resolve("");
                String s4 = StringResolver.resolve((Object) "");
                // Before the update is done, only the retry count follows the label. Afterwards
                // the retry count and current progress are appended, each followed by a resolved
                // piece of text.
                if (!ScanActivity.isUpdateDone(this.activity)) {
                    String successKey = s1;
                    String successId = s4;
                    ScanActivity.getProgressText(this.activity).setText(new StringBuilder().insert(0, this.activity.getString(this.activity.getResourceId(successKey, successId))).append(ScanActivity.getRetryCount(this.activity)).toString());
                } else {
                    String successId = ModeSelector.resolve("");
                    String successKey = StringResolver.resolve((Object) "");
                    ScanActivity.getProgressText(this.activity).setText(new StringBuilder().insert(0, this.activity.getString(this.activity.getResourceId(s1, s4))).append(ScanActivity.getRetryCount(this.activity)).append(successId).append(ScanActivity.getProgressCurrent(this.activity)).append(successKey).toString());
                }

                // Empty status fields are seeded once from the scan info; null fields stay null
                // and non-empty ones keep their value.
                if (ScanActivity.getLastStatus(this.activity) != null && ScanActivity.getLastStatus(this.activity).length() == 0) {
                    ScanActivity.setLastStatus(this.activity, ScanActivity.getScanInfo(this.activity).getSummaryText());
                }
                if (this.activity.scanInfoText != null && this.activity.scanInfoText.length() == 0) {
                    this.activity.scanInfoText = ScanActivity.getScanInfo(this.activity).getTitleText();
                }

                // The detail status is seeded only after the update is done, and only while it is
                // still empty.
                if (ScanActivity.isUpdateDone(this.activity) && ScanActivity.getDetailStatus(this.activity) != null && ScanActivity.getDetailStatus(this.activity).length() == 0) {
                    ScanActivity.setDetailStatus(this.activity, ScanActivity.getScanInfo(this.activity).getDetailText());
                }

                // Whole seconds since the start time stored on the activity, truncated by the
                // integer cast.
                int elapsedSec = (int) ((System.currentTimeMillis() - ScanActivity.getStartTime(this.activity)) / 1000L);
                // Integer percentage; the total count must be nonzero here, or the division throws
                // ArithmeticException. Example: 45 of 60 scanned gives 4500 / 60 = 75.
                int progressPercent = (ScanActivity.getScannedCount(this.activity) * 100 / ScanActivity.getTotalCount(this.activity));
                // The wait dialog opens at most once: only when allowed, after more than 3
                // seconds, and while under 90 percent. For example, 5 s at 75 percent goes on,
                // while 3 s, or 92 percent, returns here.
                if (!this.activity.allowDialog || this.activity.dialogShown || elapsedSec <= 3 || progressPercent >= 90) {
                    return;
                }

                String rootModeStr = ModeSelector.resolve("");
                String dialogKey = StringResolver.resolve((Object) "");
                // Outside rooting mode no dialog is built. Stopped is set, which makes any later
                // message 100 return early, and control leaves through the break.
                if (!ScanActivity.isRootingMode(this.activity)) {
                    this.activity.stopped = true;
                } else {

                    // The dialog's content is a layout whose id comes from two resolved names.
                    this.activity.dialog = new Dialog(this.activity);
                    this.activity.dialog.setContentView(this.activity.getResourceId(rootModeStr, dialogKey));
                    // Clears window flag 2 (FLAG_DIM_BEHIND) and sets 32 (FLAG_NOT_TOUCH_MODAL),
                    // so the screen behind stays undimmed and touches outside the dialog pass
                    // through to it.
                    this.activity.dialog.getWindow().clearFlags(2);
                    this.activity.dialog.getWindow().setFlags(32, 32);
                    // Marked as shown before show(), so later message 0 deliveries skip this block
                    // even when the activity is finishing and show() is skipped.
                    this.activity.dialogShown = true;
                    if (!this.activity.isFinishing()) this.activity.dialog.show();

                    String dialogIdStr = ModeSelector.resolve("");
                    String dialogValStr = StringResolver.resolve((Object) "");
                    // The text view and button are found inside the dialog's content and stored on
                    // the activity, so other code can reach them.
                    ScanActivity.setDialogText(this.activity, (TextView) this.activity.dialog.findViewById(this.activity.getResourceId(dialogIdStr, dialogValStr)));

                    // Queues message 100 one second later; that case counts deliveries and may
                    // finish the activity unless stopped has been set.
                    this.activity.uiHandler.sendEmptyMessageDelayed(100, 1000L);

                    String dialogBtnIdStr = ModeSelector.resolve("");
                    String dialogBtnValStr = StringResolver.resolve((Object) "");
                    ScanActivity.setDialogButton(this.activity, (Button) this.activity.dialog.findViewById(this.activity.getResourceId(dialogBtnIdStr, dialogBtnValStr)));

                    ScanActivity.getDialogButton(this.activity).setEnabled(true);
                    ScanActivity.getDialogButton(this.activity).setFocusable(true);
                    ScanActivity.getDialogButton(this.activity).setClickable(true);
                    ScanActivity.getDialogButton(this.activity).setSoundEffectsEnabled(true);

                    // Clicks on the dialog button are handled by ScanClickListener, which receives
                    // this holder.
                    ScanActivity.getDialogButton(this.activity).setOnClickListener(new ScanClickListener(this));
                    return;
                }
            }
            break;
            // Repeats case 0's refresh, with three differences: the button is always re-enabled,
            // labels are resolved strings used directly rather than resource lookups, and the
            // empty-field seeding and wait dialog are left out.
            case 1: {

                String canceledProgressResolved;
                String key = "";

                ScanActivity.getScanButton(this.activity).setEnabled(true);
                ScanActivity.getScanButton(this.activity).setFocusable(true);
                ScanActivity.getScanButton(this.activity).setClickable(true);
                ScanActivity.getScanButton(this.activity).setSoundEffectsEnabled(true);

                this.activity.progressMaxTerm();

                if (ScanActivity.getScanTarget(this.activity) != null) {

                    String z = "";
                    if (ScanActivity.getScanTarget(this.activity).length() <= 28) {
                        z = ScanActivity.getScanTarget(this.activity);
                    } else if (ScanActivity.getScanTarget(this.activity).length() >= 15) {
                        // Same shortening as case 0, but with a separator resolved through
                        // ModeSelector instead of StringResolver.
                        z = ScanActivity.getScanTarget(this.activity).substring(0, 10) + ModeSelector.resolve("") + ScanActivity.getScanTarget(this.activity).substring(ScanActivity.getScanTarget(this.activity).length() - 15);
                    }

                    key += z;
                }

                String transactionInfo = StringResolver.resolve((Object) "");
                ScanActivity.getTitleView(this.activity).setText(new StringBuilder().insert(0, transactionInfo).append(key).toString());

                String timerFormatted = ModeSelector.resolve("");
                ScanActivity.getSubtitleView(this.activity).setText(new StringBuilder().insert(0, timerFormatted).append(ScanActivity.getScannedCount(this.activity)).toString());

                if (!ScanActivity.isUpdateDone(this.activity)) {
                    String time = StringResolver.resolve((Object) "");
                    ScanActivity.getProgressText(this.activity).setText(new StringBuilder().insert(0, time).append(ScanActivity.getRetryCount(this.activity)).toString());
                } else {
                    canceledProgressResolved = ModeSelector.resolve("");
                    // As in case 0, once the update is done the current progress is appended after
                    // the retry count, with resolved text between and after.
                    ScanActivity.getProgressText(this.activity).setText(new StringBuilder().insert(0, canceledProgressResolved).append(ScanActivity.getRetryCount(this.activity)).append(StringResolver.resolve((Object) "")).append(ScanActivity.getProgressCurrent(this.activity)).append(ModeSelector.resolve("")).toString());
                }

                String pendingText = StringResolver.resolve((Object) "");
                ScanActivity.getStatusView(this.activity).setText(new StringBuilder().insert(0, pendingText).append(ScanActivity.getScanInfo(this.activity).getSummaryText()).toString());
                return;

            }

            // Message 2 is accepted and ignored.
            case 2: {

                return;
            }

            case 3: {

                // Only setEnabled is restored; the focus, click and sound flags are left as they
                // are.
                ScanActivity.getScanButton(this.activity).setEnabled(true);
                return;

            }

            case 4: {

                // A non-cancelable dialog, so the back key cannot close it; its single button is
                // handled by NoticeDialogListener.
                AlertDialog alert = new AlertDialog.Builder(this.activity)
                        .setTitle(ModeSelector.resolve(""))
                        .setMessage(StringResolver.resolve((Object) ""))
                        .setCancelable(false)
                        .setPositiveButton(ModeSelector.resolve(""), new NoticeDialogListener(this)).create();
                // The dialog is shown only while the activity is not finishing; every dialog case
                // below uses the same check.
                if (!this.activity.isFinishing() && alert != null) alert.show();
                return;
            }
            case 5: {

                // Passes its own code to Global.ToastMessage, then ends the screen with result
                // code 1000. The same code is used by case 100 and by an empty result in case 97.
                Global.ToastMessage(this.activity.getBaseContext(), 5);
                this.activity.setResult(1000);
                this.activity.finish();
                return;
            }
            case 9: {

                // Codes 9, 13, 14 and 15 only forward their own value to Global.ToastMessage and
                // leave the screen open.
                Global.ToastMessage(this.activity.getBaseContext(), 9);
                return;
            }
            case 10: {

                // Creates a horizontal (style 1) progress dialog without showing it. Replacing the
                // stored reference does not dismiss a dialog made earlier.
                ScanActivity.setProgressDialog(this.activity, new ProgressDialog(this.activity));
                ScanActivity.getProgressDialog(this.activity).setProgressStyle(1);
                String resId = StringResolver.resolve((Object) "");
                String kRes = ModeSelector.resolve("");

                ScanActivity.getProgressDialog(this.activity).setMessage(this.activity.getString(this.activity.getResourceId(resId, kRes)));
                return;
            }
            case 11: {

                // Dismissal is skipped when no dialog exists or the activity is finishing. The
                // reference is kept either way, so a later progress Bundle would show that dialog
                // again.
                if (ScanActivity.getProgressDialog(this.activity) != null) {
                    if (!this.activity.isFinishing()) {

                        ScanActivity.getProgressDialog(this.activity).dismiss();
                        return;
                    }
                }
                return;
            }

            case 12: {
                // Like message 10 but with spinner style 0, and the dialog is shown at once.
                ScanActivity.setProgressDialog(this.activity, new ProgressDialog(this.activity));
                ScanActivity.getProgressDialog(this.activity).setProgressStyle(0);
                String resId = StringResolver.resolve((Object) "");
                String kRes = ModeSelector.resolve("");

                ScanActivity.getProgressDialog(this.activity).setMessage(this.activity.getString(this.activity.getResourceId(resId, kRes)));

                if (!this.activity.isFinishing() && ScanActivity.getProgressDialog(this.activity) != null) {

                    ScanActivity.getProgressDialog(this.activity).show();
                    return;
                }


                return;
            }
            case 13: {

                Global.ToastMessage(this.activity.getBaseContext(), 13);
                return;
            }
            case 14: {

                Global.ToastMessage(this.activity.getBaseContext(), 14);
                return;
            }
            case 15: {

                Global.ToastMessage(this.activity.getBaseContext(), 15);
                return;
            }
            case 16: {

                PackageManager pm = this.activity.getApplicationContext().getPackageManager();

                // The app list is saved only for a quick check with a non-blank save key.
                // AppListSaveThread runs on its own thread with a freshly renewed list.
                if (ScanActivity.isQuickCheck(this.activity) && ScanActivity.getSaveKey(this.activity) != null && !ScanActivity.getSaveKey(this.activity).equalsIgnoreCase("")) {

                    ArrayList send_list = ScanActivity.getDbManager().getVList();
                    // getVList supplies the list and renewalVList, given the PackageManager,
                    // returns the list used from here on; each branch below calls both again, so
                    // each consumer gets a separately built list.
                    send_list = ScanActivity.getDbManager().renewalVList(this.activity.getPackageManager(), send_list);

                    if (send_list != null || send_list.size() > 0) {
                        AppListSaveThread saveThread = new AppListSaveThread(this.activity.getApplicationContext(), ScanActivity.getSaveKey(this.activity), send_list);
                        saveThread.start();
                    }
                }
                // The scan listener is read through a static accessor; when one is set it receives
                // its own renewed list.
                if (ScanActivity.getScanListener() != null) {

                    ArrayList send_list = ScanActivity.getDbManager().getVList();
                    send_list = ScanActivity.getDbManager().renewalVList(pm, send_list);

                    if (send_list != null || send_list.size() > 0) {
                        ScanActivity.getScanListener().onScanComplete(send_list);
                    }
                }

                // With the banner shown, the result list is the full renewed list; otherwise it is
                // only the renewed malware list.
                if (ScanActivity.isShowBanner(this.activity)) {
                    ScanActivity.setResultList(this.activity, ScanActivity.getDbManager().renewalVList(pm, ScanActivity.getDbManager().getVList()));
                } else {
                    ScanActivity.setResultList(this.activity, ScanActivity.getDbManager().renewalVList(pm, ScanActivity.getDbManager().getMalwareList()));
                }

                // A non-empty result list opens the result log, passing whether a result was
                // received. A null or empty list finishes with code 1230, where case 97 uses 1000
                // instead.
                if (ScanActivity.getResultList(this.activity) != null && ScanActivity.getResultList(this.activity).size() >= 1) {
                    ScanActivity.invokeLaunchResultLog(this.activity, ScanActivity.isResultReceived(this.activity));
                } else {
                    this.activity.setResult(1230);
                    this.activity.finish();
                }
                return;

            }
            case 92: {


                String msgString = StringResolver.resolve((Object) "");
                String alertDialogTitle = ModeSelector.resolve("");
                // The message and title are each a resource string from two resolved names; the
                // single button goes to ExitDialogListener.
                String title = this.activity.getString(this.activity.getResourceId(msgString, alertDialogTitle));

                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                String tit = StringResolver.resolve((Object) "");
                String titleStr = ModeSelector.resolve("");
                String title1 = this.activity.getString(this.activity.getResourceId(tit, titleStr));

                builder.setTitle(title1);
                builder.setMessage(title).setCancelable(false);
                String tit2 = StringResolver.resolve((Object) "");
                String titleStr2 = ModeSelector.resolve("");
                String title2 = this.activity.getString(this.activity.getResourceId(tit2, titleStr2));
                builder.setPositiveButton(title2, new ExitDialogListener(this));
                AlertDialog alert = builder.create();

                if (!this.activity.isFinishing() && alert != null) alert.show();


                return;


            }
            case 93: {


                String z = StringResolver.resolve((Object) "");
                String msg;
                // With the Magisk check on, the message joins the activity's prefix, a resolved
                // piece, and a resource string, in that order. Otherwise it is one resource
                // string.
                if (ScanActivity.isCheckMagisk(this.activity)) {
                    msg = this.activity.prefix;
                    String z_part = z;
                    msg += z_part;
                    String check_magisk = ModeSelector.resolve("");
                    String ra2 = StringResolver.resolve((Object) "");
                    String msg2 = this.activity.getString(this.activity.getResourceId(check_magisk, ra2));
                    msg += msg2;
                } else {
                    String z_clean = StringResolver.resolve((Object) "");
                    String z_clean2 = ModeSelector.resolve("");

                    msg = this.activity.getString(this.activity.getResourceId(z_clean2, z_clean));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

                String checkMagiskKey = ModeSelector.resolve("");
                String dialogValue = StringResolver.resolve((Object) "");
                String result = this.activity.getString(this.activity.getResourceId(checkMagiskKey, dialogValue));
                builder.setTitle(result);

                builder.setMessage(msg).setCancelable(false);

                String yesKey = ModeSelector.resolve("");
                String yesValue = StringResolver.resolve((Object) "");
                String yesId = this.activity.getString(this.activity.getResourceId(yesKey, yesValue));
                // The only button hands control to RetryDialogListener.
                builder.setPositiveButton(yesId, new RetryDialogListener(this));

                AlertDialog alert = builder.create();

                if (!this.activity.isFinishing() && alert != null) alert.show();


                return;
            }
            case 94: {


                String schedule = ModeSelector.resolve("");
                String scheduleValue = StringResolver.resolve((Object) "");
                // Title, message and button label are each looked up as resources; the button goes
                // to CancelDialogListener.
                String scheduleId = this.activity.getString(this.activity.getResourceId(schedule, scheduleValue));

                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                String schedulePrefix = ModeSelector.resolve("");
                String empty = StringResolver.resolve((Object) "");
                String scheduleTitle = this.activity.getString(this.activity.getResourceId(schedulePrefix, empty));

                builder.setTitle(scheduleTitle);
                builder.setMessage(scheduleId).setCancelable(false);

                String c = ModeSelector.resolve("");
                String o = StringResolver.resolve((Object) "");
                String ok_text = this.activity.getString(this.activity.getResourceId(c, o));
                builder.setPositiveButton(ok_text, new CancelDialogListener(this));
                AlertDialog alert = builder.create();

                if (!this.activity.isFinishing() && alert != null) alert.show();

                return;
            }
            case 95: {


                String done = StringResolver.resolve((Object) "");
                String suffix = ModeSelector.resolve("");
                // Same layout of resource lookups as case 94, but the button goes to
                // ExitOnlyListener.
                String finalMsg = this.activity.getString(this.activity.getResourceId(suffix, done));

                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                String doneTitle = ModeSelector.resolve("");
                String doneSuffix = StringResolver.resolve((Object) "");
                String doneTitleStr = this.activity.getString(this.activity.getResourceId(doneTitle, doneSuffix));

                builder.setTitle(doneTitleStr);
                builder.setMessage(finalMsg).setCancelable(false);

                String confirmTitle = ModeSelector.resolve("");
                String confirmSuffix = StringResolver.resolve((Object) "");
                String confirmStr = this.activity.getString(this.activity.getResourceId(confirmTitle, confirmSuffix));
                builder.setPositiveButton(confirmStr, new ExitOnlyListener(this));

                AlertDialog alert = builder.create();
                if (!this.activity.isFinishing() && alert != null) alert.show();
                return;
            }
            case 96: {


                // The only two-button dialog in this handler: positive goes to ConfirmListener and
                // negative to DismissListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                String a = ModeSelector.resolve("");
                String b = StringResolver.resolve((Object) "");


                String agreementMessage = this.activity.getString(this.activity.getResourceId(a, b));
                builder.setTitle(agreementMessage);

                String messageKey = ModeSelector.resolve("");
                String messageValue = StringResolver.resolve((Object) "");
                builder.setMessage(this.activity.getString(this.activity.getResourceId(messageKey, messageValue))).setCancelable(false);

                String ok = ModeSelector.resolve("");
                String resolver = StringResolver.resolve((Object) "");
                String okText = this.activity.getString(this.activity.getResourceId(ok, resolver));
                builder.setPositiveButton(okText, new ConfirmListener(this));

                String notUsed = StringResolver.resolve((Object) "");
                String used = ModeSelector.resolve("");
                String agreement = this.activity.getString(this.activity.getResourceId(used, notUsed));
                builder.setNegativeButton(agreement, new DismissListener(this));

                AlertDialog alert = builder.create();
                if (!this.activity.isFinishing() && alert != null) alert.show();
                return;
            }
            case 97: {

                PackageManager pm = this.activity.getApplicationContext().getPackageManager();

                String logMsg = ModeSelector.resolve("");
                // Reads the result list before it is rebuilt below, so it must already be non-null
                // when message 97 arrives; the logged size is that earlier list's.
                int resultSize = ScanActivity.getResultList(this.activity).size();
                VLog.log(ScanActivity.getLogTag(), logMsg + resultSize);

                // From here on this case matches message 16 step for step, except for the result
                // code used when nothing is found.
                if (ScanActivity.isQuickCheck(this.activity) && ScanActivity.getSaveKey(this.activity) != null && !ScanActivity.getSaveKey(this.activity).equalsIgnoreCase("")) {

                    ArrayList send_list = ScanActivity.getDbManager().getVList();
                    send_list = ScanActivity.getDbManager().renewalVList(this.activity.getPackageManager(), send_list);

                    if (send_list != null || send_list.size() > 0) {
                        AppListSaveThread saveThread = new AppListSaveThread(this.activity.getApplicationContext(), ScanActivity.getSaveKey(this.activity), send_list);
                        saveThread.start();
                    }
                }
                if (ScanActivity.getScanListener() != null) {

                    ArrayList send_list;
                    send_list = ScanActivity.getDbManager().getVList();
                    send_list = ScanActivity.getDbManager().renewalVList(pm, send_list);

                    if (send_list != null || send_list.size() > 0) {
                        ScanActivity.getScanListener().onScanComplete(send_list);
                    }
                }

                if (ScanActivity.isShowBanner(this.activity)) {
                    ScanActivity.setResultList(this.activity, ScanActivity.getDbManager().renewalVList(pm, ScanActivity.getDbManager().getVList()));
                } else {
                    ScanActivity.setResultList(this.activity, ScanActivity.getDbManager().renewalVList(pm, ScanActivity.getDbManager().getMalwareList()));
                }

                if (ScanActivity.getResultList(this.activity) != null && ScanActivity.getResultList(this.activity).size() >= 1) {
                    ScanActivity.invokeLaunchResultLog(this.activity, ScanActivity.isResultReceived(this.activity));
                } else {
                    // An empty or null result list ends the screen with code 1000 here, where
                    // message 16 uses 1230.
                    this.activity.setResult(1000);
                    this.activity.finish();
                }
                return;
            }
            case 98: {


                String stopMessage1 = StringResolver.resolve((Object) "");
                String stopMessage2 = ModeSelector.resolve("");
                // Unlike the other dialogs, this one passes the two resolved names to
                // getResourceId in StringResolver-then-ModeSelector order for both message and
                // title.
                String stopText = this.activity.getString(this.activity.getResourceId(stopMessage1, stopMessage2));


                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                String stopTitle = ModeSelector.resolve("");
                String stopTitleBase = StringResolver.resolve((Object) "");
                String stopTitleStr = this.activity.getString(this.activity.getResourceId(stopTitleBase, stopTitle));

                builder.setTitle(stopTitleStr);


                builder.setMessage(stopText).setCancelable(false);
                String close = StringResolver.resolve((Object) "");

                // The button label is a resolved string used as-is, with no resource lookup;
                // FinishDialogListener handles the click.
                builder.setPositiveButton(close, new FinishDialogListener(this));

                AlertDialog alert = builder.create();
                if (!this.activity.isFinishing() && alert != null) alert.show();
                return;
            }
            case 99: {


                // Finishes at once with result code 1100 and no dialog.
                this.activity.setResult(1100);
                this.activity.finish();

                return;
            }
            case 100: {
                // Counts every delivery of message 100, including ones that then return early.
                // Finishing needs stopped to be false and the counter above 3; for example, a
                // count of 3 becomes 4 and the activity ends with code 1000.
                this.activity.waitCount++;
                if (this.activity.stopped) return;
                if (this.activity.waitCount <= 3) return;

                this.activity.setResult(1000);
                this.activity.finish();
                return;
            }
            case 200: {
                String opt = ModeSelector.resolve("");
                String sel = StringResolver.resolve((Object) "");
                // The message, title and button label are resource strings; the single button goes
                // to ReScanListener.
                String o = this.activity.getString(this.activity.getResourceId(opt, sel));

                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                String option2 = ModeSelector.resolve("");
                String option = StringResolver.resolve((Object) "");
                String optionText = this.activity.getString(this.activity.getResourceId(option2, option));

                builder.setTitle(optionText);


                builder.setMessage(o).setCancelable(false);
                String option3 = ModeSelector.resolve("");
                String selector = StringResolver.resolve((Object) "");
                String optionTextValue = this.activity.getString(this.activity.getResourceId(option3, selector));

                builder.setPositiveButton(optionTextValue, new ReScanListener(this));

                AlertDialog alert = builder.create();
                if (!this.activity.isFinishing() && alert != null) alert.show();
                return;
            }
        }
    }
}
