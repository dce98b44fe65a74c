/*
 * Runs one scan session that its launching Intent configures, then reports the outcome to the
 * caller. onCreate copies many extras into fields and publishes some of them to Global. It loads
 * the native engine through SmartMedic, opens the shared DBManager, and then shows an about
 * screen, posts results already on record, or starts a ScanThread. Helper classes in the package
 * reach the private state through the static get, set and run accessors. Work for the UI is posted
 * to messageHandler as integer codes, and handleMessage carries each code out. prepareScan blocks
 * by polling sScanState until a dialog listener or its own logic moves it off 0. Results go back
 * through setResult, a result dialog or BackgroundScan activity, notifications and, in background
 * mode, a broadcast.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import logging.StringBuilderHelper;
import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.util.AppConfig;
import com.WellaVik.mVaccine.b2b2c.util.AppListSaveThread;
import com.WellaVik.mVaccine.b2b2c.util.ApkUtils;
import com.WellaVik.mVaccine.b2b2c.util.BannerCallback;
import com.WellaVik.mVaccine.b2b2c.util.BannerDownloadAsyncTask;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.IntentLauncher;
import com.WellaVik.mVaccine.b2b2c.util.NotificationHelper;
import com.WellaVik.mVaccine.b2b2c.util.StringResolver;
import com.WellaVik.mVaccine.b2b2c.util.TripleHolder;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.ScanResultListener;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;
import license.LicenseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Also acts as its own BannerCallback: the about screen downloads banner images and receives the
 * decoded bitmaps back in onSetBannerImage.
 */
public final class BackgroundScanActivity extends Activity implements BannerCallback {

   /**
    * Request codes that dispatchStatusMessages compares against, so a caller can skip the
    * progress, update and root-state steps. Only REQUEST_CODE_RESULT is used with
    * startActivityForResult, in startResultLogActivity, and onActivityResult reacts only to that
    * code.
    */
   public static final int REQUEST_CODE_SCAN = 101;
   public static final int REQUEST_CODE_ABOUT = 102;
   public static final int REQUEST_CODE_UPDATE = 103;
   public static final int RESULT_OK_CODE = 1;
   public static final int RESULT_NONE_CODE = 0;
   public static final int REQUEST_CODE_RESULT = 777;
   public static final int REQUEST_CODE_RESULT_LOG = 2;
   /**
    * The two notification ids are swapped between the scan-time and result notifications.
    * showScanNotification posts under NOTIFICATION_ID_RESULT and cancels NOTIFICATION_ID_SCAN,
    * while showResultNotification does the reverse. At most one of the two stays up, and message
    * 20 cancels both.
    */
   private static final int NOTIFICATION_ID_RESULT = 12345;
   private static final int NOTIFICATION_ID_SCAN = 123456;
   public static ReentrantLock sLock = new ReentrantLock();
   /**
    * Handshake between prepareScan and the dialogs it posts. prepareScan sets this to 0 and spins
    * while it stays 0, and it returns true only when the value is 1. Any other non-zero value ends
    * the wait with a false result.
    */
   public static int sScanState;
   private static String TAG = "";
   /**
    * Base unit for the delays that onCreate passes to showDelayedToast: 2 * 1000 = 2000 in
    * background mode, otherwise sToastDuration * 1000 = 10000.
    */
   public static long sScanDelayMillis = 1000L;
   public static long sToastDuration = 10L;
   /**
    * Static, so one custom toast is shared across instances. showDelayedToast creates it only
    * while it is null, and cancelToast cancels it and clears it so the next call can build a new
    * one.
    */
   public static Toast sToast = null;
   /**
    * Set through SetScanListener and notified from message 97 with the refreshed scan list, before
    * the result dialog decides what to show.
    */
   private static ScanResultListener sScanResultListener = null;
   /**
    * Created once by the first onCreate and reused by later instances. onDestroy closes its
    * database, but the reference itself is kept.
    */
   private static DBManager sDBManager = null;
   public String errorMessage = "";
   public String confirmMessage = "";
   public String retryMessage = "";
   public String dialogTitle = "";
   /**
    * Records that a result code has already been handed back, through sendResultBroadcast or
    * onActivityResult, so that startScanner does not overwrite it with 1000.
    */
   public boolean resultSent = false;
   public boolean extraFlag = false;
   public String rootingAppName = "";
   /**
    * errorFlag, confirmFlag and retryFlag choose which dialog prepareScan posts after a positive
    * root check: 98, 96 or 95, checked in that order. onCreate turns confirmFlag on when root
    * checking is requested and none of the three is set.
    */
   private boolean errorFlag = false;
   private boolean confirmFlag = false;
   private boolean retryFlag = false;
   private boolean aboutFlag = false;
   /**
    * When true, startScanner runs the configured scanMode through startScan instead of
    * startFastScan. onCreate forces it off in a restricted environment, and when it stays on it
    * forces background mode.
    */
   private boolean cacheFlag = false;
   private boolean ongoingFlag = false;
   private boolean delayedResultFlag = false;
   private boolean deepScanFlag;
   private boolean updateFlag = false;
   private boolean progressFlag = false;
   private boolean targetFlag = false;
   private boolean localScanFlag = false;
   private boolean notifyFlag = false;
   private boolean rootCheckFlag = false;
   private boolean malwareOnlyFlag = false;
   private boolean showResultFlag = false;
   private boolean hasMalwareFlag = false;
   private boolean showNotificationFlag = true;
   private boolean showToastFlag = true;
   private boolean showWarningFlag = true;
   /**
    * Only the about screen sets this, so the back key is ignored during a scan session.
    */
   private boolean backAllowed = false;
   private boolean silentMode = false;
   private boolean scanAutoStart = false;
   private boolean busyFlag = false;
   private boolean networkFlag = false;
   private boolean updateCheckFlag = false;
   /**
    * Guards unbindService in onDestroy. It is written through setServiceBound rather than by the
    * bind call itself.
    */
   private boolean serviceBound = false;
   private boolean showAboutFlag = false;
   private boolean backgroundFlag = false;
   private boolean saveAppListFlag = false;
   private boolean closeOnDone = false;
   private boolean enabledFlag = false;
   private boolean integrityFlag = true;
   private boolean resumeFlag;
   private boolean stopScanFlag = false;
   private boolean useDefaultTitle;
   private boolean foregroundFlag = false;
   private boolean rmCheckFlag = false;
   private boolean useToastMessages = true;
   private String scanLabel = null;
   private String appListPath = "";
   private String updateUrl = "";
   private String currentPackage;
   private String packageNameExtra;
   private String extraText = "";
   private String hostPackage = "";
   private String scanTargetPath;
   private String scanSourcePath;
   /**
    * Bit mask passed to SmartMedicJni.checkSUFile. Bit 2 also makes onCreate bind the isolation
    * service and lets prepareScan consult it.
    */
   private int checkSuFlags = 0;
   /**
    * scanProgress over progressMax sets the width of the progress bar in progressMaxTerm. Helper
    * classes update both through the accessors.
    */
   private int scanProgress = 0;
   private int scanCount = 0;
   private int scanLevel = 1;
   private int scanMode = 1;
   /**
    * Seconds read from the extras. onCreate raises 1 or 2 to 3, and prepareScan schedules the
    * notification cancel 4 seconds earlier than this value.
    */
   private int rootingDelay = 0;
   private int progressMax = 0;
   private AlertDialog resultDialog;
   private ArrayList resultList;
   private IMvcIsolService mvcService;
   private NotificationManager notificationManager;
   private ProgressDialog progressDialog;
   private SmartMedicUpdater updater;
   private SmartMedicScannerImpl scanner;
   private AlertDialog startDialog;
   private AlertDialog stopDialog;
   private ImageView progressLayout;
   private TextView titleTextView;
   private TextView versionTextView;
   private TextView bannerTextView;
   private TextView statusTextView;
   private TextView progressTextView;
   private TextView countTextView;
   private BannerCallback bannerListener;
   private Map extraMap;
   private ImageButton closeButton;
   /**
    * Every UI step that other threads need goes through this handler as a message code that
    * handleMessage interprets.
    */
   private final ScanHandler messageHandler = new ScanHandler(this);
   private ServiceConnection serviceConnection = new IsolServiceConnection(this);

   /**
    * Only acts while enabledFlag is set. The scan file sits under the app's files directory. Its
    * signature must pass LicenseManager.verifyLicense with a non-negative result and the license
    * must be valid; otherwise the method returns without changes. If the licensed product name is
    * non-empty, root checking is on and the upper-cased name lacks the AppConfig value, root
    * checking is switched off for this session. All exceptions are printed and ignored, so a
    * missing or unreadable file leaves every flag as it was.
    */
   private void checkScanFile() {
      if (!this.enabledFlag) {
         return;
      }

      VLog.log(TAG, StringResolver.resolve((Object)""));

      try {
         String filePath = new StringBuilder().insert(0, this.getFilesDir().getAbsolutePath()).append("").append(Util.getScanFileName()).append(AppConfig.resolve("")).toString();
         File scanFile = new File(filePath);
         if (scanFile.exists()) {
            LicenseManager licMgr = LicenseManager.getInstance(this.getApplicationContext());
            if (licMgr.verifyLicense(ApkUtils.getFileSignature(scanFile)) < 0) {
               return;
            }

            if (!licMgr.isLicenseValid()) {
               return;
            }

            String licenseInfo = licMgr.licenseInfo.productName;
            VLog.log(TAG, new StringBuilder().insert(0, StringResolver.resolve((Object)"")).append(licenseInfo).toString());
            if (licenseInfo != null && licenseInfo.length() > 0 && this.rootCheckFlag && !licenseInfo.toUpperCase().contains(AppConfig.resolve(""))) {
               this.rootCheckFlag = false;
               return;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // Accessors used by the helper classes of this package.

   public static boolean getNetworkFlag(BackgroundScanActivity activity) {
      return activity.networkFlag;
   }

   /**
    * Post-increment, so the value before the increment is returned: with scanProgress at 4 it
    * returns 4 and leaves 5.
    */
   public static int incrementScanProgress(BackgroundScanActivity activity) {
      return activity.scanProgress++;
   }

   public static int setProgressMax(BackgroundScanActivity activity, int progressMax) {
      activity.progressMax = progressMax;
      return progressMax;
   }

   public static String getPackageNameExtra(BackgroundScanActivity activity) {
      return activity.packageNameExtra;
   }

   /**
    * Starts ResultLogActivity for REQUEST_CODE_RESULT with the session flags it needs. When it
    * returns, onActivityResult copies its result code and finishes this activity.
    */
   private void startResultLogActivity() {
      Intent intent = new Intent(this, ResultLogActivity.class);
      intent.putExtra(StringResolver.resolve((Object)""), this.packageNameExtra);
      intent.putExtra(AppConfig.resolve(""), false);
      intent.putExtra(StringResolver.resolve((Object)""), this.silentMode);
      intent.putExtra(AppConfig.resolve(""), this.ongoingFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.delayedResultFlag);
      intent.putExtra(AppConfig.resolve(""), this.showNotificationFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.malwareOnlyFlag);
      this.startActivityForResult(intent, REQUEST_CODE_RESULT);
   }

   public static void runCheckScanFile(BackgroundScanActivity activity) {
      activity.checkScanFile();
   }

   public static boolean getBusyFlag(BackgroundScanActivity activity) {
      return activity.busyFlag;
   }

   public static boolean setServiceBound(BackgroundScanActivity activity, boolean bound) {
      activity.serviceBound = bound;
      return bound;
   }

   /**
    * Builds a fresh scanner on every call. When remote-control checking is on and
    * ManagerController reports any entry, message 200 shows a warning and the method returns
    * before a listener or target is set. If neither a local nor an auto scan was requested,
    * message 5 ends the session with result 1000. finish() does not stop this method, so in
    * background mode the scan calls below still run after the activity is asked to close.
    */
   private void startScanner() {
      this.scanner = new SmartMedicScannerImpl(this);
      if (this.rmCheckFlag && ManagerController.CheckRmControl(this.getApplicationContext()).size() > 0) {
         VLog.log(TAG, AppConfig.resolve(""));
         this.messageHandler.sendEmptyMessage(200);
         return;
      }

      this.scanner.setListener(new ScanProgressListener(this));
      this.scanner.setTargetPath(this.scanTargetPath);
      if (!this.localScanFlag && !this.scanAutoStart) {
         this.messageHandler.sendEmptyMessage(5);
      }

      if (Global.bBackgroundScan == 1) {
         if (!this.resultSent) {
            // Keep a result that sendResultBroadcast or onActivityResult already set.
            this.setResult(1000);
         }

         this.finish();
      }

      // The local and auto branches are independent, so both run when both flags are set.
      if (this.localScanFlag) {
         if (this.cacheFlag) {
            this.scanner.setScanMode(this.scanMode);
            this.scanner.startScan();
         } else {
            this.scanner.startFastScan();
         }
      }

      if (this.scanAutoStart) {
         this.scanner.runAutoScan();
      }

   }

   public static boolean getUpdateCheckFlag(BackgroundScanActivity activity) {
      return activity.updateCheckFlag;
   }

   public static boolean setUpdateCheckFlag(BackgroundScanActivity activity, boolean updateCheckFlag) {
      activity.updateCheckFlag = updateCheckFlag;
      return updateCheckFlag;
   }

   public static void SetScanListener(ScanResultListener listener) {
      sScanResultListener = listener;
   }

   /**
    * Maps the size of the banner list to a start index: limit is the banner count plus one, and
    * the result is 0 unless index - 1 reaches the limit. With 3 banners the limit is 4, so a size
    * of 4 gives 0 (3 < 4) and a size of 5 gives 4 (4 is not less than 4).
    */
   private int clampBannerIndex(int index) {
      int limit = AppConfig.getBannerCount(this.getApplicationContext()) + 1;
      return index - 1 < limit ? 0 : limit;
   }

   public static int getScanLevel(BackgroundScanActivity activity) {
      return activity.scanLevel;
   }

   public static int setScanProgress(BackgroundScanActivity activity, int progress) {
      activity.scanProgress = progress;
      return progress;
   }

   public static int getResourceId(BackgroundScanActivity activity, String type, String name) {
      return activity.getResourceId(type, name);
   }

   /**
    * Looks resources up by name in this app's own package. Resources.getIdentifier returns 0 when
    * no resource matches, which is why onCreate tests for 0 before calling setTheme.
    */
   private int getResourceId(String type, String name) {
      return this.getResources().getIdentifier(name, type, this.getPackageName());
   }

   public static AlertDialog getStopDialog(BackgroundScanActivity activity) {
      return activity.stopDialog;
   }

   /**
    * Loads an image from the class path, using a prefix from StringResolver followed by
    * resourceName. BitmapDrawable decodes the whole stream in its constructor, so the stream can
    * be closed before the drawable is returned.
    */
   public static Drawable loadDrawable(Class context, String resourceName) {
      InputStream inputStream = context.getResourceAsStream(new StringBuilder().insert(0, StringResolver.resolve((Object)"")).append(resourceName).toString());
      BitmapDrawable drawable = new BitmapDrawable(inputStream);

      try {
         inputStream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return drawable;
   }

   public static IMvcIsolService setMvcService(BackgroundScanActivity activity, IMvcIsolService service) {
      activity.mvcService = service;
      return service;
   }

   public static ScanHandler getMessageHandler(BackgroundScanActivity activity) {
      return activity.messageHandler;
   }

   public static DBManager getDBManager() {
      return sDBManager;
   }

   public static SmartMedicUpdater getUpdater(BackgroundScanActivity activity) {
      return activity.updater;
   }

   public static SmartMedicScannerImpl getScanner(BackgroundScanActivity activity) {
      return activity.scanner;
   }

   public static String getTag() {
      return TAG;
   }

   public static String getHostPackage(BackgroundScanActivity activity) {
      return activity.hostPackage;
   }

   public static String getCurrentPackage(BackgroundScanActivity activity) {
      return activity.currentPackage;
   }

   public static String setCurrentPackage(BackgroundScanActivity activity, String currentPackage) {
      activity.currentPackage = currentPackage;
      return currentPackage;
   }

   public static ArrayList getResultList(BackgroundScanActivity activity) {
      return activity.resultList;
   }

   public static ArrayList setResultList(BackgroundScanActivity activity, ArrayList list) {
      activity.resultList = list;
      return list;
   }

   public static Map getExtraMap(BackgroundScanActivity activity) {
      return activity.extraMap;
   }

   public static Map setExtraMap(BackgroundScanActivity activity, Map map) {
      activity.extraMap = map;
      return map;
   }

   /**
    * The content Intent reopens this activity with a snapshot of the session flags plus a final
    * extra set to true. The addFlags value is the platform's NEW_TASK, CLEAR_TOP and SINGLE_TOP
    * flags combined, so a tap reuses an existing instance. The PendingIntent flag value equals
    * PendingIntent.FLAG_IMMUTABLE.
    */
   private void showScanNotification() {
      String contentTitle = this.getString(this.getResourceId(AppConfig.resolve(""), StringResolver.resolve((Object)"")));
      String contentText = this.getString(this.getResourceId(AppConfig.resolve(""), StringResolver.resolve((Object)"")));
      String tickerText = this.getString(this.getResourceId(AppConfig.resolve(""), StringResolver.resolve((Object)"")));
      Intent intent = new Intent(this, BackgroundScanActivity.class);
      intent.putExtra(AppConfig.resolve(""), this.progressFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.updateFlag);
      intent.putExtra(AppConfig.resolve(""), this.notifyFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.rootCheckFlag);
      intent.putExtra(AppConfig.resolve(""), this.malwareOnlyFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.targetFlag);
      intent.putExtra(AppConfig.resolve(""), this.localScanFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.scanAutoStart);
      intent.putExtra(AppConfig.resolve(""), this.showResultFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.silentMode);
      intent.putExtra(AppConfig.resolve(""), this.hasMalwareFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.confirmFlag);
      intent.putExtra(AppConfig.resolve(""), this.retryFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.showNotificationFlag);
      intent.putExtra(AppConfig.resolve(""), this.backgroundFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.cacheFlag);
      intent.putExtra(AppConfig.resolve(""), this.useToastMessages);
      intent.putExtra(StringResolver.resolve((Object)""), this.integrityFlag);
      intent.putExtra(AppConfig.resolve(""), this.showAboutFlag);
      intent.putExtra(StringResolver.resolve((Object)""), true);
      intent.addFlags(872415232);
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 67108864);
      // Without showNotificationFlag nothing is posted, but the delayed cancel below is still
      // scheduled.
      if (this.showNotificationFlag) {
         AppConfig.resolve("");
         int sdkInt = Build.VERSION.SDK_INT;
         String channelId = StringResolver.resolve((Object)"");
         VLog.log(TAG, (new StringBuilder()).insert(0, AppConfig.resolve("")).append(sdkInt).toString());
         Notification notification = NotificationHelper.showNotification(this.getApplicationContext(), pendingIntent, contentText, contentTitle, tickerText, this.getResourceId(StringResolver.resolve((Object)""), channelId), this.ongoingFlag, this.silentMode);
         this.notificationManager = (NotificationManager)this.getSystemService(AppConfig.resolve(""));
         this.notificationManager.notify(NOTIFICATION_ID_RESULT, notification);
         this.notificationManager.cancel(NOTIFICATION_ID_SCAN);
      }

      if (this.delayedResultFlag) {
         // Message 20 cancels both notification ids after two seconds.
         this.messageHandler.sendEmptyMessageDelayed(20, 2000L);
      }

   }

   /**
    * Holds CommonUtil.checkRootLock for the whole body, so concurrent callers run these steps one
    * at a time. The method sleeps and waits on the updater, so it blocks its caller. If it ran on
    * the thread of messageHandler, none of the messages it posts would be handled until it
    * returned. The REQUEST_CODE_SCAN and REQUEST_CODE_UPDATE checks let a caller skip the
    * progress, cache and update steps.
    */
   private void dispatchStatusMessages(int requestCode) {
      CommonUtil.checkRootLock.lock();
      VLog.log(TAG, (new StringBuilder()).insert(0, AppConfig.resolve("")).append(requestCode).append(StringResolver.resolve((Object)"")).toString());
      if (this.progressFlag && this.busyFlag && requestCode != REQUEST_CODE_SCAN) {
         // Message 10 shows a spinner dialog, and this thread then waits one second before the
         // update work starts. Messages 11 further down dismiss the dialog.
         this.messageHandler.sendEmptyMessage(10);

         try {
            Thread.sleep(1000L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      // A NetworkNotAvailableException from the update check is printed, and message 11 still
      // dismisses the progress and start dialogs.
      if (this.networkFlag && requestCode != REQUEST_CODE_UPDATE) {
         try {
            if (false) {
               throw (NetworkNotAvailableException) null;
            }
            this.updater.checkUpdate();
         } catch (NetworkNotAvailableException e) {
            e.printStackTrace();
         }

         this.messageHandler.sendEmptyMessage(11);
      }

      if (this.cacheFlag && requestCode != REQUEST_CODE_SCAN && this.updateFlag) {
         this.updater.isUpdateFileReady();
      }

      if (this.updateCheckFlag && requestCode != REQUEST_CODE_SCAN) {
         try {
            this.updater.isUpdateComplete();
         } catch (NetworkNotAvailableException e) {
            e.printStackTrace();
         }

         this.messageHandler.sendEmptyMessage(11);
      }

      if (this.progressFlag && this.busyFlag && requestCode != 101) {
         this.messageHandler.sendEmptyMessage(11);
      }

      try {
         // Toasts 13 and 9 are chosen only when no scan is busy and Util.getRootState differs from
         // the respective value. Any exception from the root-state query is swallowed, so the lock
         // is still released below.
         if (!this.busyFlag && this.progressFlag && this.updateFlag && requestCode != 101 && !Util.getRootState().equals(AppConfig.resolve(""))) {
            this.messageHandler.sendEmptyMessage(13);
         }

         if (!this.busyFlag && this.progressFlag && this.notifyFlag && requestCode != 101 && !Util.getRootState().equals(StringResolver.resolve((Object)""))) {
            this.messageHandler.sendEmptyMessage(9);
         }
      } catch (Exception e) {
         ;
      }

      CommonUtil.checkRootLock.unlock();
      VLog.log(TAG, (new StringBuilder()).insert(0, AppConfig.resolve("")).append(requestCode).append(StringResolver.resolve((Object)"")).toString());
   }

   /**
    * delayMs is only written to the debug log and sets no timing. The toast is built once from
    * layoutId, centered (gravity 17) with the long duration (1), and shown at once. An
    * OutOfMemoryError while inflating is printed instead of crashing.
    */
   private void showDelayedToast(int layoutId, int delayMs) {
      if (Global.debug) {
         Log.d(TAG, (new StringBuilder()).insert(0, StringResolver.resolve((Object)"")).append(delayMs).toString());
      }

      try {
         if (sToast == null) {
            sToast = new Toast(this.getApplicationContext());
            sToast.setView(LayoutInflater.from(this.getApplicationContext()).inflate(layoutId, null));
            sToast.setGravity(17, 0, 0);
            sToast.setDuration(1);
            sToast.show();
         }
      } catch (OutOfMemoryError e) {
         e.printStackTrace();
      }

   }

   /**
    * Fallback used by handleMessage when a dialog cannot be shown because the activity is
    * finishing. BackgroundScan receives the message text and a request code: 1200 for messages 98,
    * 93 and 94, 1210 for 96, 1220 for 95, 1240 for 92 and 1250 for 200.
    */
   private void launchBackgroundScan(int requestCode, String message) {
      Intent intent = new Intent(this, BackgroundScan.class);
      intent.putExtra(StringResolver.resolve((Object)""), true);
      intent.putExtra(AppConfig.resolve(""), this.packageNameExtra);
      intent.putExtra(StringResolver.resolve((Object)""), false);
      intent.putExtra(AppConfig.resolve(""), this.ongoingFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.delayedResultFlag);
      intent.putExtra(AppConfig.resolve(""), requestCode);
      intent.putExtra(StringResolver.resolve((Object)""), message);
      intent.putExtra(AppConfig.resolve(""), this.malwareOnlyFlag);
      if (requestCode == 1200) {
         // Only the 1200 case adds the platform's CLEAR_TOP flag (67108864) to the launch.
         intent.addFlags(67108864);
      }

      IntentLauncher.launch(this, intent);
   }

   /**
    * Runs each message code posted to messageHandler; runHandleMessage exposes it to the helper
    * classes. Codes 0 and 1 refresh the progress views. Codes in the 90s and 200 show blocking
    * dialogs whose listeners continue the flow, and 97 decides between the result dialog and
    * finishing with result 1000. Codes not listed in the switch are ignored.
    */
   private void handleMessage(Message message) {
      AlertDialog dialog;
      String displayText;
      switch(message.what) {
      case 0:
         this.progressMaxTerm();

         if (this.currentPackage != null) {
            // Package names over 28 characters are shortened to the first 10, a separator and the
            // last 15. For a 40-character name that is indices 0 to 9 followed by 25 to 39.
            if (this.currentPackage.length() > 28) {
               displayText = (new StringBuilder()).insert(0, this.currentPackage.substring(0, 10)).append(StringResolver.resolve((Object)"")).toString();
               String shortPkg = this.currentPackage.substring(this.currentPackage.length() - 15);
               displayText = (new StringBuilder()).insert(0, displayText).append(shortPkg).toString();
            } else {
               displayText = this.currentPackage;
            }
         } else {
            displayText = "";
         }

         this.statusTextView.setText((new StringBuilder()).insert(0, AppConfig.resolve("")).append(displayText).toString());
         this.progressTextView.setText((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")).append(this.scanProgress).toString());
         // Only code 0 refreshes the count view; code 1 updates the progress alone.
         this.countTextView.setText((new StringBuilder()).insert(0, AppConfig.resolve("")).append(this.scanCount).toString());
         break;
      case 1:
         this.progressMaxTerm();

         if (this.currentPackage != null) {
            if (this.currentPackage.length() > 28) {
               displayText = (new StringBuilder()).insert(0, this.currentPackage.substring(0, 10)).append(StringResolver.resolve((Object)"")).toString();
               String shortPkg = this.currentPackage.substring(this.currentPackage.length() - 15);
               displayText = (new StringBuilder()).insert(0, displayText).append(shortPkg).toString();
            } else {
               displayText = this.currentPackage;
            }
         } else {
            displayText = "";
         }

         this.statusTextView.setText((new StringBuilder()).insert(0, AppConfig.resolve("")).append(displayText).toString());
         this.progressTextView.setText((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")).append(this.scanProgress).toString());
         break;
      case 3:
         this.closeButton.setEnabled(true);
         break;
      case 4:
         AlertDialog closeDialog = new AlertDialog.Builder(this).setTitle(AppConfig.resolve("")).setMessage(StringResolver.resolve((Object)"")).setCancelable(false).setPositiveButton(AppConfig.resolve(""), new CloseDialogListener(this)).create();
         if (!this.isFinishing() && closeDialog != null) {
            closeDialog.show();
         }
         break;
      case 5:
         // Ends the session, which startScanner requests when neither a local nor an auto scan was
         // asked for.
         Global.ToastMessage(this.getApplicationContext(), 5);
         this.setResult(1000);
         this.cancelToast();
         this.finish();
         break;
      case 6:
         this.showScanStartDialog();
         break;
      case 9:
         Global.ToastMessage(this.getApplicationContext(), 9);
         break;
      case 10:
         this.progressDialog = new ProgressDialog(this);
         this.progressDialog.setProgressStyle(0);
         this.progressDialog.setMessage(StringResolver.resolve((Object)""));
         if (!this.isFinishing() && this.progressDialog != null) {
            this.progressDialog.show();
         }
         break;
      case 11:
         if (this.progressDialog != null && !this.isFinishing()) {
            this.progressDialog.dismiss();
         }

         if (this.startDialog != null && !this.isFinishing()) {
            this.startDialog.dismiss();
         }
         break;
      case 12:
         // With useToastMessages off, a spinner dialog is shown instead of the toast. It replaces
         // progressDialog, so message 11 dismisses this one.
         if (this.useToastMessages) {
            Global.ToastMessage(this.getApplicationContext(), 12);
         } else {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setProgressStyle(0);
            this.progressDialog.setMessage(AppConfig.resolve(""));
            if (!this.isFinishing() && this.progressDialog != null) {
               this.progressDialog.show();
            }
         }
         break;
      case 13:
         Global.ToastMessage(this.getApplicationContext(), 13);
         break;
      case 14:
         Global.ToastMessage(this.getApplicationContext(), 14);
         break;
      case 15:
         Global.ToastMessage(this.getApplicationContext(), 15);
         break;
      case 20:
         // The notifications are cancelled through NotificationHelper. The manager fetched here
         // only gates that call.
         this.notificationManager = (NotificationManager)this.getSystemService(StringResolver.resolve((Object)""));
         if (this.notificationManager != null) {
            NotificationHelper.cancelNotification(this.getApplicationContext(), NOTIFICATION_ID_RESULT);
            NotificationHelper.cancelNotification(this.getApplicationContext(), NOTIFICATION_ID_SCAN);
         }
         break;
      case 92:
         // Posted by prepareScan when Util.checkPrerequisites fails.
         String errorMsg = this.getString(this.getResourceId(AppConfig.resolve(""), StringResolver.resolve((Object)"")));
         dialog = new AlertDialog.Builder(this).setTitle(this.dialogTitle).setMessage(errorMsg).setCancelable(false).setPositiveButton(this.getString(this.getResourceId(AppConfig.resolve(""), StringResolver.resolve((Object)""))), new PrerequisiteDialogListener(this)).create();
         if (!this.isFinishing() && dialog != null) {
            this.cancelToast();
            dialog.show();
         } else if (this.isFinishing()) {
            this.launchBackgroundScan(1240, errorMsg);
         }
         break;
      case 93:
         String rootedMsg;
         // useDefaultTitle puts the rooting app's label found in prepareScan in front of the
         // resource text; otherwise the text is used alone.
         if (this.useDefaultTitle) {
            rootedMsg = (new StringBuilder()).insert(0, this.rootingAppName).append(AppConfig.resolve("")).append(this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")))).toString();
         } else {
            rootedMsg = this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
         }

         dialog = new AlertDialog.Builder(this).setTitle(this.dialogTitle).setMessage(rootedMsg).setCancelable(false).setPositiveButton(this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve(""))), new RootingAppDialogListener(this)).create();
         if (!this.isFinishing() && dialog != null) {
            this.cancelToast();
            dialog.show();
         } else if (this.isFinishing()) {
            this.launchBackgroundScan(1200, rootedMsg);
         }
         break;
      case 94:
         String unknownMsg = this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
         dialog = new AlertDialog.Builder(this).setTitle(this.dialogTitle).setMessage(unknownMsg).setCancelable(false).setPositiveButton(this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve(""))), new RootingDialogListener(this)).create();
         if (!this.isFinishing() && dialog != null) {
            this.cancelToast();
            dialog.show();
         } else if (this.isFinishing()) {
            this.launchBackgroundScan(1200, unknownMsg);
         }
         break;
      case 95:
         AlertDialog retryDialog = new AlertDialog.Builder(this).setTitle(this.dialogTitle).setMessage(this.retryMessage).setCancelable(false).setPositiveButton(this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve(""))), new ScanRetryListener(this)).create();
         if (!this.isFinishing() && retryDialog != null) {
            this.cancelToast();
            retryDialog.show();
         } else if (this.isFinishing()) {
            this.launchBackgroundScan(1220, this.retryMessage);
         }
         break;
      case 96:
         // The only dialog with two buttons. ScanConfirmListener and ConfirmNegativeListener
         // receive this activity; sScanState is not changed anywhere in this class.
         AlertDialog updateDialog = new AlertDialog.Builder(this).setTitle(this.dialogTitle).setMessage(this.confirmMessage).setCancelable(false).setPositiveButton(this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve(""))), new ScanConfirmListener(this)).setNegativeButton(this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve(""))), new ConfirmNegativeListener(this)).create();
         if (!this.isFinishing() && updateDialog != null) {
            this.cancelToast();
            updateDialog.show();
         } else if (this.isFinishing()) {
            this.launchBackgroundScan(1210, this.confirmMessage);
         }
         break;
      case 97:
         this.cancelToast();
         // Three consumers read the refreshed list in turn: the optional save to appListPath on
         // its own thread, the static scan listener, and the result view. renewalVList is called
         // again for each of them.
         PackageManager packageManager = this.getApplicationContext().getPackageManager();
         if (this.saveAppListFlag && this.appListPath != null && !this.appListPath.equalsIgnoreCase("")) {
            ArrayList savedList = sDBManager.renewalVList(packageManager, sDBManager.getVList());
            if (savedList != null || savedList.size() > 0) {
               AppListSaveThread appListSaveThread = new AppListSaveThread(this.getApplicationContext(), this.appListPath, savedList);
               appListSaveThread.start();
            }
         }

         if (sScanResultListener != null) {
            ArrayList scanResults = sDBManager.renewalVList(packageManager, sDBManager.getVList());
            if (scanResults != null || scanResults.size() > 0) {
               sScanResultListener.onScanComplete(scanResults);
            }
         }

         // malwareOnlyFlag true selects getVList and false selects getMalwareList. An empty or
         // null result ends the session with result 1000, which is also broadcast.
         this.resultList = sDBManager.renewalVList(packageManager, this.malwareOnlyFlag ? sDBManager.getVList() : sDBManager.getMalwareList());
         if (this.resultList != null && this.resultList.size() >= 1) {
            this.showScanResultDialog();
         } else {
            this.setResult(1000);
            this.sendResultBroadcast(1000);
            this.finish();
         }
         break;
      case 98:
         AlertDialog valueDialog = new AlertDialog.Builder(this).setTitle(this.dialogTitle).setMessage(this.errorMessage).setCancelable(false).setPositiveButton(this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve(""))), new ErrorDialogListener(this)).create();
         if (!this.isFinishing() && valueDialog != null) {
            this.cancelToast();
            valueDialog.show();
         } else if (this.isFinishing()) {
            this.launchBackgroundScan(1200, this.errorMessage);
         }
         break;
      case 99:
         // Result 1100 is the only result code here other than 1000 and the codes forwarded from
         // ResultLogActivity.
         this.setResult(1100);
         this.finish();
         break;
      case 200:
         // appName ends up as the dialog message and runningMsg as its title.
         String appName = this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
         String runningMsg = this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
         AlertDialog runningDialog = new AlertDialog.Builder(this).setTitle(runningMsg).setMessage(appName).setCancelable(false).setPositiveButton(this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve(""))), new RemoteControlDialogListener(this)).create();
         if (!this.isFinishing() && runningDialog != null) {
            this.cancelToast();
            runningDialog.show();
         } else if (this.isFinishing()) {
            this.launchBackgroundScan(1250, appName);
         }
      }

   }

   public static void runStartResultLogActivity(BackgroundScanActivity activity) {
      activity.startResultLogActivity();
   }

   public static void runDispatchStatusMessages(BackgroundScanActivity activity, int requestCode) {
      activity.dispatchStatusMessages(requestCode);
   }

   public static void runHandleMessage(BackgroundScanActivity activity, Message message) {
      activity.handleMessage(message);
   }

   public static boolean getUpdateFlag(BackgroundScanActivity activity) {
      return activity.updateFlag;
   }

   public static boolean setStopScanFlag(BackgroundScanActivity activity, boolean stopScanFlag) {
      activity.stopScanFlag = stopScanFlag;
      return stopScanFlag;
   }

   /**
    * Returns true only when the scan may go ahead. With checkOnly, no dialog or delayed message is
    * posted and any positive root finding returns false at once. The identifier from scanner.scan
    * is parsed with Integer.parseInt, so a non-numeric value throws NumberFormatException out of
    * this method. Values above 0 count as findings: 3 posts 94, 4 posts 93, and otherwise
    * errorFlag posts 98 and returns. confirmFlag or retryFlag posts 96 or 95 and falls through to
    * the wait loop. This must run on a worker thread, because the loop below keeps polling while
    * those dialogs are up.
    */
   private boolean prepareScan(boolean checkOnly) {
      if (!Util.checkPrerequisites(this.getApplicationContext(), true)) {
         if (!checkOnly) {
            this.messageHandler.sendEmptyMessage(92);
         }

         return false;
      }

      if (checkOnly) {
         VLog.log(TAG, StringResolver.resolve((Object)""));
      }

      VLog.log(TAG, AppConfig.resolve(""));
      // A new scanner replaces any earlier one. sScanState is reset to 0 before the checks so that
      // the wait below starts clean.
      this.scanner = new SmartMedicScannerImpl(this);
      this.scanner.setTargetPath(this.scanTargetPath);
      sScanState = 0;
      if (this.rootCheckFlag && (this.errorFlag || this.confirmFlag || this.retryFlag)) {
         VLog.log(TAG, StringResolver.resolve((Object)""));
         // The native engine reads these two static fields during the scan call that follows, so
         // they must be set first.
         SmartMedicJni.checkSUFile = this.checkSuFlags;
         SmartMedicJni.rooting_DelayExit = this.rootingDelay;
         String[] rootPackageInfo = new String[2];
         String exceptIdentifier = this.scanner.scan(this.deepScanFlag, rootPackageInfo);
         // With no finding and bit 2 of checkSuFlags set, a bound and ready isolation service
         // replaces the identifier with an AppConfig value.
         if (Integer.parseInt(exceptIdentifier) < 1 && this.serviceBound && (this.checkSuFlags & 2) == 2 && ApkUtils.isServiceReady(this.mvcService)) {
            exceptIdentifier = AppConfig.resolve("");
         }

         VLog.log(TAG, StringResolver.resolve((Object)""));
         // When Global.checkRootProcess is off, this one identifier is mapped to another value
         // before the root-app lookup below.
         if (!Global.checkRootProcess && AppConfig.resolve("").equals(exceptIdentifier)) {
            exceptIdentifier = StringResolver.resolve((Object)"");
         }

         String rootPackage;
         if (AppConfig.resolve("").equals(exceptIdentifier)) {
            this.rootingAppName = rootPackageInfo[0];
            if (Global.debug) {
               Log.d(TAG, (new StringBuilder()).insert(0, StringResolver.resolve((Object)"")).append(rootPackageInfo[0]).toString());
            }

            rootPackage = this.rootingAppName;
            if (rootPackage != null && rootPackage != "") {
               // The raw entry in rootPackageInfo[0] is turned into a display name. When no name
               // is found, the identifier is replaced, which changes the branch taken below.
               this.rootingAppName = CommonUtil.findRootingAppName(this, rootPackage);
               if (this.rootingAppName == null) {
                  exceptIdentifier = AppConfig.resolve("");
               }
            } else {
               this.rootingAppName = "";
            }
         }

         VLog.log(TAG, StringResolver.resolve((Object)""));
         if (Integer.parseInt(exceptIdentifier) > 0) {
            if (checkOnly) {
               return false;
            }

            if (this.rootingDelay > 0) {
               // The cancel fires 4 seconds before rootingDelay runs out, or at once below 4. For
               // example, 10 gives 6 * 1000 = 6000 ms and 3 gives 0.
               int delaySeconds = this.rootingDelay < 4 ? 0 : this.rootingDelay - 4;
               this.messageHandler.sendEmptyMessageDelayed(20, delaySeconds * 1000);
            }

            if (Integer.parseInt(exceptIdentifier) == 3) {
               this.messageHandler.sendEmptyMessage(94);
               return false;
            }

            if (Integer.parseInt(exceptIdentifier) == 4) {
               this.messageHandler.sendEmptyMessage(93);
               return false;
            }

            if (this.errorFlag) {
               this.messageHandler.sendEmptyMessage(98);
               return false;
            }

            // The dialogs for these messages set the scan state that the loop below waits for.
            if (this.confirmFlag) {
               this.messageHandler.sendEmptyMessage(96);
            } else if (this.retryFlag) {
               this.messageHandler.sendEmptyMessage(95);
            }
         } else {
            // No finding, or no root check in these modes, lets the scan proceed without waiting
            // on a dialog.
            sScanState = 1;
         }
      } else {
         sScanState = 1;
      }

      VLog.log(TAG, AppConfig.resolve(""));

      // Polls every 300 ms. Interruptions are ignored, so only a change of sScanState ends the
      // loop.
      while(sScanState == 0) {
         try {
            Thread.sleep(300L);
         } catch (Exception e) {
            ;
         }
      }

      VLog.log(TAG, (new StringBuilder()).insert(0, StringResolver.resolve((Object)"")).append(sScanState).toString());
      VLog.log(TAG, AppConfig.resolve(""));
      return sScanState == 1;
   }

   /**
    * Unlike showScanNotification, this posts whether or not showNotificationFlag is set. It fills
    * each result map in place through loadBaseInfo before the notification goes up, so the list
    * already holds path, size and label when ResultLogActivity or the dialog uses it.
    */
   private void showResultNotification() {
      if (Global.debug) {
         Log.d(TAG, AppConfig.resolve(""));
      }

      String contentTitle = this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
      String contentText = this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
      String tickerText = this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
      Intent intent = new Intent(this, ResultLogActivity.class);
      if (this.resultList != null) {
         for(int i = 0; i < this.resultList.size(); ++i) {
            Map appInfo = (Map)this.resultList.get(i);
            this.loadBaseInfo(appInfo);
         }
      }

      intent.putExtra(StringResolver.resolve((Object)""), this.packageNameExtra);
      intent.putExtra(AppConfig.resolve(""), false);
      intent.putExtra(StringResolver.resolve((Object)""), this.progressFlag);
      intent.putExtra(AppConfig.resolve(""), this.updateFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.notifyFlag);
      intent.putExtra(AppConfig.resolve(""), this.rootCheckFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.malwareOnlyFlag);
      intent.putExtra(AppConfig.resolve(""), this.targetFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.localScanFlag);
      intent.putExtra(AppConfig.resolve(""), this.scanAutoStart);
      intent.putExtra(StringResolver.resolve((Object)""), this.showResultFlag);
      intent.putExtra(AppConfig.resolve(""), this.silentMode);
      intent.putExtra(StringResolver.resolve((Object)""), this.hasMalwareFlag);
      intent.putExtra(AppConfig.resolve(""), this.confirmFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.retryFlag);
      intent.putExtra(AppConfig.resolve(""), this.showNotificationFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.ongoingFlag);
      intent.putExtra(AppConfig.resolve(""), this.delayedResultFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.cacheFlag);
      intent.putExtra(AppConfig.resolve(""), this.backgroundFlag);
      intent.putExtra(StringResolver.resolve((Object)""), this.showNotificationFlag);
      intent.putExtra(AppConfig.resolve(""), this.malwareOnlyFlag);
      intent.addFlags(872415232);
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 67108864);
      StringResolver.resolve((Object)"");
      String channelId = AppConfig.resolve("");
      Notification notification = NotificationHelper.showNotification(this.getApplicationContext(), pendingIntent, contentText, contentTitle, tickerText, this.getResourceId(StringResolver.resolve((Object)""), channelId), this.ongoingFlag, this.silentMode);
      this.notificationManager = (NotificationManager)this.getSystemService(AppConfig.resolve(""));
      this.notificationManager.cancel(NOTIFICATION_ID_RESULT);
      this.notificationManager.notify(NOTIFICATION_ID_SCAN, notification);
   }

   public static boolean getScanAutoStart(BackgroundScanActivity activity) {
      return activity.scanAutoStart;
   }

   public static boolean setLocalScanFlag(BackgroundScanActivity activity, boolean localScanFlag) {
      activity.localScanFlag = localScanFlag;
      return localScanFlag;
   }

   public static int incrementScanCount(BackgroundScanActivity activity) {
      return activity.scanCount++;
   }

   public static int setScanCount(BackgroundScanActivity activity, int count) {
      activity.scanCount = count;
      return count;
   }

   public static String getExtraText(BackgroundScanActivity activity) {
      return activity.extraText;
   }

   /**
    * Always sets the result and resultSent. A broadcast goes out only in background mode with
    * Global.useBroadcast. An explicit copy is sent to each receiver of the action inside this
    * app's own package, comparing names without regard to case. If none matches, an implicit
    * broadcast is sent whose action is the package name plus an AppConfig suffix.
    */
   private void sendResultBroadcast(int resultCode) {
      this.setResult(resultCode);
      this.resultSent = true;
      if (Global.bBackgroundScan == 1 && Global.useBroadcast) {
         Intent sendIntent = new Intent();
         String ACTION = AppConfig.resolve("");
         sendIntent.setAction(ACTION);
         sendIntent.putExtra(StringResolver.resolve((Object)""), resultCode);
         boolean sent = false;

         for (ResolveInfo ri : this.getPackageManager().queryBroadcastReceivers(sendIntent, 0)) {
            if (this.getPackageName().equalsIgnoreCase(ri.activityInfo.applicationInfo.packageName)) {
               VLog.log(TAG, (new StringBuilder()).insert(0, AppConfig.resolve("")).append(this.getPackageName()).append(StringResolver.resolve((Object)"")).append(ACTION).toString());
               VLog.log(TAG, (new StringBuilder()).insert(0, AppConfig.resolve("")).append(ri.activityInfo.applicationInfo.packageName).append(StringResolver.resolve((Object)"")).append(ri.activityInfo.name).toString());
               Intent sendIntent2 = new Intent(sendIntent);
               sendIntent2.setComponent(new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name));
               this.sendBroadcast(sendIntent2);
               sent = true;
            }
         }

         if (!sent) {
            Intent sendIntent2 = new Intent();
            String ACTION2 = (new StringBuilder()).insert(0, this.getPackageName()).append(AppConfig.resolve("")).toString();
            sendIntent2.setAction(ACTION2);
            sendIntent2.putExtra(StringResolver.resolve((Object)""), resultCode);
            VLog.log(TAG, (new StringBuilder()).insert(0, AppConfig.resolve("")).append(ACTION2).toString());
            this.sendBroadcast(sendIntent2);
         }

      }
   }

   public static void runStartScanner(BackgroundScanActivity activity) {
      activity.startScanner();
   }

   public static boolean getCloseOnDone(BackgroundScanActivity activity) {
      return activity.closeOnDone;
   }

   public static boolean setBusyFlag(BackgroundScanActivity activity, boolean busy) {
      activity.busyFlag = busy;
      return busy;
   }

   public static boolean getNotifyFlag(BackgroundScanActivity activity) {
      return activity.notifyFlag;
   }

   public static boolean runPrepareScan(BackgroundScanActivity activity, boolean checkOnly) {
      return activity.prepareScan(checkOnly);
   }

   private void cancelToast() {
      if (sToast != null) {
         sToast.cancel();
         sToast = null;
      }

   }

   public static boolean getShowResultFlag(BackgroundScanActivity activity) {
      return activity.showResultFlag;
   }

   public static boolean setNetworkFlag(BackgroundScanActivity activity, boolean networkFlag) {
      activity.networkFlag = networkFlag;
      return networkFlag;
   }

   /**
    * Works on the given map and returns that same instance. It adds the APK path, the APK size in
    * bytes (from the file channel) as a string, and the app label. On any failure, such as an
    * uninstalled package, the error is printed and the map comes back with whatever entries were
    * already added.
    */
   public Map loadBaseInfo(Map appInfo) {
      String packageName = (String)appInfo.get(AppConfig.resolve(""));
      try {
         ApplicationInfo applicationInfo = this.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
         appInfo.put(StringResolver.resolve((Object)""), applicationInfo.sourceDir);
         FileInputStream stream = new FileInputStream(applicationInfo.sourceDir);
         long size = stream.getChannel().size();
         appInfo.put(AppConfig.resolve(""), String.valueOf(size));
         appInfo.put(StringResolver.resolve((Object)""), applicationInfo.loadLabel(this.getPackageManager()).toString());
         stream.close();
         return appInfo;
      } catch (Exception e) {
         e.printStackTrace();
         return appInfo;
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (Global.debug) {
         Log.d(TAG, (new StringBuilder()).insert(0, AppConfig.resolve("")).append(resultCode).toString());
      }

      // Only the ResultLogActivity round trip is handled: its result code becomes this activity's
      // result, and the session ends.
      if (requestCode == REQUEST_CODE_RESULT) {
         this.setResult(resultCode);
         this.resultSent = true;
         this.finish();
      }

   }

   @Override
   public void onBackPressed() {
      // backAllowed is only set on the about screen, so during a scan the back key does nothing.
      if (this.backAllowed) {
         super.onBackPressed();
      }

   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   /**
    * Order matters here. The window feature and transition are set before any content. The
    * integrity flag reaches SmartMedic before init, and a failed native load ends with result 1000
    * before any other work. All extras are read before the Global flags are published, and those
    * flags are published before the toast, notification and thread decisions that read them. The
    * tail chooses one of four outcomes: post stored results for a label extra, start a ScanThread,
    * post results already in the database, or finish.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      Constants.product_version = "";
      super.onCreate(savedInstanceState);
      // Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before setContentView.
      this.requestWindowFeature(1);
      this.overridePendingTransition(0, 0);
      Intent intent = this.getIntent();
      if (intent == null) {
         return;
      }

      this.integrityFlag = intent.getBooleanExtra(StringResolver.resolve((Object)""), true);
      SmartMedic.integrityCheckEnabled = this.integrityFlag;
      SmartMedic.enabled = this.enabledFlag;

      try {
         SmartMedic.init(this);
      } catch (Exception e) {
         e.printStackTrace();
      }

      StringBuilderHelper.logBoolean((new StringBuilder()).insert(0, AppConfig.resolve("")), SmartMedicJni.loaded, TAG);
      VLog.log(TAG, StringResolver.resolve((Object)""));
      if (!SmartMedicJni.loaded) {
         this.setResult(1000);
         this.finish();
         return;
      }

      if (sDBManager == null) {
         sDBManager = DBManager.getInstance(this.getApplicationContext(), AppConfig.resolve(""), null, 2);
      }

      // Each launch clears the scan list left by an earlier session before anything new is
      // recorded.
      sDBManager.deleteVList();
      // Default dialog texts from resources. Extras read further down can replace the error,
      // confirm and retry texts.
      this.errorMessage = this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
      this.confirmMessage = this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
      this.retryMessage = this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
      this.dialogTitle = this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
      // cacheFlag is read this early so the about screen can use it. It is read again from the
      // extras below, and the later value is the one the scan uses.
      this.cacheFlag = intent.getBooleanExtra(StringResolver.resolve((Object)""), false);
      this.updater = new SmartMedicUpdaterImpl(this);
      this.aboutFlag = intent.getBooleanExtra(AppConfig.resolve(""), false);
      if (this.aboutFlag) {
         // Global.bShowAbout still holds the value an earlier launch stored, since this launch
         // stores its own only further down.
         int showAbout = Global.bShowAbout;
         if (showAbout == 1) {
            if (this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")) != 0) {
               this.setTheme(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
            }

            this.setContentView(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
            TextView appName = (TextView)this.findViewById(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
            ImageView appIcon = (ImageView)this.findViewById(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
            RelativeLayout layout = (RelativeLayout)this.findViewById(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
            appName.setText(ApkUtils.getAppName(this.getApplicationContext()));
            appIcon.setImageDrawable(this.getApplicationInfo().loadIcon(this.getPackageManager()));
            layout.setOnClickListener(new ScanActivityBackListener(this));
            this.bannerListener = this;
            VLog.log(TAG, (new StringBuilder()).insert(0, StringResolver.resolve((Object)"")).append(ApkUtils.getVersionName(this.getApplicationContext())).toString());
            this.titleTextView = (TextView)this.findViewById(this.getResourceId(AppConfig.resolve(""), StringResolver.resolve((Object)"")));
            this.bannerTextView = (TextView)this.findViewById(this.getResourceId(AppConfig.resolve(""), StringResolver.resolve((Object)"")));
            if (this.cacheFlag) {
               this.versionTextView = (TextView)this.findViewById(this.getResourceId(AppConfig.resolve(""), StringResolver.resolve((Object)"")));
               if (this.versionTextView != null) {
                  this.versionTextView.setText((new StringBuilder()).insert(0, AppConfig.resolve("")).append(this.updater.getUpdateStatus()).toString());
               }
            } else {
               this.versionTextView = (TextView)this.findViewById(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
               if (this.versionTextView != null) {
                  // Visibility 8 is View.GONE, so the version line takes no space when caching is
                  // off.
                  this.versionTextView.setVisibility(8);
               }
            }

            this.bannerTextView.setText((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")).append(this.updater.getVersionText()).toString());
            this.titleTextView.setText((new StringBuilder()).insert(0, AppConfig.resolve("")).append(this.updater.getUpdateDir()).toString());
            this.backAllowed = true;
         } else if (showAbout == -1) {
            // A stored value of -1 closes the about screen at once and removes the scan-time
            // notification.
            this.finish();
            NotificationHelper.cancelNotification(this.getApplicationContext(), NOTIFICATION_ID_RESULT);
         }
      }

      this.resumeFlag = intent.getBooleanExtra(StringResolver.resolve((Object)""), false);
      this.progressFlag = intent.getBooleanExtra(AppConfig.resolve(""), true);
      this.updateFlag = intent.getBooleanExtra(StringResolver.resolve((Object)""), true);
      this.notifyFlag = intent.getBooleanExtra(AppConfig.resolve(""), true);
      this.rootCheckFlag = intent.getBooleanExtra(StringResolver.resolve((Object)""), true);
      this.malwareOnlyFlag = intent.getBooleanExtra(AppConfig.resolve(""), true);
      this.checkSuFlags = intent.getIntExtra(StringResolver.resolve((Object)""), 0);
      this.localScanFlag = intent.getBooleanExtra(AppConfig.resolve(""), false);
      this.scanAutoStart = intent.getBooleanExtra(StringResolver.resolve((Object)""), false);
      this.targetFlag = intent.getBooleanExtra(AppConfig.resolve(""), false);
      this.saveAppListFlag = intent.getBooleanExtra(StringResolver.resolve((Object)""), false);
      this.appListPath = intent.getStringExtra(AppConfig.resolve(""));
      this.closeOnDone = intent.getBooleanExtra(StringResolver.resolve((Object)""), false);
      this.hostPackage = intent.getStringExtra(AppConfig.resolve(""));
      this.showResultFlag = intent.getBooleanExtra(StringResolver.resolve((Object)""), true);
      this.hasMalwareFlag = intent.getBooleanExtra(AppConfig.resolve(""), false);
      this.silentMode = intent.getBooleanExtra(StringResolver.resolve((Object)""), false);
      this.extraFlag = intent.getBooleanExtra(AppConfig.resolve(""), false);
      this.errorFlag = intent.getBooleanExtra(StringResolver.resolve((Object)""), false);
      this.confirmFlag = intent.getBooleanExtra(AppConfig.resolve(""), false);
      this.retryFlag = intent.getBooleanExtra(StringResolver.resolve((Object)""), false);
      if (intent.getStringExtra(AppConfig.resolve("")) != null) {
         this.errorMessage = intent.getStringExtra(StringResolver.resolve((Object)""));
      }

      if (intent.getStringExtra(AppConfig.resolve("")) != null) {
         this.confirmMessage = intent.getStringExtra(StringResolver.resolve((Object)""));
      }

      if (intent.getStringExtra(AppConfig.resolve("")) != null) {
         this.retryMessage = intent.getStringExtra(StringResolver.resolve((Object)""));
      }

      this.packageNameExtra = intent.getStringExtra(AppConfig.resolve(""));
      this.foregroundFlag = intent.getBooleanExtra(StringResolver.resolve((Object)""), false);
      this.deepScanFlag = intent.getBooleanExtra(AppConfig.resolve(""), true);
      this.useDefaultTitle = intent.getBooleanExtra(StringResolver.resolve((Object)""), true);
      this.cacheFlag = intent.getBooleanExtra(AppConfig.resolve(""), false);
      this.showNotificationFlag = intent.getBooleanExtra(StringResolver.resolve((Object)""), true);
      this.showToastFlag = intent.getBooleanExtra(AppConfig.resolve(""), true);
      this.showWarningFlag = intent.getBooleanExtra(StringResolver.resolve((Object)""), true);
      this.backgroundFlag = intent.getBooleanExtra(AppConfig.resolve(""), this.backgroundFlag);
      this.extraText = intent.getStringExtra(StringResolver.resolve((Object)""));
      this.scanLevel = intent.getIntExtra(AppConfig.resolve(""), 1);
      this.scanMode = intent.getIntExtra(StringResolver.resolve((Object)""), 1);
      this.rootingDelay = intent.getIntExtra(AppConfig.resolve(""), 0);
      this.rmCheckFlag = intent.getBooleanExtra(StringResolver.resolve((Object)""), false);
      this.updateUrl = intent.getStringExtra(AppConfig.resolve(""));
      if (this.updateUrl != null) {
         this.updater.setUpdateUrl(this.updateUrl);
      }

      // A positive rootingDelay under 3 is raised to 3: 1 and 2 become 3, while 0 (off) and larger
      // values are kept.
      if (this.rootingDelay > 0 && this.rootingDelay < 3) {
         this.rootingDelay = 3;
      }

      this.ongoingFlag = intent.getBooleanExtra(StringResolver.resolve((Object)""), false);
      this.delayedResultFlag = intent.getBooleanExtra(AppConfig.resolve(""), false);
      Context ctxRef = this.getApplicationContext();
      boolean restrictedEnv;
      // Release builds count as restricted on an emulator ABI. Debuggable builds count as
      // restricted when a marker file exists under the data directory. A restricted environment
      // turns caching off.
      if (!SmartMedic.isDebuggable(this.getApplicationContext())) {
         restrictedEnv = SmartMedic.isEmulatorAbi(this.getApplicationContext());
      } else {
         String dataDir = ApkUtils.getDataDir(ctxRef);
         String filePath = (new StringBuilder()).insert(0, dataDir).append(StringResolver.resolve((Object)"")).toString();
         File profileFile = new File(filePath);
         restrictedEnv = profileFile.exists();
      }

      VLog.log(TAG, (new StringBuilder()).insert(0, AppConfig.resolve("")).append(restrictedEnv).toString());
      if (restrictedEnv) {
         this.cacheFlag = false;
         VLog.log(TAG, StringResolver.resolve((Object)""));
      }

      // Caching implies background mode, which sets Global.bBackgroundScan on the next lines.
      if (this.cacheFlag) {
         this.backgroundFlag = true;
      }

      this.showAboutFlag = intent.getBooleanExtra(AppConfig.resolve(""), true);
      Global.bBackgroundScan = this.backgroundFlag ? 1 : 0;
      Global.bShowAbout = this.showAboutFlag ? 1 : 0;
      intent.removeExtra(StringResolver.resolve((Object)""));
      this.useToastMessages = intent.getBooleanExtra(AppConfig.resolve(""), true);
      Global.bShowToast = this.showToastFlag;
      Global.bShowWarning = this.showWarningFlag;
      // Binding is only needed when prepareScan may consult the isolation service, that is root
      // checking with bit 2 of checkSuFlags.
      if (this.rootCheckFlag && (this.checkSuFlags & 2) == 2) {
         ApkUtils.bindMvcService(this.getApplicationContext(), this.serviceConnection);
      }

      if (Global.debug) {
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")), this.progressFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, AppConfig.resolve("")), this.updateFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")), this.notifyFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, AppConfig.resolve("")), this.rootCheckFlag, TAG);
         Log.d(TAG, (new StringBuilder()).insert(0, StringResolver.resolve((Object)"")).append(this.checkSuFlags).toString());
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, AppConfig.resolve("")), this.localScanFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")), this.scanAutoStart, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, AppConfig.resolve("")), this.targetFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")), this.showResultFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, AppConfig.resolve("")), this.hasMalwareFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")), this.silentMode, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, AppConfig.resolve("")), this.foregroundFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")), this.deepScanFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, AppConfig.resolve("")), this.useDefaultTitle, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")), this.showNotificationFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, AppConfig.resolve("")), this.showToastFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")), this.showWarningFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, AppConfig.resolve("")), this.showToastFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")), this.aboutFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, AppConfig.resolve("")), this.ongoingFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")), this.delayedResultFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, AppConfig.resolve("")), this.useToastMessages, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")), this.saveAppListFlag, TAG);
         Log.d(TAG, (new StringBuilder()).insert(0, AppConfig.resolve("")).append(this.appListPath).toString());
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")), this.integrityFlag, TAG);
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, AppConfig.resolve("")), this.closeOnDone, TAG);
      }

      // Normalizes a missing package extra to an empty string, so the equals checks below and the
      // Intent extras built later never see null.
      if (this.packageNameExtra == null || this.packageNameExtra.equals("")) {
         this.packageNameExtra = "";
      }

      if (!this.aboutFlag && !StringResolver.resolve((Object)"").equals(this.packageNameExtra)) {
         if (this.useToastMessages) {
            if (Global.bBackgroundScan == 1) {
               // The delay is 1000 * 2 = 2000 in background mode and 10 * 1000 = 10000 otherwise.
               // showDelayedToast only logs it.
               this.showDelayedToast(this.getResourceId(AppConfig.resolve(""), StringResolver.resolve((Object)"")), (int)(sScanDelayMillis * 2L));
            } else {
               this.showDelayedToast(this.getResourceId(AppConfig.resolve(""), StringResolver.resolve((Object)"")), (int)(sToastDuration * sScanDelayMillis));
            }
         } else if (Global.bShowToast) {
            String progressText = this.getString(this.getResourceId(AppConfig.resolve(""), StringResolver.resolve((Object)"")));
            Toast.makeText(this, progressText, Toast.LENGTH_SHORT).show();
         }

         this.showScanNotification();
      } else {
         CommonUtil.isRunFgOrBg = this.foregroundFlag;
      }

      // Root checking always goes through one of the three dialog modes; with none requested, the
      // confirm dialog (96) is used.
      if (this.rootCheckFlag && !this.errorFlag && !this.confirmFlag && !this.retryFlag) {
         this.confirmFlag = true;
      }

      this.scanTargetPath = this.targetFlag ? "" : "";
      this.scanSourcePath = intent.getStringExtra(AppConfig.resolve(""));
      this.scanLabel = intent.getStringExtra(StringResolver.resolve((Object)""));
      // A label extra containing the AppConfig value takes a short path. The source path is
      // recorded in the scan list unless it is already there, and message 97 reports it without
      // starting a scan.
      if (this.scanLabel != null && !"".equals(this.scanLabel) && this.scanLabel.indexOf(AppConfig.resolve("")) > -1) {
         if (!sDBManager.checkVList(this.scanSourcePath)) {
            sDBManager.insertVList("", this.scanSourcePath, this.scanLabel, StringResolver.resolve((Object)""));
         }

         this.messageHandler.sendEmptyMessage(97);
         return;
      }

      if (Global.debug) {
         Log.d(TAG, (new StringBuilder()).insert(0, AppConfig.resolve("")).append(Global.bShowAbout).toString());
         StringBuilderHelper.logFlag((new StringBuilder()).insert(0, StringResolver.resolve((Object)"")), CommonUtil.isRun, TAG);
      }

      // A new ScanThread starts only when neither scan activity is marked as running and this is
      // not the about screen. In background mode without root checking, the result is set and
      // finish is requested first, but the thread still starts. An OutOfMemoryError while starting
      // it ends the session with result 1000.
      if (!CommonUtil.isRunFromScanActivity && !CommonUtil.isRunFromBackgroundScanActivity && !this.aboutFlag) {
         if (!this.rootCheckFlag && this.backgroundFlag) {
            this.setResult(1000);
            this.finish();
         }

         try {
            (new ScanThread(this)).start();
            return;
         } catch (OutOfMemoryError e) {
            this.setResult(1000);
            this.finish();
            return;
         }
      }

      try {
         PackageManager pm = this.getApplicationContext().getPackageManager();
         // While a session is already running, results already in the database are loaded the same
         // way as in message 97, with errors printed and ignored.
         this.resultList = sDBManager.renewalVList(pm, this.malwareOnlyFlag ? sDBManager.getVList() : sDBManager.getMalwareList());
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Message 97 is queued before finish, so it is handled while the activity is finishing. In
      // foreground mode showScanResultDialog then skips the dialog, but the result notification is
      // still posted.
      if (this.resultList != null && this.resultList.size() > 0) {
         this.messageHandler.sendEmptyMessage(97);
         this.finish();
      }

      // A stored value of 0 finishes with result 1000. Any other value finishes only when this is
      // not the about screen.
      if (Global.bShowAbout == 0) {
         this.setResult(1000);
         this.finish();
         return;
      }

      if (!this.aboutFlag) {
         this.setResult(1000);
         this.finish();
      }
   }

   /**
    * Dismisses any open dialog and closes the shared database. The service is unbound only when
    * serviceBound was recorded through setServiceBound.
    */
   @Override
   public void onDestroy() {
      if (this.stopDialog != null) {
         this.stopDialog.dismiss();
      }

      if (this.progressDialog != null) {
         this.progressDialog.dismiss();
      }

      if (sDBManager != null) {
         sDBManager.closeDatabase();
      }

      if (this.serviceConnection != null && this.serviceBound) {
         this.getApplicationContext().unbindService(this.serviceConnection);
      }

      super.onDestroy();
   }

   /**
    * Both overloads fall back to this activity as the listener. They run the download on
    * AsyncTask.THREAD_POOL_EXECUTOR, so several downloads can run in parallel instead of queuing
    * on the serial executor.
    */
   @Override
   public void onExeBannerDownloadAsyncTask(String imageUrl, String linkUrl) {
      if (this.bannerListener == null) {
         this.bannerListener = this;
      }

      VLog.log(TAG, AppConfig.resolve(""));
      (new BannerDownloadAsyncTask(this.getApplicationContext(), imageUrl, this.bannerListener)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{linkUrl});
   }

   @Override
   public void onExeBannerDownloadAsyncTask(String imageUrl, String[] linkUrls) {
      VLog.log(TAG, StringResolver.resolve((Object)""));
      if (this.bannerListener == null) {
         this.bannerListener = this;
      }

      (new BannerDownloadAsyncTask(this.getApplicationContext(), imageUrl, this.bannerListener)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, linkUrls);
   }

   @Override
   public void onPause() {
      // Turns off the exit animation, as onCreate does for the entry animation.
      this.overridePendingTransition(0, 0);
      super.onPause();
   }

   @Override
   public void onRestart() {
      super.onRestart();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   /**
    * Only the key that matches the StringResolver value takes the banner path; any other key does
    * nothing. Banners are drawn only when the banner limit is at least 1 and Global.mainBtmBanners
    * has as many entries as the bitmap list. If either test fails after the containers are made
    * visible, they stay visible and empty.
    */
   @Override
   public void onSetBannerImage(String imageUrl, List imageUrlList) {
      if (imageUrlList != null && imageUrlList.size() >= 1) {
         byte matchIndex = -1;
         switch(imageUrl.hashCode()) {
         case 481704552:
            if (imageUrl.equals(StringResolver.resolve((Object)""))) {
               matchIndex = 0;
            }
         default:
            switch(matchIndex) {
            case 0:
               VLog.log(TAG, AppConfig.resolve(""));
               LinearLayout rootLayout = (LinearLayout)this.findViewById(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
               LinearLayout parentLayout = (LinearLayout)this.findViewById(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
               rootLayout.setVisibility(0);
               parentLayout.setVisibility(0);
               if (AppConfig.getBannerLimit(this.getApplicationContext()) < 1) {
                  return;
               }

               if (Global.mainBtmBanners.size() != imageUrlList.size()) {
                  return;
               }

               // Starting at the index from clampBannerIndex, the loop visits each position once
               // at most and wraps past the end. It skips entries for which
               // ApkUtils.isBannerCached is true and stops once the limit is drawn. For example,
               // with 4 entries, start 0, limit 2 and nothing skipped, it draws 0 and 1 and stores
               // 0 as the banner index.
               int clampedIndex = this.clampBannerIndex(imageUrlList.size());
               int bannersRendered = 0;
               int bannerIndex = clampedIndex;

               // Walk the banners once, starting at the stored index, until the display limit is reached.
               do {
                  if (!ApkUtils.isBannerCached(this.getApplicationContext(), ((TripleHolder)Global.mainBtmBanners.get(bannerIndex)).getTertiary())) {
                     Bitmap bannerBitmap = (Bitmap)imageUrlList.get(bannerIndex);
                     TripleHolder bannerItem = (TripleHolder)Global.mainBtmBanners.get(bannerIndex);
                     LinearLayout bannerRoot = (LinearLayout)this.getLayoutInflater().inflate(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")), null);
                     TextView bannerTitle = (TextView)bannerRoot.findViewById(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
                     TextView bannerDesc = (TextView)bannerRoot.findViewById(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
                     ImageView bannerImage = (ImageView)bannerRoot.findViewById(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")));
                     bannerImage.setClipToOutline(true);
                     bannerTitle.setText(bannerItem.getPrimary());
                     bannerDesc.setText(bannerItem.getSecondary());
                     bannerImage.setImageBitmap(bannerBitmap);
                     ++bannersRendered;
                     bannerRoot.setOnClickListener(new ScanActionClickListener(this, bannerItem));
                     rootLayout.addView(bannerRoot);
                  }

                  // Only the first banner drawn updates the stored index.
                  if (bannersRendered == 1) {
                     AppConfig.setBannerIndex(this.getApplicationContext(), bannerIndex);
                  }

                  if (bannersRendered >= AppConfig.getBannerLimit(this.getApplicationContext())) {
                     break;
                  }

                  ++bannerIndex;
                  if (bannerIndex >= imageUrlList.size()) {
                     bannerIndex = 0;
                  }
               } while (bannerIndex != clampedIndex);

               // If every banner was skipped, both containers are hidden with View.GONE (8).
               if (bannersRendered < 1) {
                  rootLayout.setVisibility(8);
                  parentLayout.setVisibility(8);
               }
            }
         }
      }

   }

   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   /**
    * Sets the bar width in pixels to a base width in dp, times scanProgress / progressMax, times
    * the display density. The base is 300 at 720 px wide, 632 at 768 px or for one model match,
    * 300 for another model or 800 px, and 232 otherwise. For example, 720 px wide with progress 5
    * of 20 at density 2 gives 300 * 0.25 = 75 dp, which is 150 px. The division is in float: with
    * progressMax at 0, a progress of 0 gives NaN and width 0, and any positive progress gives
    * Integer.MAX_VALUE.
    */
   public void progressMaxTerm() {
      DisplayMetrics dm = this.getApplicationContext().getResources().getDisplayMetrics();
      FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams)this.progressLayout.getLayoutParams();
      float drawSize = 232.0F;
      if (dm.widthPixels == 720) {
         drawSize = 300.0F * ((float)this.scanProgress / (float)this.progressMax);
      } else if (dm.widthPixels == 768) {
         drawSize = 632.0F * ((float)this.scanProgress / (float)this.progressMax);
      } else if (Build.MODEL.contains(StringResolver.resolve((Object)""))) {
         drawSize = 632.0F * ((float)this.scanProgress / (float)this.progressMax);
      } else if (Build.MODEL.contains(AppConfig.resolve("")) || dm.widthPixels == 800) {
         drawSize = 300.0F * ((float)this.scanProgress / (float)this.progressMax);
      } else {
         drawSize = 232.0F * ((float)this.scanProgress / (float)this.progressMax);
      }

      progressParams.width = (int)(drawSize * dm.density);
      this.progressLayout.setLayoutParams(progressParams);
   }

   /**
    * The result notification is posted first in both modes. In background mode the built dialog is
    * never shown, and BackgroundScan takes over with the session flags. In foreground mode the
    * dialog is shown unless the activity is finishing.
    */
   public void showScanResultDialog() {
      this.showResultNotification();
      this.resultDialog = (new AlertDialog.Builder(this)).setTitle(this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")))).setMessage(this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")))).setCancelable(false).setPositiveButton(StringResolver.resolve((Object)""), new ScanCompleteListener(this)).setNegativeButton(AppConfig.resolve(""), new ResultNegativeListener(this)).create();
      if (Global.bBackgroundScan == 1) {
         Intent intent = new Intent(this, BackgroundScan.class);
         intent.putExtra(StringResolver.resolve((Object)""), this.packageNameExtra);
         intent.putExtra(AppConfig.resolve(""), false);
         intent.putExtra(StringResolver.resolve((Object)""), this.ongoingFlag);
         intent.putExtra(AppConfig.resolve(""), this.delayedResultFlag);
         intent.putExtra(StringResolver.resolve((Object)""), this.showNotificationFlag);
         intent.putExtra(AppConfig.resolve(""), this.malwareOnlyFlag);
         IntentLauncher.launch(this, intent);
      } else if (!this.isFinishing() && this.resultDialog != null) {
         this.resultDialog.show();
      }

   }

   /**
    * Has no buttons and cannot be cancelled, so only message 11 dismisses it.
    */
   public void showScanStartDialog() {
      this.startDialog = (new AlertDialog.Builder(this)).setTitle("").setMessage(this.getString(this.getResourceId(StringResolver.resolve((Object)""), AppConfig.resolve("")))).setCancelable(false).create();
      if (!this.isFinishing() && this.startDialog != null) {
         this.startDialog.show();
      }

   }

   /**
    * With stopScanFlag set, the scan is stopped before the question is asked, so the dialog
    * buttons cannot resume it here. onDestroy dismisses the dialog if it is still open.
    */
   public void showScanStopDialog() {
      if (this.scanner != null && this.stopScanFlag) {
         this.scanner.stopScan();
      }

      this.stopDialog = (new AlertDialog.Builder(this)).setTitle(StringResolver.resolve((Object)"")).setMessage(AppConfig.resolve("")).setCancelable(false).setPositiveButton(StringResolver.resolve((Object)""), new StopPositiveListener(this)).setNegativeButton(AppConfig.resolve(""), new StopNegativeListener(this)).create();
      if (!this.isFinishing() && this.stopDialog != null) {
         this.stopDialog.show();
      }

   }
}
