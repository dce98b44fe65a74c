/*
 * Runs a scan on a background thread: launch picks the targets (installed APKs, or the files under
 * a path), and runScan checks each with the native engine and, in dual-engine mode, also queues it
 * for the second engine's thread. Verdicts go into the results map by package name or absolute
 * path, an empty string meaning nothing was found. runScan calls the listener's start, progress,
 * item and finish methods from the scan thread. The running, cancelled and finished flags are
 * shared between the caller and that thread. finishScan writes the map to a properties file, and
 * loadScanData merges it back.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bitdefender.antimalware.BDOfflineAVException;
import com.bitdefender.antimalware.BDOfflineAVSDK;
import com.bitdefender.antimalware.BDOfflineAVScanner;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.SmartMedicScanner;
import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Scanner over the native engine (SmartMedicJni) and, in dual-engine mode, the second engine (BDScanThread).
 * Targets are the installed apps' APKs, or the files under a target path; each is reported to the listener.
 * The results are kept by package name (or file path) and saved with finishScan.
 */
public final class SmartMedicScannerImpl implements SmartMedicScanner {
    /**
     * Properties file under getFilesDir, written by finishScan and read by loadScanData.
     */
    private static final String RESULT_FILE = "smartmedic_scan.properties";
    /**
     * Modes for launch: 1 scans user apps only, 2 scans every installed app plus the files under
     * scanTarget, and 3 scans only the files under targetPath.
     */
    private static final int MODE_FAST = 1;
    private static final int MODE_ALL = 2;
    private static final int MODE_FILE = 3;

    private final Context context;
    private final SmartMedicJni jni;
    private OnScanListener listener;
    /**
     * When true, progress and root-status callbacks are held back, but onScanItem still reaches
     * the listener.
     */
    private boolean silent;
    private String targetPath;
    /**
     * Extra folder walked by the all-apps scan; targetPath is used by the file scan.
     */
    private String scanTarget;
    private String scanType = "";
    /**
     * Mode used by startScan; any value other than 2 or 3 falls back to the fast scan.
     */
    private int scanMode;
    private int engineMode = 1;
    /**
     * These flags are written by the caller and read by the scan thread, so they are volatile to
     * make changes visible across threads.
     */
    private volatile boolean running;
    private volatile boolean cancelled;
    private volatile boolean finished;
    private boolean scanEnabled = true;
    private boolean cleared;
    private boolean dataLoaded;
    private String result = "";
    /**
     * Key to detection name, in insertion order, so getScanData lists entries in scan order; every
     * access locks on the map itself.
     */
    private final Map<String, String> results = new LinkedHashMap<>();
    /**
     * Created by the first dual-engine scan and reused afterwards; release clears it.
     */
    private BDScanThread bdThread;
    private BDOfflineAVSDK avSdk;

    public SmartMedicScannerImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Native engine events reach the listener only while one is set and silent is off: onEvent
        // becomes progress with the value as percent, and onRootEvent becomes a status that is
        // true for any nonzero value.
        jni = new SmartMedicJni(this.context, new SmartMedicJni.Callback() {
            @Override
            public void onEvent(int value, String message) {
                if (listener != null && !silent) {
                    listener.onScanProgress(message, value);
                }
            }

            @Override
            public void onRootEvent(int value, String message) {
                if (listener != null && !silent) {
                    listener.onStatus(value != 0);
                }
            }
        });
    }

    public void setListener(OnScanListener l) {
        listener = l;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setTargetPath(String path) {
        targetPath = path;
    }

    public void setScanTarget(String target) {
        scanTarget = target;
    }

    public void setScanMode(int mode) {
        scanMode = mode;
    }

    public void setScanType(String type) {
        scanType = type == null ? "" : type;
    }

    // 1: the native engine; 2 or more: the second engine as well
    public void setEngineMode(int mode) {
        engineMode = mode;
    }

    // Root check of the engine; out[0] gets the rooting app or executable it found.
    public String checkRoot(boolean exitProcess, String[] out) {
        return jni.checkRootAndReturnPackage(context, exitProcess, out);
    }

    public String scan(boolean exitProcess, String[] out) {
        return checkRoot(exitProcess, out);
    }

    /**
     * A non-empty path is stored as the file-scan target for a later start(); only the root check
     * runs here.
     */
    public String scan(String path, String[] out) {
        if (path != null && !path.isEmpty()) {
            targetPath = path;
        }
        return checkRoot(false, out);
    }

    public void start() {
        // Example: a targetPath of "/sdcard/Download" gives MODE_FILE, while null or empty gives
        // MODE_FAST.
        launch(targetPath != null && !targetPath.isEmpty() ? MODE_FILE : MODE_FAST);
    }

    public void startAll() {
        launch(MODE_ALL);
    }

    @Override
    public void startScan() {
        // Example: a scanMode of 0 or 1 both launch MODE_FAST.
        launch(scanMode == MODE_FILE || scanMode == MODE_ALL ? scanMode : MODE_FAST);
    }

    public void startFastScan() {
        launch(MODE_FAST);
    }

    public void startFileScan() {
        launch(MODE_FILE);
    }

    public void runAutoScan() {
        start();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isScanning() {
        return running;
    }

    public void cancel() {
        // The flag stops runScan before its next target and ends the wait for the second engine;
        // cancelCheck asks the native engine to abandon its current check.
        cancelled = true;
        jni.cancelCheck();
    }

    public void cancelScan() {
        cancel();
    }

    public void stop() {
        cancel();
    }

    @Override
    public void stopScan() {
        cancel();
    }

    // the listener is done with the scan
    public void onScanFinished() {
        // Clearing running lets launch accept the next scan; runScan calls this itself when there
        // is no listener or the scan was cancelled.
        running = false;
        finished = true;
    }

    public void release() {
        cancel();
        if (bdThread != null) {
            // Only the second-engine thread's flag is cleared here; the SDK is destroyed through
            // its static method, and the next dual-engine scan creates it again.
            bdThread.running = false;
            bdThread = null;
        }
        if (avSdk != null) {
            BDOfflineAVSDK.destroy();
            avSdk = null;
        }
    }

    private synchronized void launch(final int mode) {
        // A call during a running scan, or while scanning is disabled, is dropped; synchronized so
        // two callers cannot both pass this check.
        if (running || !scanEnabled) {
            return;
        }
        // Set before the thread starts, so isScanning is already true when launch returns.
        running = true;
        cancelled = false;
        finished = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runScan(mode);
            }
        }, "SmartMedicScan").start();
    }

    private void runScan(int mode) {
        List<String[]> targets = collectTargets(mode);
        String top = "";
        if (listener != null) {
            // The total reported is at least 1, even when there are no targets.
            listener.onScanStart(top, Math.max(1, targets.size()));
        }
        // Null when dual-engine mode is off or the SDK failed; the native engine then runs alone.
        BDOfflineAVScanner second = engineMode >= 2 ? secondEngine() : null;
        int id = 0;
        for (String[] target : targets) {
            if (cancelled) {
                break;
            }
            // target[1] is the file that is checked, and target[0] is the key its verdict is
            // stored under.
            String detected = jni.checkFile(target[1]);
            if (detected == null) {
                // A null verdict is stored as empty, which countDetected treats as nothing found.
                detected = "";
            }
            synchronized (results) {
                results.put(target[0], detected);
            }
            if (listener != null) {
                if (!silent) {
                    // Example: with 4 targets, the second one (id 1) reports (1+1)*100/4 = 50%.
                    listener.onScanProgress(target[1], (id + 1) * 100f / targets.size());
                }
                listener.onScanItem(target[1], detected);
            }
            if (second != null) {
                // The file is queued with its key, index and listener, so the second engine checks
                // it on its own thread while this loop moves on.
                bdThread.enqueue(target[1], second, target[0], id, listener);
            }
            id++;
        }
        // Polls every 100 ms until the queue reports no pending checks, a cancel arrives or the
        // thread is interrupted, so the finish callback comes after the second engine's queued
        // work.
        while (bdThread != null && bdThread.pendingCount() > 0 && !cancelled) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Example: three non-empty verdicts give "3"; a cancelled scan leaves the result empty.
        result = cancelled ? "" : String.valueOf(countDetected());
        // With a listener, running stays true until the listener calls onScanFinished(); without
        // one, it is cleared right here.
        if (listener != null) {
            listener.onScanFinished(top);
        } else {
            onScanFinished();
        }
        // A cancelled scan is closed here even if the listener never calls back.
        if (cancelled) {
            onScanFinished();
        }
    }

    private int countDetected() {
        int n = 0;
        synchronized (results) {
            for (String v : results.values()) {
                if (v != null && !v.isEmpty()) {
                    n++;
                }
            }
        }
        return n;
    }

    // {key, file}: installed apps (user apps only for the fast scan), or the files under the target path
    private List<String[]> collectTargets(int mode) {
        List<String[]> list = new ArrayList<>();
        if (mode == MODE_FILE) {
            addFiles(list, targetPath);
            return list;
        }
        PackageManager pm = context.getPackageManager();
        // Flags 0 asks for basic package info; packages with no applicationInfo or sourceDir have
        // no APK to check.
        for (PackageInfo pi : pm.getInstalledPackages(0)) {
            ApplicationInfo ai = pi.applicationInfo;
            if (ai == null || ai.sourceDir == null) {
                continue;
            }
            // FLAG_SYSTEM marks preinstalled apps, which the fast scan skips.
            if (mode == MODE_FAST && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            list.add(new String[]{pi.packageName, ai.sourceDir});
        }
        if (mode == MODE_ALL) {
            addFiles(list, scanTarget);
        }
        return list;
    }

    /**
     * Recursive walk: a directory's children are each visited, and a plain file is added with its
     * absolute path as both key and file. A missing path or an unlistable directory adds nothing.
     */
    private void addFiles(List<String[]> list, String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        File f = new File(path);
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                addFiles(list, c.getAbsolutePath());
            }
        } else if (f.isFile()) {
            list.add(new String[]{f.getAbsolutePath(), f.getAbsolutePath()});
        }
    }

    /**
     * The SDK and the worker thread are created once and reused, and each scan gets a new scanner.
     * On an SDK error it logs the message and returns null, so the scan goes on with the native
     * engine only.
     */
    private BDOfflineAVScanner secondEngine() {
        try {
            if (avSdk == null) {
                avSdk = Util.createAvSdk(context, context.getFilesDir().getPath(), context.getCacheDir().getAbsolutePath());
            }
            if (bdThread == null) {
                bdThread = new BDScanThread();
                bdThread.start();
            }
            return avSdk.createScanner();
        } catch (BDOfflineAVException e) {
            VLog.log(null, e.getMessage());
            return null;
        }
    }

    @Override
    public OnScanListener getScanListener() {
        return listener;
    }

    @Override
    public String getScanResult() {
        return result;
    }

    @Override
    public String getScanData(String keyOrPackage) {
        // Null means the key was never scanned; an empty string means it was scanned and nothing
        // was found.
        synchronized (results) {
            return results.get(keyOrPackage);
        }
    }

    @Override
    public String getScanData(boolean clearData) {
        return getScanData(clearData, null);
    }

    // "key=detected" lines of the given keys (all when null)
    @Override
    public String getScanData(boolean clearData, String[] keys) {
        // Example: with results {a=""} and keys {"a","x"} the output is "a=\n"; keys without an
        // entry are skipped.
        StringBuilder sb = new StringBuilder();
        synchronized (results) {
            for (String k : keys == null ? results.keySet() : Arrays.asList(keys)) {
                if (results.containsKey(k)) {
                    sb.append(k).append('=').append(results.get(k)).append('\n');
                }
            }
            // Clearing under the same lock means no result can be added between reading and
            // clearing.
            if (clearData) {
                clearScan();
            }
        }
        return sb.toString();
    }

    @Override
    public void resetListener() {
        listener = null;
    }

    @Override
    public void setScanListener(OnScanListener l) {
        listener = l;
    }

    @Override
    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public void setScanEnabled(boolean status) {
        scanEnabled = status;
    }

    @Override
    public boolean isScanEnabled() {
        return scanEnabled;
    }

    @Override
    public boolean hasKey(String keyOrPackage) {
        synchronized (results) {
            return results.containsKey(keyOrPackage);
        }
    }

    @Override
    public void setFinished(boolean bool) {
        finished = bool;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    // saves the results of the scan
    @Override
    public void finishScan() {
        // Every stored verdict is non-null, because runScan turns a null verdict into an empty
        // string, and setProperty requires a non-null value.
        Properties p = new Properties();
        synchronized (results) {
            for (Map.Entry<String, String> e : results.entrySet()) {
                p.setProperty(e.getKey(), e.getValue());
            }
        }
        // Overwrites the previous save; a write error is logged, and finished is set anyway.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), RESULT_FILE))) {
            p.store(out, null);
        } catch (IOException e) {
            VLog.log(null, e.getMessage());
        }
        finished = true;
    }

    @Override
    public void clearScan() {
        synchronized (results) {
            results.clear();
        }
        // Stays true until prepareScan resets it.
        cleared = true;
    }

    @Override
    public boolean isCleared() {
        return cleared;
    }

    @Override
    public void prepareScan() {
        // clearScan sets cleared, so prepareScan resets it right after, together with the other
        // per-scan state.
        clearScan();
        cleared = false;
        finished = false;
        cancelled = false;
        result = "";
    }

    @Override
    public boolean isStopped() {
        return cancelled;
    }

    // reads the results saved by finishScan
    @Override
    public void loadScanData() {
        Properties p = new Properties();
        // A missing or unreadable file leaves both the results and dataLoaded unchanged.
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), RESULT_FILE))) {
            p.load(in);
        } catch (IOException e) {
            return;
        }
        synchronized (results) {
            // Entries are merged: saved keys overwrite the same keys, and other existing entries
            // stay.
            for (String k : p.stringPropertyNames()) {
                results.put(k, p.getProperty(k));
            }
        }
        dataLoaded = true;
    }

    @Override
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    // the package whose name or APK path matches
    @Override
    public String findPackage(String keyOrName) {
        if (keyOrName == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        // Linear search over installed packages, matching either the package name or the APK path,
        // so keys from an app scan map back to a package name; a file that belongs to no app gives
        // null.
        for (PackageInfo pi : pm.getInstalledPackages(0)) {
            if (keyOrName.equals(pi.packageName)
                    || (pi.applicationInfo != null && keyOrName.equals(pi.applicationInfo.sourceDir))) {
                return pi.packageName;
            }
        }
        return null;
    }

    @Override
    public boolean isPackageScanned(String packageName) {
        // True for any key in the results map, which scans keep adding to until clearScan.
        return hasKey(packageName);
    }
}
