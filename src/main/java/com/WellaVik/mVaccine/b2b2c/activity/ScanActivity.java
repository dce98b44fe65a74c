/*
 * Drives a scan screen built on the SmartMedic scanner and updater. onCreate reads the launch
 * options from the Intent and loads the native engine. It then either starts a ScanThread or
 * stores a pending path and posts message 97. performScan blocks its thread with sleep loops: it
 * checks the environment and root status, reports each outcome to uiHandler as a numeric message,
 * and waits for scanState to leave 0 before starting the scan and polling until it ends.
 * runUpdateCheck runs the updater steps under CommonUtil.checkRootLock. The many static get, set,
 * increment and invoke methods expose private fields and methods to code outside this class, so
 * this state is shared with the handler, listeners and threads created here.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.LiteralStrings;
import com.WellaVik.mVaccine.b2b2c.util.ApkUtils;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.ProgressWheel;
import com.WellaVik.mVaccine.b2b2c.util.TripleHolder;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.ScanResultListener;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import license.LicenseManager;
import logging.BoolLog;

/**
 * Static fields (dbManager, scanListener, scanLock) outlive any single instance, while every other
 * field belongs to one screen; the static accessors at the bottom take the instance explicitly.
 */
public final class ScanActivity extends Activity {
    private static String LOG_TAG = "";
    private IMvcIsolService isolService;
    /**
     * Set through setServiceBound; it gates use of isolService in performScan and
     * checkMagiskPresent, and the unbind in onDestroy.
     */
    private boolean serviceBound;
    private String scanType;
    private ProgressDialog progressDialog;
    /**
     * totalCount and scannedCount feed both progressMaxTerm and getScanInfo; scannedCount is
     * advanced through incrementScannedCount.
     */
    private int totalCount;
    private int scannedCount;
    private int progressCurrent;
    private String targetPackage;
    /**
     * Passed as the first argument of scanner.checkRoot in performScan.
     */
    private boolean checkSu;
    private boolean checkMagisk;
    private ArrayList resultList;
    private Map appInfoMap;
    private boolean autoScan;
    private boolean dualEngine = false;
    private boolean fullScan = false;
    private boolean deepScan = false;
    private boolean fileScan = false;
    private boolean skipUpdate;
    private boolean showLog;
    public boolean batchMode = false;
    private boolean showResultLog;
    private boolean rootCheckEnabled;
    private boolean checkVersionEnabled;
    private boolean scanEnabled;
    private boolean showBanner;
    private boolean showToast = true;
    private boolean showWarning = true;
    private Button scanButton;
    private TextView statusView;
    public String sourceLabel = "";
    public String label = "";
    private String lastStatus = "";
    /**
     * Bit mask read from the Intent; the bit with value 2 enables binding the isolated service,
     * the service-based errCode override in performScan and the check in checkMagiskPresent. The
     * whole value is also copied to SmartMedicJni.checkSUFile.
     */
    private int scanFlags;
    private SmartMedicUpdater updater;
    private SmartMedicScannerImpl scanner;
    /**
     * Set from outside through setScanFinished; in runUpdateCheck, together with autoScan, it
     * decides whether messages 10 and 11 are sent and whether the version checks run.
     */
    private boolean scanFinished = false;
    /**
     * updateRequired selects updater.checkUpdate in runUpdateCheck and fullUpdate selects
     * updater.isUpdateComplete; isUpdateDone reports the inverse of updateRequired.
     */
    private boolean updateRequired = false;
    private boolean fullUpdate = false;

    // rooting detect
    private boolean rootingMode = false;
    private boolean rootingAlert;
    public String rootingAppName = "";
    /**
     * showScanDialog sets scanDone and scanInProgress to true before building its dialog.
     */
    private boolean scanDone = false;
    private boolean resultReceived = false;
    /**
     * While waitScan is set in dual-engine mode, performScan keeps polling as long as this is
     * true, and cancels a still-running scanner once it turns false.
     */
    boolean scanInProgress = false;

    private boolean scanRequested;
    private boolean skipChecks = false;
    private String targetId = "";

    // runtime view
    private TextView titleView;
    private TextView subtitleView;
    private TextView progressText;
    public ProgressWheel progressWheel;

    public static final int REQUEST_RESULT_LOG = 777;
    private static final int DEFAULT_STATE = 0;
    /**
     * Handshake between performScan and whoever calls setScanState: 0 makes performScan wait, 2
     * makes it return without scanning, and any other value lets the scan proceed.
     */
    private int scanState = DEFAULT_STATE;
    private String vListKey;
    private String pendingPath;
    /**
     * Handed to scanner.setEngineMode only on the dual-engine path of performScan.
     */
    private int engineMode = 1;
    private int scanLevel = 1;
    /**
     * Copied into SmartMedicJni.rooting_DelayExit just before the root check.
     */
    private int rootingDelay;

    private static final int DEFAULT_ENGINE_TYPE = 1;

    // scanId
    private String scanId = "";

    // scanOption
    private String scanOption = "";

    private boolean quickCheck = false;
    private boolean quickScan;
    private String scanTarget;
    private int progressBarTerm;
    /**
     * Set right before the scan starts in performScan and read back through getStartTime.
     */
    private long startTime;

    public boolean dualFlag = false;
    public boolean waitScan = false;
    public boolean hideButton = false;

    private boolean rootCheckChecked;
    public boolean ignoreRoot = false;
    public Dialog extraDialog = null;

    // ui control
    private AlertDialog rootDialog;
    private AlertDialog statusDialog;
    private AlertDialog confirmDialog;
    private boolean forceUpdate;
    private TextView messageView = null;
    public int errorCount = 0;
    private String scanSource = "";
    private boolean waitMode;

    private boolean rmControlEnabled;
    private Button actionButton = null;

    private boolean resultOnly = true;
    private boolean debugMode = false;

    /**
     * Static, so a single lock object is shared by every instance in the process.
     */
    public static ReentrantLock scanLock = new ReentrantLock();

    // SQLite
    private static DBManager dbManager;
    /**
     * Passed to DBManager.getInstance when the shared database manager is first created.
     */
    private static final int DB_VERSION = 2;

    /**
     * Static and assigned only through SetScanListener, so a listener set before this screen opens
     * stays in place for later instances.
     */
    private static ScanResultListener scanListener;

    /**
     * Receives numeric codes from this class: 97 from onCreate, 5, 15 and 92 to 98 and 200 from
     * performScan, and 9, 10, 11 and 13 from runUpdateCheck; they are handled by the
     * ActivityHolder built here.
     */
    public Handler uiHandler = new ActivityHolder(this);
    /**
     * Handed to ApkUtils.bindIsolService in onCreate and released in onDestroy only while
     * serviceBound is true.
     */
    private ServiceConnection serviceConnection = new IsolServiceConnection(this);

    /**
     * Runs only when debugMode is set. It reads a license text file from the app's files
     * directory, and it can only turn scanEnabled off, never on.
     */
    private void checkScanResultFile() {
        if (!debugMode)
            return;
        VLog.log(LOG_TAG,
                LiteralStrings.decode(""));
        try {
            // Path is the files directory plus the name from Util.getResultFileName plus a decoded
            // suffix; nothing happens when that file is absent.
            String filePath = getFilesDir().getAbsolutePath()
                    + ""
                    + Util.getResultFileName()
                    + TripleHolder.decode((Object) "");
            File f = new File(filePath);
            if (f.exists()) {
                LicenseManager licenseManager = LicenseManager
                        .getInstance(getApplicationContext());
                // A negative result from verifyLicense ends the check with scanEnabled unchanged,
                // and so does an invalid license on the next test.
                if (licenseManager.verifyLicense(ApkUtils.readFileText(f)) < 0)
                    return;

                if (!licenseManager.isLicenseValid())
                    return;
                String txtLicenseInfo = licenseManager.licenseInfo.licenseType;
                VLog.log(LOG_TAG,
                        LiteralStrings.decode("")
                                + txtLicenseInfo);
                if (txtLicenseInfo != null && txtLicenseInfo.length() > 0) {
                    // The license type is upper-cased before the contains test, so the match
                    // ignores case; a null or empty type leaves scanEnabled as it was.
                    if (scanEnabled
                            && !txtLicenseInfo.toUpperCase().contains(
                            TripleHolder.decode((Object) ""))) {
                        scanEnabled = false;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while reading or verifying is only printed, leaving scanEnabled
            // unchanged.
            ex.printStackTrace();
        }
    }

    /**
     * Marks the scan as done and in progress. In rooting mode it also stops a running scanner,
     * then asks the user to confirm through a two-button dialog whose listeners decide what
     * follows.
     */
    private void showScanDialog() {
        scanDone = true;
        scanInProgress = true;
        if (Global.debug)
            Log.d(LOG_TAG, TripleHolder.decode((Object) ""));
        // The scanner is stopped only when one exists and rootingMode is on; otherwise it keeps
        // running behind the dialog.
        if (scanner != null && rootingMode) {
            if (Global.debug)
                Log.d(LOG_TAG,
                        LiteralStrings.decode("")
                                + scanner);
            if (Global.debug)
                BoolLog.logDebug(new StringBuilder()
                        .insert(0, TripleHolder.decode((Object) "")), rootingMode, LOG_TAG);
            scanner.stop();
        }
        // setCancelable(false) means back or an outside touch cannot dismiss this dialog, so one
        // of the two button listeners always runs.
        confirmDialog = new AlertDialog.Builder(this)
                .setTitle(
                        getString(getResourceId(
                                LiteralStrings.decode(""),
                                TripleHolder.decode((Object) ""))))
                .setMessage(
                        getString(getResourceId(
                                LiteralStrings.decode(""),
                                TripleHolder.decode((Object) ""))))
                .setCancelable(false)
                .setPositiveButton(
                        getString(getResourceId(
                                LiteralStrings.decode(""),
                                TripleHolder.decode((Object) ""))),
                        new ScanDialogOkListener(this))
                .setNegativeButton(
                        getString(getResourceId(
                                LiteralStrings.decode(""),
                                TripleHolder.decode((Object) ""))),
                        new ScanDialogCancelListener(this)).create();
        // Skipped while the activity is finishing, so no dialog window is opened for a screen that
        // is going away.
        if (!isFinishing() && confirmDialog != null) {
            confirmDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Global.debug)
            Log.d(LOG_TAG, TripleHolder.decode((Object) "") + resultCode);
        if (Global.debug)
            Log.d(LOG_TAG, LiteralStrings.decode("")
                    + requestCode);
        // Only the result-log screen started by launchResultLog is handled: its result code is
        // passed straight back to this screen's caller and this screen closes.
        if (requestCode == REQUEST_RESULT_LOG) {
            setResult(resultCode);
            finish();
        }

    }

    /**
     * super is not called, so the back key never closes this screen; leaving it goes through
     * finish calls elsewhere.
     */
    @Override
    public void onBackPressed() {
        if (Global.debug)
            Log.d(LOG_TAG, TripleHolder.decode((Object) ""));
    }

    /**
     * Android calls this instead of recreating the activity only for changes the manifest declares
     * as handled. The layout is inflated again, so every view field must be looked up afresh.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // For an orientation other than landscape or portrait the current layout stays, but the
        // view lookups below still run against it.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                setContentView(getResourceId(TripleHolder.decode((Object) ""),
                        LiteralStrings.decode("")));
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                setContentView(getResourceId(TripleHolder.decode((Object) ""),
                        LiteralStrings.decode("")));
                break;
            }
        }
        if (Global.debug)
            BoolLog.logDebug(new StringBuilder()
                    .insert(0, TripleHolder.decode((Object) "")), hideButton, LOG_TAG);
        titleView = (TextView) findViewById(getResourceId(
                LiteralStrings.decode(""),
                TripleHolder.decode((Object) "")));
        subtitleView = (TextView) findViewById(getResourceId(
                LiteralStrings.decode(""),
                TripleHolder.decode((Object) "")));
        progressText = (TextView) findViewById(getResourceId(
                LiteralStrings.decode(""),
                TripleHolder.decode((Object) "")));
        statusView = (TextView) findViewById(getResourceId(
                LiteralStrings.decode(""),
                TripleHolder.decode((Object) "")));

        scanButton = (Button) findViewById(getResourceId(
                LiteralStrings.decode(""),
                TripleHolder.decode((Object) "")));
        // As in onCreate, the button starts disabled and not clickable. Here it gets a
        // ScanButtonClickListener instead of the ScanStartClickListener attached at creation.
        scanButton.setEnabled(false);
        scanButton.setFocusable(false);
        scanButton.setClickable(false);
        scanButton.setSoundEffectsEnabled(false);
        scanButton.setOnClickListener(new ScanButtonClickListener(this));
        if (hideButton) {
            scanButton.setVisibility(View.GONE);
        }

    }

    /**
     * Order matters: the database is prepared, SmartMedic is configured and initialised, and the
     * screen closes early if the native library is missing. Then views are bound and options read,
     * and finally a scan thread is started or a pending path is recorded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation comes from the system-wide resources rather than from this activity's own
        // configuration.
        int orientation = Resources.getSystem().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                setContentView(getResourceId(TripleHolder.decode((Object) ""),
                        LiteralStrings.decode("")));
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                setContentView(getResourceId(TripleHolder.decode((Object) ""),
                        LiteralStrings.decode("")));
                break;
            }

        }
        // The manager is static, so only the first instance in a process creates it; later
        // instances reuse it.
        if (dbManager == null) {
            dbManager = DBManager.getInstance(getApplicationContext(),
                    TripleHolder.decode((Object) ""),
                    null, DB_VERSION);
        }
        // Runs on every creation, before the pending-path branch below may insert a new entry.
        dbManager.deleteVList();

        CommonUtil.isRunFgOrBg = true;

        Intent intent = getIntent();

        // result only mode
        resultOnly = intent.getBooleanExtra(LiteralStrings.decode(""), true);
        // Both SmartMedic flags are assigned before SmartMedic.init, which is where they can take
        // effect; an init failure is only printed.
        SmartMedic.integrityCheckEnabled = resultOnly;
        SmartMedic.enabled = debugMode;
        try {
            SmartMedic.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        VLog.log(LOG_TAG,
                TripleHolder.decode((Object) ""));
        // Without the native library the caller receives result code 1000 and the method returns
        // before the updater or any view is touched.
        if (!SmartMedicJni.loaded) {
            setResult(1000);
            finish();
            return;
        }
        // Created before the extras are read because setUpdateUrl below needs it.
        updater = new SmartMedicUpdaterImpl(this);

        scanButton = (Button) findViewById(getResourceId(LiteralStrings.decode(""),
                TripleHolder.decode((Object) "")));
        scanButton.setEnabled(false);
        scanButton.setFocusable(false);
        scanButton.setClickable(false);
        scanButton.setSoundEffectsEnabled(false);
        scanButton.setOnClickListener(new ScanStartClickListener(this));

        titleView = (TextView) findViewById(getResourceId(LiteralStrings.decode(""),
                TripleHolder.decode((Object) "")));
        subtitleView = (TextView) findViewById(getResourceId(LiteralStrings.decode(""),
                TripleHolder.decode((Object) "")));
        progressText = (TextView) findViewById(getResourceId(LiteralStrings.decode(""),
                TripleHolder.decode((Object) "")));
        statusView = (TextView) findViewById(getResourceId(LiteralStrings.decode(""),
                TripleHolder.decode((Object) "")));

        // Each option has a default that applies when the caller omits the extra; most switches
        // default to true, and the scan modes default to false.
        quickScan = intent.getBooleanExtra(LiteralStrings.decode(""), false);
        autoScan = intent.getBooleanExtra(TripleHolder.decode((Object) ""), true);
        rootCheckEnabled = intent
                .getBooleanExtra(LiteralStrings.decode(""), true);
        checkVersionEnabled = intent.getBooleanExtra(TripleHolder.decode((Object) ""),
                true);
        scanEnabled = intent.getBooleanExtra(LiteralStrings.decode(""),
                true);
        showBanner = intent.getBooleanExtra(TripleHolder.decode((Object) ""), true);
        scanFlags = intent.getIntExtra(LiteralStrings.decode(""), 0);
        scanRequested = intent.getBooleanExtra(TripleHolder.decode((Object) ""), false);
        skipUpdate = intent.getBooleanExtra(LiteralStrings.decode(""), false);
        forceUpdate = intent.getBooleanExtra(TripleHolder.decode((Object) ""), false);
        showLog = intent.getBooleanExtra(LiteralStrings.decode(""), true);
        waitMode = intent.getBooleanExtra(TripleHolder.decode((Object) ""), false);
        fullScan = intent.getBooleanExtra(LiteralStrings.decode(""), false);
        deepScan = intent.getBooleanExtra(TripleHolder.decode((Object) ""), false);
        fileScan = intent.getBooleanExtra(LiteralStrings.decode(""), false);
        targetPackage = intent.getStringExtra(TripleHolder.decode((Object) ""));
        showResultLog = intent.getBooleanExtra(LiteralStrings.decode(""), true);
        checkSu = intent.getBooleanExtra(TripleHolder.decode((Object) ""), true);
        checkMagisk = intent.getBooleanExtra(LiteralStrings.decode(""), true);
        showToast = intent.getBooleanExtra(TripleHolder.decode((Object) ""), true);
        showWarning = intent.getBooleanExtra(LiteralStrings.decode(""), true);
        dualEngine = intent.getBooleanExtra(TripleHolder.decode((Object) ""), false);
        dualFlag = intent.getBooleanExtra(LiteralStrings.decode(""), false);
        rootingAlert = intent.getBooleanExtra(TripleHolder.decode((Object) ""), true);
        quickCheck = intent.getBooleanExtra(LiteralStrings.decode(""), false);
        targetId = intent.getStringExtra(TripleHolder.decode((Object) ""));
        skipChecks = intent.getBooleanExtra(LiteralStrings.decode(""), false);
        scanSource = intent.getStringExtra(TripleHolder.decode((Object) ""));
        waitScan = intent.getBooleanExtra(LiteralStrings.decode(""), true);
        scanOption = intent.getStringExtra(TripleHolder.decode((Object) ""));
        scanLevel = intent.getIntExtra(LiteralStrings.decode(""), 1);
        engineMode = intent.getIntExtra(TripleHolder.decode((Object) ""), 1);
        rootingDelay = intent.getIntExtra(LiteralStrings.decode(""), 0);
        rmControlEnabled = intent.getBooleanExtra(TripleHolder.decode((Object) ""), false);
        scanId = intent.getStringExtra(LiteralStrings.decode(""));
        // A missing scan id leaves the updater's URL as the updater set it.
        if (scanId != null) {
            updater.setUpdateUrl(scanId);
        }

        Context context = getApplicationContext();
        // Dual-engine mode is dropped on a debuggable build when a marker file exists under the
        // base path, and on a non-debuggable build when the ABI is an emulator's.
        if (SmartMedic.isDebuggable(getApplicationContext())) {
            if (new File(ApkUtils.getBasePath(context)
                    + TripleHolder.decode((Object) "")).exists()) {
                dualEngine = false;
                VLog.log(LOG_TAG,
                        LiteralStrings.decode(""));
            }
        } else {
            if (SmartMedic.isEmulatorAbi(getApplicationContext())) {
                dualEngine = false;
                VLog.log(LOG_TAG,
                        LiteralStrings.decode(""));
            }
        }

        // With dual engine, dualFlag and waitScan all true, dualFlag is cleared and waitScan stays
        // true, so only the waiting variant remains.
        if (dualEngine && dualFlag && waitScan) {
            waitScan = true;
            dualFlag = false;
        }
        // Global.bDualEngine is only ever raised here, never lowered, so it stays true for the
        // process once any instance ran in dual mode.
        if (dualEngine) {
            Global.bDualEngine = true;
        }
        hideButton = intent.getBooleanExtra(TripleHolder.decode((Object) ""), false);

        Global.bShowToast = showToast;
        Global.bShowWarning = showWarning;

        // Example: scanFlags 6 (binary 110) gives 6 & 2 == 2 and binds the service; scanFlags 5
        // (binary 101) gives 0 and does not.
        if (scanEnabled && (scanFlags & 2) == 2) {
            ApkUtils.bindIsolService(getApplicationContext(), serviceConnection);
        }

        BoolLog.logVerbose(new StringBuilder().insert(0, LiteralStrings.decode("")), autoScan, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, TripleHolder.decode((Object) "")), rootCheckEnabled, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, LiteralStrings.decode("")), checkVersionEnabled, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, TripleHolder.decode((Object) "")), scanEnabled, LOG_TAG);
        VLog.log(LOG_TAG, LiteralStrings.decode("") + scanFlags);
        BoolLog.logVerbose(new StringBuilder().insert(0, TripleHolder.decode((Object) "")), scanRequested, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, LiteralStrings.decode("")), skipUpdate, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, TripleHolder.decode((Object) "")), forceUpdate, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, LiteralStrings.decode("")), showLog, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, TripleHolder.decode((Object) "")), waitMode, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, LiteralStrings.decode("")), showResultLog, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, TripleHolder.decode((Object) "")), checkSu, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, LiteralStrings.decode("")), checkMagisk, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, TripleHolder.decode((Object) "")), showToast, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, LiteralStrings.decode("")), showWarning, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, TripleHolder.decode((Object) "")), quickCheck, LOG_TAG);
        VLog.log(LOG_TAG, LiteralStrings.decode("") + targetId);
        BoolLog.logVerbose(new StringBuilder().insert(0, TripleHolder.decode((Object) "")), dualEngine, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, LiteralStrings.decode("")), dualFlag, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, TripleHolder.decode((Object) "")), waitScan, LOG_TAG);
        BoolLog.logVerbose(new StringBuilder().insert(0, LiteralStrings.decode("")), resultOnly, LOG_TAG);

        // A null target package becomes an empty string, so later readers such as launchResultLog
        // never get null.
        if (targetPackage == null || targetPackage.equals("")) {
            targetPackage = "";
        }

        if (hideButton) {
            scanButton.setVisibility(View.GONE);
        }

        // scan type
        if (!scanEnabled) {
            // do nothing
        } else if (fullScan || deepScan || fileScan) {
        } else {
            // When scanning is enabled but none of the three modes was requested, deepScan is
            // chosen; for example, all three extras absent gives deepScan true.
            deepScan = true;
        }

        // Needs titleView, subtitleView and progressText bound above, or it fails on a null view.
        updateTitles();

        scanType = forceUpdate ? "" : "";

        vListKey = intent.getStringExtra(TripleHolder.decode((Object) ""));
        pendingPath = intent.getStringExtra(LiteralStrings.decode(""));
        // An empty or absent pending path means a scan should start now; otherwise the path is
        // stored and the handler takes over with message 97.
        if (pendingPath == null || "".equals(pendingPath)) {
            progressWheel = (ProgressWheel) findViewById(getResourceId(
                    LiteralStrings.decode(""),
                    TripleHolder.decode((Object) "")));
            progressWheel.setText(LiteralStrings.decode(""));
            // If either CommonUtil flag shows another scan screen running, no thread starts: a
            // toast is shown and the screen closes with result 1000.
            if (!CommonUtil.isRunFromScanActivity && !CommonUtil.isRunFromBackgroundScanActivity) {
                new ScanThread(this).start();
            } else { // scan is running.
                Toast.makeText(
                        this,
                        getString(getResourceId(
                                TripleHolder.decode((Object) ""),
                                LiteralStrings.decode(""))), Toast.LENGTH_SHORT)
                        .show();
                setResult(1000);
                finish();
            }
        } else {
            // A row is inserted only when checkVList reports none for this key, so repeated
            // launches with the same key do not duplicate it.
            if (!dbManager.checkVList(vListKey)) {
                dbManager.insertVList("",
                        vListKey,
                        pendingPath,
                        TripleHolder.decode((Object) ""));
            }
            uiHandler.sendEmptyMessage(97);
        }

    }

    /**
     * Closes every dialog this screen may own and closes the shared database. The service is
     * unbound only while bound, since unbinding a connection that is not bound throws
     * IllegalArgumentException.
     */
    @Override
    public void onDestroy() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (extraDialog != null) {
            extraDialog.dismiss();
        }
        if (dbManager != null) {
            dbManager.closeDatabase();
        }
        if (serviceConnection != null && serviceBound) {
            getApplicationContext().unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    /**
     * overridePendingTransition(0, 0) after super turns off the window animation for the
     * transition away from this screen.
     */
    @Override
    public void onPause() {
        if (Global.debug)
            Log.d("", LiteralStrings.decode(""));
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRestart() {
        if (Global.debug)
            Log.d("", LiteralStrings.decode(""));
        super.onRestart();
    }

    @Override
    public void onResume() {
        if (Global.debug)
            Log.d("", TripleHolder.decode((Object) ""));
        super.onResume();
    }

    @Override
    public void onStart() {
        if (Global.debug)
            Log.d("", TripleHolder.decode((Object) ""));

        super.onStart();
    }

    @Override
    public void onStop() {
        if (Global.debug)
            Log.d(LOG_TAG, LiteralStrings.decode(""));
        super.onStop();
    }

    /**
     * Reports the display size in pixels to the log and as a toast, but only when Global.debug is
     * set.
     */
    public void DeviceInfo() {
        DisplayMetrics displayMetrics = getBaseContext().getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        if (Global.debug)
            Log.d(LiteralStrings.decode(""),
                    TripleHolder.decode((Object) "") + widthPixels
                            + LiteralStrings.decode("") + heightPixels);
        if (Global.debug)
            Toast.makeText(getBaseContext(),
                    TripleHolder.decode((Object) "") + widthPixels
                            + LiteralStrings.decode("") + heightPixels, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks resources up by type and name at run time; getIdentifier returns 0 when no match
     * exists, and getString or setContentView then fail on that id.
     */
    public int getResourceId(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /**
     * Fills the given map in place with the package's APK path, its size in bytes and its label,
     * and returns the same map. The package name is read from the map itself.
     */
    public Map loadBaseInfo(Map serviceInfo) {
        String packageName = (String) serviceInfo
                .get(LiteralStrings.decode(""));
        ApplicationInfo ai;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            ai = packageInfo.applicationInfo;
            serviceInfo.put(TripleHolder.decode((Object) ""),
                    ai.sourceDir);
            // The size is the byte length of the APK file as reported by its FileChannel.
            serviceInfo.put(LiteralStrings.decode(""),
                    String.valueOf(new FileInputStream(ai.sourceDir).getChannel()
                            .size()));
            serviceInfo.put(TripleHolder.decode((Object) ""),
                    ai.loadLabel(pm).toString());
            return serviceInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return serviceInfo;
        }
    }

    /**
     * Reads a class-path resource relative to the given class, with a decoded prefix in front of
     * path, and wraps the stream in a BitmapDrawable.
     */
    public static Drawable loadDrawable(Class c, String path) {
        InputStream is = c.getResourceAsStream(LiteralStrings.decode("")
                + path);
        return new BitmapDrawable(is);
    }

    private void updateTitles() {
        titleView.setText(getString(getResourceId(
                LiteralStrings.decode(""),
                TripleHolder.decode((Object) ""))));
        subtitleView.setText(getString(getResourceId(
                LiteralStrings.decode(""), TripleHolder.decode((Object) ""))));

        progressText
                .setText(getString(getResourceId(
                        LiteralStrings.decode(""),
                        TripleHolder.decode((Object) ""))));
    }

    /**
     * Converts scannedCount out of totalCount into wheel degrees and a whole percentage. The view
     * is looked up again each call, so it also works after a layout change.
     */
    public void progressMaxTerm() {
        progressWheel = (ProgressWheel) findViewById(getResourceId(
                LiteralStrings.decode(""),
                TripleHolder.decode((Object) "")));
        // Example: 25 of 200 gives 0.125, so 45 degrees and 12 percent. The division is in float,
        // so a totalCount of 0 does not throw; 0 of 0 yields NaN degrees and 0 percent.
        float scanProgress = (float) scannedCount / totalCount * 360;
        int percentage = (int) (((float) scannedCount / totalCount) * 100);
        if (Global.debug) {
            Log.d(LOG_TAG, percentage + LiteralStrings.decode(""));
            Log.d(LOG_TAG, (float) scannedCount + TripleHolder.decode((Object) ""));
            Log.d(LOG_TAG, (float) totalCount + LiteralStrings.decode(""));
        }
        progressWheel.setProgress(scanProgress);
        progressWheel.setText(percentage + TripleHolder.decode((Object) ""));
    }

    /**
     * Blocks its thread with sleep loops, so it must run off the main thread, where uiHandler's
     * messages are handled. Each early outcome is posted as a message instead of touching views
     * here.
     */
    private void performScan() {
        this.scanner = new SmartMedicScannerImpl(this);

        // With remote-control checking on, a non-empty list from CheckRmControl stops everything
        // with message 200, before any listener is attached to the new scanner.
        if (rmControlEnabled
                && ManagerController.CheckRmControl(getApplicationContext()).size() > 0) {
            VLog.log(LOG_TAG,
                    LiteralStrings.decode(""));

            uiHandler.sendEmptyMessage(200);
            return;
        } else {
            this.scanner.setListener(new ScannerListener(this));
            this.scanner.setScanType(this.scanType);

            VLog.log(LOG_TAG, TripleHolder.decode((Object) ""));
            // A failed environment check posts 92 and ends the method without touching scanState.
            if (Util.checkEnvironment(getApplicationContext(), true) == false) {
                uiHandler.sendEmptyMessage(92);
                return;
            }

            // root check before scanning
            scanState = DEFAULT_STATE;

            // scanState has just been reset to 0. The root check runs only when scanning is
            // enabled and some scan mode is set; otherwise the state moves straight to 1.
            if (scanEnabled && (fullScan || deepScan || fileScan)) {
                if (waitMode) {
                    uiHandler.sendEmptyMessage(15);
                }

                // checkRoot fills this array; only element 0, the reported executable path, is
                // read below.
                String[] logString = new String[2];
                String errCode;

                // These static fields are read by the native side, so they must be set before
                // checkRoot is called.
                SmartMedicJni.checkSUFile = scanFlags;
                SmartMedicJni.rooting_DelayExit = rootingDelay;

                errCode = scanner.checkRoot(checkSu, logString);
                // errCode must be a decimal integer string here and below, as parseInt throws
                // otherwise. A clean result is replaced when the isolated service is bound, the
                // mask bit 2 is set and the service is ready.
                if (Integer.parseInt(errCode) < 1 && serviceBound && (scanFlags & 2) == 2
                        && ApkUtils.isServiceReady(isolService)) {
                    errCode = LiteralStrings.decode("");
                }

                // When Global.checkRootProcess is false, one specific result code is mapped to
                // another before the name lookup.
                if (Global.checkRootProcess == false) {
                    if (TripleHolder.decode((Object) "").equals(errCode)) {
                        errCode = LiteralStrings.decode("");
                    }
                }

                // resolve the rooting app name from the reported executable path
                if (TripleHolder.decode((Object) "").equals(errCode)) {
                    // The path reported by checkRoot becomes the rooting app name; an empty or
                    // null path leaves the name as an empty string.
                    rootingAppName = logString[0];
                    if (Global.debug)
                        Log.d(LOG_TAG, LiteralStrings.decode("")
                                + logString[0]);
                    String exeFile = rootingAppName;
                    if (exeFile != null && !exeFile.isEmpty()) {
                        rootingAppName = CommonUtil.findRootingAppName(
                                ScanActivity.this, exeFile);
                        // When no app matches the path, errCode is replaced, which changes the
                        // branch taken below.
                        if (rootingAppName == null) {
                            errCode = TripleHolder.decode((Object) "");
                        }
                    } else {
                        rootingAppName = "";
                    }
                }

                // Among positive codes, 3 and 4 are checked first and each posts its own message
                // and returns. Then fullScan returns after 98, while deepScan (96) or fileScan
                // (95) fall through to the wait loop with scanState still 0.
                if (Integer.parseInt(errCode) > 0) {
                    // rooting
                    if (Integer.parseInt(errCode) == 3) {
                        uiHandler.sendEmptyMessage(94);
                        return;
                    }
                    if (Integer.parseInt(errCode) == 4) {
                        uiHandler.sendEmptyMessage(93);
                        return;
                    }
                    if (fullScan) {
                        this.uiHandler.sendEmptyMessage(98);
                        return;
                    }
                    if (deepScan) {
                        this.uiHandler.sendEmptyMessage(96);
                    } else if (fileScan) {
                        this.uiHandler.sendEmptyMessage(95);
                    }
                } else {
                    // A result below 1 counts as clean, so the scan may go ahead without waiting.
                    scanState = DEFAULT_STATE + 1;
                }
            } else {
                scanState = DEFAULT_STATE + 1;
            }
            // wait until the rooting dialog sets the scan state
            while (scanState == DEFAULT_STATE) {
                // Polls once a second until setScanState changes the state; with no caller
                // changing it, this thread waits indefinitely.
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                }
            }
            VLog.log(LOG_TAG,
                    LiteralStrings.decode(""));
            // State 2 aborts the scan here, after the wait, without starting or releasing the
            // scanner.
            if (scanState == DEFAULT_STATE + 2) {
                return;
            }
            // Message 5 is posted only when neither a scan was requested nor updates are skipped.
            if (!scanRequested && !skipUpdate) {
                uiHandler.sendEmptyMessage(5);
            }
            startTime = System.currentTimeMillis();
            if (Global.debug)
                Log.d(TripleHolder.decode((Object) ""), LiteralStrings.decode("") + startTime);

            // Without scanRequested nothing is started here, and the polling loop below ends at
            // once unless the scanner is already scanning.
            if (scanRequested) {
                if (!dualEngine) {
                    scanner.startFileScan();
                } else {
                    scanner.setEngineMode(engineMode);
                    if (waitScan) {
                        scanner.startScan();
                        // Polls every 500 ms while the scanner runs or scanInProgress stays true;
                        // clearing scanInProgress through setScanInProgress while scanning makes
                        // the next pass cancel the scan.
                        while (scanner.isScanning() || scanInProgress) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (scanner.isScanning() && !scanInProgress) {
                                scanner.cancelScan();
                            }
                        }

                        System.currentTimeMillis();
                    } else {
                        scanner.startScan();
                    }
                }
            }
            // Waits for any scan still running, whichever path started it, before the optional
            // release.
            while (scanner.isScanning()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The scanner is released only when skipUpdate is set; otherwise it stays assigned for
            // later use.
            if (skipUpdate)
                scanner.release();
        }
    }

    /**
     * Holds CommonUtil.checkRootLock for the whole run. The unlock is the last step and is not in
     * a finally block, so any new early return must release the lock itself.
     */
    private void runUpdateCheck() {
        CommonUtil.checkRootLock.lock();
        VLog.log(LOG_TAG, LiteralStrings.decode(""));

        // Messages 10 and 11 bracket the update work: 10 is posted before the steps and 11 after
        // each step and at the end.
        if (autoScan && scanFinished) {
            uiHandler.sendEmptyMessage(10);
        }

        updater.setUiHandler(this.uiHandler);
        // In dual-engine mode the updater only checks whether an update file is ready, between its
        // own 10 and 11 messages.
        if (dualEngine) {
            uiHandler.sendEmptyMessage(10);
            updater.isUpdateFileReady();
            this.uiHandler.sendEmptyMessage(11);
        }

        // A NetworkNotAvailableException from checkUpdate is printed and message 11 is still
        // posted, so the UI sees the step end even when it failed.
        if (updateRequired) {
            try {
                if (false) {
                    throw (NetworkNotAvailableException) null;
                }
                updater.checkUpdate();
            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }
            this.uiHandler.sendEmptyMessage(11);
        }

        // Same pattern as above for isUpdateComplete, run only when fullUpdate is set.
        if (fullUpdate) {
            try {
                updater.isUpdateComplete();
            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }
            this.uiHandler.sendEmptyMessage(11);
        }

        if (autoScan && scanFinished) {
            uiHandler.sendEmptyMessage(11);
        }
        // Before a finished scan, with autoScan on, each enabled check compares Util.getVersion
        // with a decoded value and posts 13 or 9 on mismatch; an exception here is printed and the
        // lock is still released.
        try {
            if (!scanFinished && autoScan && rootCheckEnabled) {
                if (Util.getVersion().equals(TripleHolder.decode((Object) "")) != true) {
                    uiHandler.sendEmptyMessage(13);
                }
            }
            if (!scanFinished && autoScan && checkVersionEnabled) {
                if (Util.getVersion().equals(LiteralStrings.decode("")) != true) {
                    uiHandler.sendEmptyMessage(9);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        CommonUtil.checkRootLock.unlock();
        VLog.log(LOG_TAG, TripleHolder.decode((Object) ""));
    }

    /**
     * Opens the result log with request code REQUEST_RESULT_LOG, so its outcome comes back to
     * onActivityResult, which forwards the code and closes this screen.
     */
    private void launchResultLog(boolean showCompleteButton) {
        if (Global.debug)
            Log.d(LOG_TAG, TripleHolder.decode((Object) ""));
        Intent intent = new Intent(ScanActivity.this, ResultLogActivity.class);

        intent.putExtra(LiteralStrings.decode(""), showCompleteButton);
        intent.putExtra(TripleHolder.decode((Object) ""), this.targetPackage);
        intent.putExtra(LiteralStrings.decode(""), showResultLog);
        intent.putExtra(TripleHolder.decode((Object) ""), showBanner);
        startActivityForResult(intent, REQUEST_RESULT_LOG);
    }

    /**
     * Returns true only when the mask bit 2 is set, the service is bound and the remote call
     * reports true; a RemoteException or an unbound service gives false.
     */
    private boolean checkMagiskPresent() {
        if ((scanFlags & 2) != 2) {
            return false;
        }

        boolean magiskPresent;
        if (serviceBound) {
            try {
                magiskPresent = isolService.isMagiskPresent();
            } catch (RemoteException e) {
                e.printStackTrace();
                magiskPresent = false;
            }
        } else {
            VLog.log(LOG_TAG,
                    LiteralStrings.decode(""));
            magiskPresent = false;
        }
        VLog.log(LOG_TAG,
                TripleHolder.decode((Object) "") + magiskPresent);
        return magiskPresent;
    }

    /**
     * Static, so the listener applies to whichever instance later reads it through
     * getScanListener.
     */
    public static void SetScanListener(ScanResultListener listener) {
        scanListener = listener;
    }

    /**
     * Post-increment: with scannedCount 4 it returns 4 and leaves the field at 5; the other
     * increment helpers below behave the same.
     */
    public static int incrementScannedCount(ScanActivity activity) {
        return activity.scannedCount++;
    }

    public static boolean isRootingMode(ScanActivity activity) {
        return activity.rootingMode;
    }

    /**
     * Setters here return the stored argument, so a caller can assign and test in one expression.
     */
    public static boolean setRootingMode(ScanActivity activity, boolean rootingMode) {
        activity.rootingMode = rootingMode;
        return rootingMode;
    }

    public static boolean isRootingAlert(ScanActivity activity) {
        return activity.rootingAlert;
    }

    public static boolean isCheckVersionEnabled(ScanActivity activity) {
        return activity.checkVersionEnabled;
    }

    public static boolean setServiceBound(ScanActivity activity, boolean bound) {
        activity.serviceBound = bound;
        return bound;
    }

    public static boolean isFullUpdate(ScanActivity activity) {
        return activity.fullUpdate;
    }

    public static boolean isResultReceived(ScanActivity activity) {
        return activity.resultReceived;
    }

    public static int getProgressCurrent(ScanActivity activity) {
        return activity.progressCurrent;
    }

    public static int setTotalCount(ScanActivity activity, int totalCount) {
        activity.totalCount = totalCount;
        return totalCount;
    }

    public static TextView getProgressText(ScanActivity activity) {
        return activity.progressText;
    }

    public static String getScanOption(ScanActivity activity) {
        return activity.scanOption;
    }

    public static void invokeRunUpdateCheck(ScanActivity activity) {
        activity.runUpdateCheck();
    }

    public static boolean isShowLog(ScanActivity activity) {
        return activity.showLog;
    }

    public static boolean setResultReceived(ScanActivity activity, boolean received) {
        activity.resultReceived = received;
        return received;
    }

    public static boolean isScanFinished(ScanActivity activity) {
        return activity.scanFinished;
    }

    public static int getScanLevel(ScanActivity activity) {
        return activity.scanLevel;
    }

    public static int setProgressCurrent(ScanActivity activity, int value) {
        activity.progressCurrent = value;
        return value;
    }

    public static String getTargetPackage(ScanActivity activity) {
        return activity.targetPackage;
    }

    public static boolean isRootCheckEnabled(ScanActivity activity) {
        return activity.rootCheckEnabled;
    }

    public static boolean setUpdateRequired(ScanActivity activity, boolean required) {
        activity.updateRequired = required;
        return required;
    }

    public static boolean isSkipUpdate(ScanActivity activity) {
        return activity.skipUpdate;
    }

    public static boolean isScanDone(ScanActivity activity) {
        return activity.scanDone;
    }

    public static int incrementProgressCurrent(ScanActivity activity) {
        return activity.progressCurrent++;
    }

    public static int setProgressBarTerm(ScanActivity activity, int value) {
        activity.progressBarTerm = value;
        return value;
    }

    public static long getStartTime(ScanActivity activity) {
        return activity.startTime;
    }

    public static AlertDialog getConfirmDialog(ScanActivity activity) {
        return activity.confirmDialog;
    }

    public static ProgressDialog getProgressDialog(ScanActivity activity) {
        return activity.progressDialog;
    }

    public static ProgressDialog setProgressDialog(ScanActivity activity, ProgressDialog dialog) {
        activity.progressDialog = dialog;
        return dialog;
    }

    public static Button getActionButton(ScanActivity activity) {
        return activity.actionButton;
    }

    public static Button setActionButton(ScanActivity activity, Button button) {
        activity.actionButton = button;
        return button;
    }

    public static TextView getStatusView(ScanActivity activity) {
        return activity.statusView;
    }

    public static TextView setMessageView(ScanActivity activity, TextView view) {
        activity.messageView = view;
        return view;
    }

    public static IMvcIsolService setIsolService(ScanActivity activity, IMvcIsolService service) {
        activity.isolService = service;
        return service;
    }

    /**
     * Null until the first onCreate in the process has created the shared manager.
     */
    public static DBManager getDbManager() {
        return dbManager;
    }

    public static ScanResultListener getScanListener() {
        return scanListener;
    }

    public static SmartMedicUpdater getUpdater(ScanActivity activity) {
        return activity.updater;
    }

    public static SmartMedicScannerImpl getScanner(ScanActivity activity) {
        return activity.scanner;
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    public static String getTargetId(ScanActivity activity) {
        return activity.targetId;
    }

    public static String setScanTarget(ScanActivity activity, String scanTarget) {
        activity.scanTarget = scanTarget;
        return scanTarget;
    }

    public static ArrayList getResultList(ScanActivity activity) {
        return activity.resultList;
    }

    public static ArrayList setResultList(ScanActivity activity, ArrayList list) {
        activity.resultList = list;
        return list;
    }

    public static Map getAppInfoMap(ScanActivity activity) {
        return activity.appInfoMap;
    }

    public static Map setAppInfoMap(ScanActivity activity, Map map) {
        activity.appInfoMap = map;
        return map;
    }

    public static void invokeShowScanDialog(ScanActivity activity) {
        activity.showScanDialog();
    }

    public static void invokeLaunchResultLog(ScanActivity activity, boolean showCompleteButton) {
        activity.launchResultLog(showCompleteButton);
    }

    public static boolean isDualEngine(ScanActivity activity) {
        return activity.dualEngine;
    }

    public static boolean setScanFinished(ScanActivity activity, boolean finished) {
        activity.scanFinished = finished;
        return finished;
    }

    public static int getProgressBarTerm(ScanActivity activity) {
        return activity.progressBarTerm;
    }

    public static String getScanSource(ScanActivity activity) {
        return activity.scanSource;
    }

    public static boolean isCheckMagisk(ScanActivity activity) {
        return activity.checkMagisk;
    }

    public static boolean setFullUpdate(ScanActivity activity, boolean fullUpdate) {
        activity.fullUpdate = fullUpdate;
        return fullUpdate;
    }

    public static int getScannedCount(ScanActivity activity) {
        return activity.scannedCount;
    }

    /**
     * Writing a value other than 0 releases the wait loop in performScan; 2 makes it return
     * without scanning.
     */
    public static int setScanState(ScanActivity activity, int state) {
        activity.scanState = state;
        return state;
    }

    public static Button getScanButton(ScanActivity activity) {
        return activity.scanButton;
    }

    public static TextView getTitleView(ScanActivity activity) {
        return activity.titleView;
    }

    public static String getLastStatus(ScanActivity activity) {
        return activity.lastStatus;
    }

    public static String setLastStatus(ScanActivity activity, String lastStatus) {
        activity.lastStatus = lastStatus;
        return lastStatus;
    }

    public static void invokeCheckScanResultFile(ScanActivity activity) {
        activity.checkScanResultFile();
    }

    public static boolean isSkipChecks(ScanActivity activity) {
        return activity.skipChecks;
    }

    public static boolean setScanRequested(ScanActivity activity, boolean requested) {
        activity.scanRequested = requested;
        return requested;
    }

    public static int getTotalCount(ScanActivity activity) {
        return activity.totalCount;
    }

    public static boolean isUpdateRequired(ScanActivity activity) {
        return activity.updateRequired;
    }

    /**
     * Passing false while a dual-engine waiting scan runs makes performScan cancel the scanner on
     * its next poll.
     */
    public static boolean setScanInProgress(ScanActivity activity, boolean inProgress) {
        activity.scanInProgress = inProgress;
        return inProgress;
    }

    public static boolean isShowBanner(ScanActivity activity) {
        return activity.showBanner;
    }

    public static int incrementProgressBarTerm(ScanActivity activity) {
        return activity.progressBarTerm++;
    }

    public static int setScannedCount(ScanActivity activity, int count) {
        activity.scannedCount = count;
        return count;
    }

    public static TextView getSubtitleView(ScanActivity activity) {
        return activity.subtitleView;
    }

    public static String getScanTarget(ScanActivity activity) {
        return activity.scanTarget;
    }

    public static void invokePerformScan(ScanActivity activity) {
        activity.performScan();
    }

    public static boolean isQuickCheck(ScanActivity activity) {
        return activity.quickCheck;
    }

    public static boolean setScanDone(ScanActivity activity, boolean done) {
        activity.scanDone = done;
        return done;
    }

    // state of the progress texts and the long-scan notice (ActivityHolder)
    String scanInfoText = "";
    boolean allowDialog;
    boolean dialogShown;
    boolean stopped;
    Dialog dialog;
    String prefix = "";
    int waitCount;
    private String detailStatus = "";
    private TextView dialogText;
    private Button dialogButton;

    // progress of the scan, pattern version and pattern status
    public static ScanInfo getScanInfo(ScanActivity activity) {
        // Progress reads as scanned over total, for example "25/200". Version and status stay
        // empty strings while no updater exists.
        String version = "";
        String status = "";
        if (activity.updater != null) {
            version = activity.updater.getLocalVersion();
            status = activity.updater.getUpdateStatus();
        }
        return new ScanInfo(activity.scannedCount + "/" + activity.totalCount, version, status);
    }

    /**
     * Simply the inverse of updateRequired; nothing here tracks whether an update actually ran.
     */
    public static boolean isUpdateDone(ScanActivity activity) {
        return !activity.updateRequired;
    }

    /**
     * Returns errorCount, the public counter that outside code may change directly.
     */
    public static int getRetryCount(ScanActivity activity) {
        return activity.errorCount;
    }

    public static String getDetailStatus(ScanActivity activity) {
        return activity.detailStatus;
    }

    public static void setDetailStatus(ScanActivity activity, String status) {
        activity.detailStatus = status;
    }

    public static void setDialogText(ScanActivity activity, TextView view) {
        activity.dialogText = view;
    }

    public static void setDialogButton(ScanActivity activity, Button button) {
        activity.dialogButton = button;
    }

    public static Button getDialogButton(ScanActivity activity) {
        return activity.dialogButton;
    }

    // where the result list is saved after a quick check
    public static String getSaveKey(ScanActivity activity) {
        // Returns the same scanOption field as getScanOption; both read the value passed in
        // through the launching Intent.
        return activity.scanOption;
    }
}
