/*
 * Static helpers for an engine: they read version values from properties files on disk or from
 * bundled resources, download files over HTTP into the app's files folder while reporting
 * progress, save and load string maps as properties files, and manage database files and folders.
 * The only shared state is lastStatus: download sets it, and getStatus, getCurrentTag and
 * getRootState all return it. checkPrerequisites needs smartmedic1.db and smartmedic2.db, which
 * cleanUp deletes, so after cleanUp it returns false until both files exist again.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import app.config.ServerSetting;

import com.bitdefender.antimalware.BDOfflineAVException;
import com.bitdefender.antimalware.BDOfflineAVSDK;
import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * File, download and version helpers of the engine.
 */
public final class Util {
    // outcome of the last download: the HTTP status, or "" before any
    private static String lastStatus = "";

    /**
     * Returns the app's native library directory, not a writable data folder.
     */
    public static String getBaseDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    // the value of a key in a properties-style version file, "" when absent
    public static String readFileVersion(Context context, String path, String key) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            // Properties.load reads key=value lines as ISO-8859-1; a missing or unreadable file
            // ends in the catch and gives "".
            p.load(in);
        } catch (IOException e) {
            return "";
        }
        return p.getProperty(key, "");
    }

    // the same, read from a resource bundled with the engine classes
    public static String readRemoteVersion(Context context, String resource, String key) {
        Properties p = new Properties();
        try (InputStream in = SmartMedicScannerImpl.class.getResourceAsStream(resource)) {
            // getResourceAsStream gives null for an absent resource; without this check p.load
            // would throw a NullPointerException, which the IOException catch does not handle.
            if (in == null) {
                return "";
            }
            p.load(in);
        } catch (IOException e) {
            return "";
        }
        return p.getProperty(key, "");
    }

    public static void copyFile(File from, File to) {
        File parent = to.getParentFile();
        // getParentFile is null for a bare file name; otherwise mkdirs makes sure the destination
        // folder exists before the copy.
        if (parent != null) {
            parent.mkdirs();
        }
        SmartMedic.copyFile(from.getPath(), to.getPath());
    }

    // removes the engine's databases so they are built again
    public static void cleanUp(Context context) {
        String dir = context.getFilesDir().getAbsolutePath();
        // Each delete returns false for an absent file and the result is ignored, so calling
        // cleanUp twice has no further effect.
        new File(dir + "/smartmedic.db").delete();
        new File(dir + "/smartmedic1.db").delete();
        new File(dir + "/smartmedic2.db").delete();
    }

    public static void closeQuietly(FileInputStream in) {
        CompressionUtil.closeQuietly(in);
    }

    public static void closeQuietly(FileOutputStream out) {
        CompressionUtil.closeQuietly(out);
    }

    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getStatus() {
        return lastStatus;
    }

    public static String getCurrentTag() {
        return getStatus();
    }

    public static String getRootState() {
        return getStatus();
    }

    // version of the engine core, compared with the server's allowed range
    public static String getVersion() {
        return String.valueOf(Constants.VERSION_MVC_CORE);
    }

    // name of the update information on the server and on disk
    public static String getUpdateName() {
        return Constants.UPDATE_PATH;
    }

    // name of the licence file in the files folder
    public static String getLicenseName() {
        return Constants.APP_NAME;
    }

    public static String getScanFileName() {
        return getLicenseName();
    }

    public static String getResultFileName() {
        return getLicenseName();
    }

    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    // GETs baseUrl + remote into the files folder as local; null on failure
    public static File download(Context context, String baseUrl, String remote, String local) {
        File out = new File(context.getFilesDir(), local);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ServerSetting.url(baseUrl + remote)).openConnection();
            // The connect timeout comes from a constant, and the read timeout allows 30 s of
            // silence for each read.
            conn.setConnectTimeout(Constants.testDNS_join_time);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            // The status is stored before it is checked, so a 404 answer leaves "404" for
            // getStatus.
            lastStatus = String.valueOf(code);
            if (code != HttpURLConnection.HTTP_OK) {
                VLog.log(null, baseUrl + remote + " -> " + code);
                return null;
            }
            // getContentLength gives -1 when the server sends no length, and then no progress is
            // reported.
            int length = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int total = 0;
                int n;
                // read returns -1 at the end of the stream, which stops the loop.
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                    total += n;
                    if (length > 0) {
                        // With a length of 20000 and full reads, progress goes out at 8192, 16384
                        // and 20000; shorter reads give more, smaller steps.
                        SmartMedicUpdaterImpl.sendProgress(local, total, length);
                    }
                }
            }
            return out;
        } catch (IOException e) {
            // On an I/O failure the status goes back to "" and the partly written file is removed.
            // A non-200 answer returns before the file is opened, so an older file of that name is
            // left as it was.
            lastStatus = "";
            out.delete();
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return for a non-200 status.
                conn.disconnect();
            }
        }
    }

    public static File downloadFile(Context context, String baseUrl, String remote, String local) {
        return download(context, baseUrl, remote, local);
    }

    public static void saveInfo(Context context, String name, Map map) {
        Properties p = new Properties();
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            // Null keys or values are skipped; everything else is stored as its toString.
            if (key != null && value != null) {
                p.setProperty(key.toString(), value.toString());
            }
        }
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            p.store(out, null);
        } catch (IOException e) {
            // A write failure is only printed, and the caller is not told.
            e.printStackTrace();
        }
    }

    // the map saved under the name (or unpacked from an update), empty when there is none
    public static Map loadMap(Context context, String name) {
        Map map = new HashMap();
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), name))) {
            p.load(in);
        } catch (IOException e) {
            // A file that is absent or unreadable gives an empty map.
            return map;
        }
        // Values come back as strings, so saving {"a"→1} and loading it gives {"a"→"1"}.
        for (String key : p.stringPropertyNames()) {
            map.put(key, p.getProperty(key));
        }
        return map;
    }

    public static BDOfflineAVSDK createAvSdk(Context context, String enginePath, String tempPath) throws BDOfflineAVException {
        return new BDOfflineAVSDK(enginePath, tempPath);
    }

    public static void prepareDirectory(String path) {
        new File(path).mkdirs();
    }

    public static String getDeviceName(Context context) {
        // Returns the first supported ABI, such as "arm64-v8a", and falls back to CPU_ABI when the
        // array is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    public static void deleteDirectory(String path) {
        delete(new File(path));
    }

    private static void delete(File f) {
        // listFiles is null for a plain file or an unreadable folder. The children are deleted
        // first because File.delete does not remove a folder that still has entries.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    // whether plain-text HTTP may be used for the host
    public static boolean isAllowed(String host) {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(host);
    }

    // the engine's pattern databases are in place (and, when asked, the engine is loaded)
    public static boolean checkPrerequisites(Context context, boolean needEngine) {
        String dir = context.getFilesDir().getAbsolutePath();
        // smartmedic.db is not required here, only the two numbered databases.
        boolean dbReady = new File(dir + "/smartmedic1.db").exists() && new File(dir + "/smartmedic2.db").exists();
        // Passing needEngine false skips the check of the native engine's loaded flag.
        return dbReady && (!needEngine || SmartMedicJni.loaded);
    }

    public static boolean checkEnvironment(Context context, boolean needEngine) {
        return checkPrerequisites(context, needEngine);
    }
}
