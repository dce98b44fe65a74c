/*
 * Drives the anti-malware update cycle: reads stored config, license values and local version info
 * at construction, then fetches server-side update info on demand. A call to startUpdate runs
 * checkAndUpdate, isUpdateComplete and isUpdateFileReady in that order. The first two check the
 * license and the app version range, download packages from the configured update URLs, unzip them
 * and record the new version in the localInfo map. The third runs the BDOfflineUpdater against
 * serverUrl. Results reach the user as numbered messages to uiHandler, whose UpdateHandler shows
 * toasts. The static serverUrl, statusMessage and progressHandler are shared by every instance.
 */
package com.solrelia.smartmedic.core;

import text.StringBuilderHelper;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import asn1.CertificateParseException;

import com.bitdefender.antimalware.BDOfflineAVException;
import com.bitdefender.antimalware.BDOfflineAVSDK;
import com.bitdefender.antimalware.BDOfflineUpdateException;
import com.bitdefender.antimalware.BDOfflineUpdater;
import com.bitdefender.antimalware.DebuggingLogInterface;
import com.bitdefender.antimalware.UpdaterProgressInterface;
import com.solrelia.smartmedic.CheckIntegrity;
import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;

import license.LicenseManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Map;

import der.DerParser;

/**
 * Acts both as the app-facing updater and as the progress listener that isUpdateFileReady
 * registers on its BDOfflineUpdater, which calls downloadingFile during execute.
 */
public final class SmartMedicUpdaterImpl implements SmartMedicUpdater, UpdaterProgressInterface {
    private static final String devServerUrl = "https://download.updates.example/VACCINE/BD3_PAT_DEV";
    private static final String releaseServerUrl = "https://download.updates.example/VACCINE/BD3_PAT_REL";
    private static final String upgradeUrl = "http://upgrade.bitdefender.com";
    /**
     * Static, so one value is shared by all instances; the constructor fills it only while it is
     * still null, so a type chosen earlier through setServerUrlType or setUpdateStatus outlives
     * new instances.
     */
    private static String serverUrl;
    /**
     * Static status text; UpdateHandler shows it for messages 7 and 8 only when it is longer than
     * five characters.
     */
    private static String statusMessage = "";

    /**
     * Receives progress messages from sendProgress and downloadingFile; while it is null those
     * messages are dropped or only logged.
     */
    public static Handler progressHandler;
    public boolean checkingEnabled;

    public BDOfflineAVSDK avSdk;
    public String currentVersion;
    public Context context;

    public ConfigDao configDao;

    public SmartMedicUpdater.OnUpdateListener updateListener;

    /**
     * Server-side update info, loaded lazily by finishUpdate; checkAndUpdate and isUpdateComplete
     * read it with no null check, so it must already hold a map before they run.
     */
    public Map serverInfo = null;
    /**
     * Local version info, read from updateDao; several getters replace this field with a fresh
     * read, so entries put into it last only until the next such call unless they were saved
     * first.
     */
    public Map localInfo = null;


    public String serverVersion;

    public int state = 0;
    public UpdateDao updateDao;


    public BDOfflineUpdater offlineUpdater;
    public Map extras = null;
    public AutoConnections autoConnections;
    public UpdateHandler uiHandler = null;
    public boolean running;
    /**
     * Gate for isUpdateFileReady; set to false by setUpdateFinished, after which the engine update
     * step returns false at once.
     */
    public boolean updateEnabled;

    /**
     * Order matters here: license settings are synced before site_id is logged, and updateDao is
     * built before loadLocalInfo uses it.
     */
    public SmartMedicUpdaterImpl(Context _context) {
        context = _context;

        configDao = new ConfigDao();

        try {
            // A failed properties load is only printed, so construction continues with whatever
            // defaults ConfigDao holds.
            configDao.loadProperties(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sets the default only when no earlier instance or setter has chosen a server URL.
        if (serverUrl == null) {
            serverUrl = upgradeUrl;
        }

        loadLicenseSettings(_context);
        
        // The value is masked with a fixed string in the log rather than written out.
        VLog.log("SmartMedic", DerParser.decode("") + "****");
        VLog.log("SmartMedic", CertificateParseException.decode("") + Constants.site_id);

        updateDao = new UpdateDao();

        autoConnections = new AutoConnections(context);
        updateEnabled = true;
        
        VLog.log("SmartMedic", DerParser.decode(""));
        loadLocalInfo();

        // The UI handler can only be created on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Off the main thread uiHandler stays null, which is why every send in this class is
            // guarded by a null check.
            uiHandler = new UpdateHandler();
        }
        
    }

    /**
     * Packs percentage, bytes done and total into a Bundle on msg.obj; the what field is left at
     * its default, so receivers read the Bundle rather than the message code.
     */
    public static void sendProgress(String file, int progress, int length) {
        // The multiply is done in long so large byte counts do not overflow: progress 30,000,000
        // times 100 is 3e9, beyond int range. Example: progress 512 of length 2048 gives 51200 /
        // 2048 = 25. A length of zero throws ArithmeticException.
        int per = (int) (progress * 100L / length);
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt(CertificateParseException.decode(""), per);
        b.putInt(DerParser.decode(""), progress);
        b.putInt(CertificateParseException.decode(""), length);

        msg.obj = b;

        if (progressHandler != null) {
            progressHandler.sendMessage(msg);
        } else {
            VLog.log("SmartMedic", DerParser.decode(""));
        }

    }

    public static String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Exceptions are printed and swallowed, so localInfo keeps its previous value, which is null
     * straight after construction.
     */
    private void loadLocalInfo() {
        VLog.log("SmartMedic", DerParser.decode(""));

        try {
            localInfo = updateDao.getLocalInfo(context);
            VLog.log("SmartMedic", CertificateParseException.decode("") + localInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

 
    @Override
    public String getUpdateUrl() throws NetworkNotAvailableException {
        VLog.log("SmartMedic", CertificateParseException.decode(""));
        // init throws when there is no connection and otherwise loads serverInfo if absent; if
        // that load failed, serverInfo is still null and the get below throws.
        init();

        VLog.log("SmartMedic", DerParser.decode("") + (String) serverInfo.get(CertificateParseException.decode("")));

        return (String) serverInfo.get(DerParser.decode(""));
    }

    @Override
    public void startUpdate() throws NetworkNotAvailableException {

        if (Constants.debug) Log.d("SmartMedic", CertificateParseException.decode(""));

        if (updateListener != null) {
            updateListener.onUpdateStart("");
        }

        // The boolean returned by each step is ignored, so all three steps run in this order
        // whatever the earlier ones report.
        this.checkAndUpdate();

        isUpdateComplete();

        isUpdateFileReady();

        if (updateListener != null) {
            updateListener.onUpdateFinish("", Util.getCurrentTime());
        }
    }

    @Override
    public void setUpdateUrl(String _url) {

        // Appends the fixed suffix only when the base URL lacks it, so a URL that already ends
        // with it is not doubled.
        if (!_url.endsWith("")) {
            _url = _url + "";
        }

        // All three endpoint URLs are built from the same base; PAT_UPDATE_URL is used by
        // checkAndUpdate and ENG_UPDATE_URL by isUpdateComplete.
        Constants.COM_UPDATE_URL = StringBuilderHelper.builder(0, _url).append(CertificateParseException.decode("")).toString();
        Constants.PAT_UPDATE_URL = StringBuilderHelper.builder(0, _url).append(DerParser.decode("")).toString();
        Constants.ENG_UPDATE_URL = StringBuilderHelper.builder(0, _url).append(CertificateParseException.decode("")).toString();

    }

    @Override
    public void setUpdateEnabled(boolean state) {

        VLog.log("SmartMedic", CertificateParseException.decode(""));

        // The flag is stored by autoConnections, not in updateEnabled, so it does not affect
        // isUpdateFileReady.
        autoConnections.setUpdateEnabled(state);

    }

    @Override
    public boolean isUpdateEnabled() {

        if (Constants.debug) Log.d("SmartMedic", DerParser.decode(""));

        return autoConnections.isUpdateEnabled();
    }

    @Override
    public String getUpdateDir() {
        VLog.log("SmartMedic", CertificateParseException.decode(""));
        // Replaces the localInfo field with a fresh map from updateDao on every call, discarding
        // unsaved entries.
        localInfo = updateDao.getLocalInfo(context);

        VLog.log("SmartMedic", DerParser.decode("") + (String) localInfo.get(CertificateParseException.decode("")));

        return (String) localInfo.get(DerParser.decode(""));

    }

    /**
     * Returns false only when the server version number is strictly greater than the local one;
     * every other outcome, including empty or missing server info, returns true and may post
     * message 12 or 13.
     */
    @Override
    public boolean isUpdateAvailable() throws NetworkNotAvailableException {

        if (Constants.debug) Log.d("SmartMedic", DerParser.decode(""));

        // Fetches server info lazily; since finishUpdate swallows errors, serverInfo can still be
        // null afterwards, which the else branch handles.
        if (serverInfo == null) {
            finishUpdate();
        }

        if (serverInfo != null) {

            // An empty map combined with a particular global status posts message 13; an empty map
            // with any other status falls through to message 12.
            if (serverInfo.isEmpty() && Util.getStatus().equals(CertificateParseException.decode(""))) {
                if (uiHandler != null) uiHandler.sendEmptyMessage(13);

                return true;
            }

            if (serverInfo.isEmpty()) {
                if (uiHandler != null) uiHandler.sendEmptyMessage(12);
                return true;
            }

            String update = null, local = null;

            try {
                // loadUpdateInfo calls init again, so a lost connection here surfaces as
                // NetworkNotAvailableException, rethrown with an empty message.
                update = loadUpdateInfo();

                local = getUpdateDir();
                if (Constants.debug) Log.d("SmartMedic", DerParser.decode("") + update);
                if (Constants.debug) Log.d("SmartMedic", CertificateParseException.decode("") + local);

            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();

                throw new NetworkNotAvailableException("");
            }

            // Identical strings mean nothing newer; returning before the numeric parse also avoids
            // parsing equal values.
            if (update.equals(local)) {
                if (Constants.debug) Log.d("SmartMedic", DerParser.decode(""));

                return true;
            }

            if (Constants.debug) Log.d("SmartMedic", CertificateParseException.decode(""));

            if (update.equals(DerParser.decode(""))) {
                return true;
            }

            try {

                // Both strings are stripped with a fixed pattern so that only the digits remain
                // for parsing; example: stripped values 5 and 3 give us 5 > ls 3, so the method
                // returns false.
                String su = update.replaceAll(CertificateParseException.decode(""), "");
                String sl = local.replaceAll(DerParser.decode(""), "");
                if (Constants.debug) Log.d("SmartMedic", CertificateParseException.decode("") + su);
                if (Constants.debug) Log.d("SmartMedic", DerParser.decode("") + sl);

                // Only NullPointerException is caught below, so a remainder that is not numeric
                // throws NumberFormatException out of the method.
                int us = Integer.parseInt(su);
                int ls = Integer.parseInt(sl);

                if (us > ls) {
                    VLog.log("SmartMedic", CertificateParseException.decode(""));
                    return false;
                } else {
                    VLog.log("SmartMedic", DerParser.decode(""));
                }
            } catch (NullPointerException ex) {

            }
        } else {
            // Server info could not be loaded at all, so message 12 is posted and true is
            // returned, the same result as an empty map.
            if (uiHandler != null) uiHandler.sendEmptyMessage(12);
            return true;
        }

        return true;
    }

    @Override
    public SmartMedicUpdater.OnUpdateListener getUpdateListener() {
        return updateListener;
    }

    @Override
    public String getLocalVersion() {
        VLog.log("SmartMedic", CertificateParseException.decode(""));

        VLog.log("SmartMedic", DerParser.decode("") + (String) localInfo.get(CertificateParseException.decode("")));

        return (String) localInfo.get(DerParser.decode(""));

    }

    @Override
    public void clearUpdateInfo() {
        VLog.log("SmartMedic", DerParser.decode(""));
        updateDao.clear(context);
    }

    /**
     * Values 1, 2 and 3 select release, dev and upgrade URLs; any other value leaves serverUrl
     * unchanged.
     */
    @Override
    public void setServerUrlType(int _type) {
        switch (_type) {
            case 1:
                serverUrl = releaseServerUrl;
                break;
            case 2:
                serverUrl = devServerUrl;
                break;
            case 3:
                serverUrl = upgradeUrl;
                break;
        }

        VLog.log(null, CertificateParseException.decode("") + serverUrl);

    }

    /**
     * Syncs license_key and site_id with the shared properties in both directions: a non-empty
     * constant is persisted, while an empty one is restored from storage when a non-empty stored
     * value exists.
     */
    public void loadLicenseSettings(Context _context) {
    	ShareProperty sp = ShareProperty.getInstance(_context);

    	// When both the constant and the stored value are empty, license_key stays empty.
    	if(Constants.license_key.length() > 0) {
    		sp.put(DerParser.decode(""), Constants.license_key);
    	}else {
    		String lc = sp.get(CertificateParseException.decode(""));
    		if(lc != null && lc.length() > 0)
    			Constants.license_key = lc;
    	}

    	if(Constants.site_id.length() > 0) {
    		sp.put(DerParser.decode(""), Constants.site_id);
    	}else {
    		String id = sp.get(CertificateParseException.decode(""));
    		if(id != null && id.length() > 0)
    			Constants.site_id = id;
    	}
    }
    
    @Override
    public void setProgressHandler(Handler _hd) {
        // Static, so the handler set here is used by every instance and by the static
        // sendProgress.
        progressHandler = _hd;
    }

    @Override
    public void setUpdateListener(SmartMedicUpdater.OnUpdateListener _l) {
        updateListener = _l;
    }

    @Override
    public void setStatusMessage(String _msg) {
        statusMessage = _msg;
    }

    @Override
    public void setAutoConnections(boolean state) {
        VLog.log("SmartMedic", DerParser.decode(""));
        autoConnections.setAutoConnect(state);
    }

    /**
     * Downloads and unpacks the pattern package named by serverInfo. It returns false after a
     * package file was obtained and true when the license or version check stops the run or the
     * download fails. Requires serverInfo to be non-null.
     */
    @Override
    public boolean checkAndUpdate() {
        VLog.log("SmartMedic", CertificateParseException.decode(""));
        VLog.log("SmartMedic", DerParser.decode("") + Util.getVersion());

        boolean verified = false;
        // -999 marks that no license check result exists, either because checking is off or the
        // license file is absent; the branch at the end tells it apart from real negative codes.
        int code = -999;
        if( SmartMedic.licenseCheckEnabled ) {
            String mDrive = context.getFilesDir().getAbsolutePath() + "" + Util.getLicenseName() + CertificateParseException.decode("");
            File f = new File(mDrive);
            LicenseManager lm = LicenseManager.getInstance(context);

            VLog.log("SmartMedic", DerParser.decode("") + f.exists());
            if( f.exists() ) {
                try {
                    code = lm.verifyLicense(Util.readFile(f));
                    // A non-negative code is only provisional: it is then replaced by
                    // isLicenseValid, so a parsed but invalid license still ends with verified
                    // false.
                    if (code < 0) verified = false;
                    else verified = true;
                    VLog.log("SmartMedic", CertificateParseException.decode("") + code);
                    if (code >= 0) {
                        verified = lm.isLicenseValid();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            VLog.log("SmartMedic", DerParser.decode("") + verified);
        }
        // Package name, key and the lowest and highest supported app versions come from the server
        // map; a missing entry leaves null, and key.equals below then throws.
        String pkg = (String) serverInfo.get(CertificateParseException.decode(""));
        String key = (String) serverInfo.get(DerParser.decode(""));
        String lver = (String) serverInfo.get(CertificateParseException.decode(""));
        String hver = (String) serverInfo.get(DerParser.decode(""));

        if (Constants.debug) {
            Log.d("SmartMedic", CertificateParseException.decode("") + pkg);
            Log.d("SmartMedic", DerParser.decode("") + "****");
            Log.d("SmartMedic", CertificateParseException.decode("") + lver);
            Log.d("SmartMedic", DerParser.decode("") + hver);
        }
        // True when the server key matches the configured license key.
        boolean diffLicense = key.equals(Constants.license_key);
        VLog.log("SmartMedic", CertificateParseException.decode("") + diffLicense);
        boolean versionOutOfRange = false;
        // The app version must lie within lver..hver inclusive; example: lver 10, hver 20 and app
        // version 25 make hver < 25 true, so the range flag is set and the key match is cancelled.
        if (diffLicense && (Integer.parseInt(lver) > Integer.parseInt(Util.getVersion()) || Integer.parseInt(hver) < Integer.parseInt(Util.getVersion()))) {
            VLog.log("SmartMedic", DerParser.decode(""));
            versionOutOfRange = true;
            diffLicense = false;
        }
        VLog.log("SmartMedic", CertificateParseException.decode("") + diffLicense);
        // Stops the run when neither the license file verified nor the key matched; each path
        // below returns true after posting a message.
        if(!verified && !diffLicense) {

            // A real negative verify code other than -308 is sent as message 14 with the code as
            // obj, which UpdateHandler casts back to Integer; -308 posts message 8 instead.
            if(code != -999 && code < 0) {
                if(code != -308) {
                    if (uiHandler != null) uiHandler.sendMessage(Message.obtain(uiHandler, 14, Integer.valueOf(code)));
                    return true;
                }
                if (uiHandler != null) uiHandler.sendEmptyMessage(8);
                return true;
            }else {
                // Without a real failure code, an in-range version posts message 9, while an
                // out-of-range version posts message 8.
                if(!versionOutOfRange) {
                    if (uiHandler != null) uiHandler.sendEmptyMessage(9);
                    return true;
                }
                if (uiHandler != null) uiHandler.sendEmptyMessage(8);
                return true;
            }
        }
        File f = null;
        boolean firstDownloaded =false;
        // With the license library enabled, the first name pair is tried; if it yields nothing, a
        // leftover local file is removed and the second pair is downloaded, and firstDownloaded
        // records which pair succeeded.
        if( SmartMedic.licenseLibraryEnabled ) {
            f = Util.download(context, Constants.PAT_UPDATE_URL, StringBuilderHelper.builder(0, pkg).append(DerParser.decode("")).toString(),
                    StringBuilderHelper.builder(0, pkg).append(CertificateParseException.decode("")).toString());
            if(f == null) {

                // The stale file is deleted before the retry so the alternate download does not
                // meet an existing file of that name.
                File hasZip = new File(context.getFilesDir().getAbsolutePath() + "" + pkg + DerParser.decode(""));
                if(hasZip.exists()) {
                    hasZip.delete();
                }
                f = Util.download(context, Constants.PAT_UPDATE_URL, StringBuilderHelper.builder(0, pkg).append(CertificateParseException.decode("")).toString(),
                        StringBuilderHelper.builder(0, pkg).append(DerParser.decode("")).toString());
                firstDownloaded = false;
            }else {
                firstDownloaded =true;
            }
        }else {
            f = Util.download(context, Constants.PAT_UPDATE_URL, StringBuilderHelper.builder(0, pkg).append(CertificateParseException.decode("")).toString(),
                    StringBuilderHelper.builder(0, pkg).append(DerParser.decode("")).toString());
            firstDownloaded =true;
        }

        if (f != null) {
            VLog.log("SmartMedic", CertificateParseException.decode("") + f.getAbsolutePath());

            String updateDir = f.getAbsolutePath();
            File updateDirectory = new File(updateDir);

            try {
                // Unzips next to the downloaded file; a failed unzip is only printed, and the
                // archive is still deleted and version info still saved.
                CompressionUtil.unzip(f.getAbsolutePath(), f.getParentFile().getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }

            f.delete();

            // When the alternate name pair was used, the unpacked file is moved to the location
            // the first pair would have produced.
            if( firstDownloaded == false ) {
                SmartMedic.moveFile(context.getFilesDir().getAbsolutePath() + DerParser.decode(""), context.getFilesDir().getAbsolutePath() + CertificateParseException.decode(""));
            }
            // Package and version bounds are saved before getUpdateDir, because getUpdateDir
            // replaces the localInfo field with a fresh map from updateDao.
            try {
                localInfo.put(DerParser.decode(""), pkg);
                localInfo.put(CertificateParseException.decode(""), lver);
                localInfo.put(DerParser.decode(""), hver);
                Util.saveInfo(context, CertificateParseException.decode(""), localInfo);

                String ldir = getUpdateDir();

                configDao.saveProperty(context, DerParser.decode(""), Util.getCurrentTime());

                f = null;
                // The second package follows the same fallback: the first name pair is tried only
                // when it worked for the first package, otherwise the second pair is used
                // directly.
                if( SmartMedic.licenseLibraryEnabled ) {
                    if (firstDownloaded) {
                        f = Util.download(context, Constants.PAT_UPDATE_URL, pkg + CertificateParseException.decode(""),
                                pkg + DerParser.decode(""));
                    }
                    if(f == null){
                        f = Util.download(context, Constants.PAT_UPDATE_URL, pkg + CertificateParseException.decode(""),
                                pkg + DerParser.decode(""));
                    }
                }else{
                    f = Util.download(context, Constants.PAT_UPDATE_URL, pkg + CertificateParseException.decode(""),
                            pkg + DerParser.decode(""));
                }
                // A missing second package is silently skipped; the method still reports false as
                // for a full success.
                if (f != null) {
                    try {
                        CompressionUtil.unzip(f.getAbsolutePath(), f.getParentFile().getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    f.delete();
                    if( firstDownloaded == false ) {
                        SmartMedic.moveFile(context.getFilesDir().getAbsolutePath() + CertificateParseException.decode(""), context.getFilesDir().getAbsolutePath() + DerParser.decode(""));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;

        } else {
            // Message 10 matches no case in UpdateHandler, so it has no visible effect there.
            if (uiHandler != null) uiHandler.sendEmptyMessage(10);
        }

        return true;

    }

    @Override
    public void downloadingFile(String fileName, int progress, int length) {

        // Same percentage arithmetic as sendProgress, in long to avoid overflow; only the
        // percentage is put in the Bundle. A zero length throws ArithmeticException.
        int per = (int) (progress * 100L / length);
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt(DerParser.decode(""), per);
        msg.obj = b;
        if (progressHandler != null)
            progressHandler.sendMessage(msg);

    }

    @Override
    public String getUpdateFile() {
        VLog.log("SmartMedic", CertificateParseException.decode(""));
        // Like getUpdateDir, this re-reads localInfo from updateDao and overwrites the field.
        localInfo = updateDao.getLocalInfo(context);

        VLog.log("SmartMedic", DerParser.decode("") + localInfo.get(CertificateParseException.decode("")));

        return (String) localInfo.get(DerParser.decode(""));
    }

    /**
     * Runs the engine update through BDOfflineUpdater, then reloads the SDK to record the engine
     * version and update time. Returns false when disabled, blocked by the marker, or on any
     * updater or SDK error, and true after saving the new info.
     */
    @Override
    public boolean isUpdateFileReady() {


        if (updateEnabled == false) {

            return false;
        }


        boolean canUpdate = true;

        // A marker file left by an earlier out-of-memory failure disables the engine update
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            // The directory is created first so the marker path below has a parent both when
            // reading here and when writing after an out-of-memory error.
            String mDrive = context.getFilesDir().getAbsolutePath() + "";

            File d = new File(mDrive);
            d.mkdirs();

            mDrive += DerParser.decode("");
            File f = new File(mDrive);
            if (f.exists()) {
                fis = new FileInputStream(mDrive);
                bis = new BufferedInputStream(fis);
                ois = new ObjectInputStream(bis);
                String s = ois.readObject().toString();

                // Only an exact match of the stored string with the fixed value blocks the update;
                // any other content allows it, as does a read error, since canUpdate starts true.
                if (CertificateParseException.decode("").equals(s)) {
                    canUpdate = false;
                } else {
                    canUpdate = true;
                }
            } else {
                canUpdate = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed only if it was opened; errors while closing are ignored.
            try {
                if (fis != null) fis.close();
                if (bis != null) bis.close();
                if (ois != null) ois.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        if (canUpdate == false) {
            return false;
        }

        // The engine data lives under the app files directory and temporary data under the cache
        // directory; the same two paths are passed to createAvSdk after the update.
        String appRootDirectory = context.getApplicationContext().getFilesDir().getPath() + DerParser.decode("");
        String cacheDirectory = context.getApplicationContext().getCacheDir().getAbsolutePath();

        Util.prepareDirectory(StringBuilderHelper.builder(0, appRootDirectory).append(CertificateParseException.decode("")).toString());

        String plcpu = Build.CPU_ABI;

        // The URL suffix depends on whether the device's primary ABI string contains a fixed
        // marker, selecting one of two update channels.
        String optionalInfo2 = null;
        if (plcpu.contains(DerParser.decode(""))) optionalInfo2 = CertificateParseException.decode("");
        else optionalInfo2 = DerParser.decode("");

        VLog.log(null, CertificateParseException.decode("") + serverUrl + optionalInfo2);
        offlineUpdater = new BDOfflineUpdater();
        // Debug output from the updater is routed into VLog only when DUALdebug is set.
        if (Constants.DUALdebug) {
            offlineUpdater.setDebugLevel(3);
            offlineUpdater.setDebugListener(new DebuggingLogInterface() {
                @Override
                public void addLog(String arg0) {
                    VLog.log(DerParser.decodeText(""), arg0);
                }
            });
        }

        offlineUpdater.setPath(appRootDirectory);
        // Registers this object so that downloadingFile receives the updater's progress.
        offlineUpdater.setProgressListener(this);

        try {
            // A rejected URL aborts the update with false before anything is downloaded.
            offlineUpdater.setURL( serverUrl + optionalInfo2, null );
        } catch (BDOfflineUpdateException e) {
            e.printStackTrace();
            return false;
        }
        offlineUpdater.setTempPath(cacheDirectory);

        try {
            offlineUpdater.execute();
        } catch (BDOfflineUpdateException e) {
            e.printStackTrace();
            return false;
        }catch(OutOfMemoryError err) {
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            ObjectOutputStream oos = null;
            try {
                String mDrive = context.getFilesDir().getAbsolutePath() + "";
                File d = new File(mDrive);
                d.mkdirs();

                mDrive += DerParser.decode("");
                File f = new File(mDrive);

                // The file is created if absent; FileOutputStream then overwrites any previous
                // content with the serialized marker.
                if( f.exists() == false ) {
                    f.createNewFile();
                }

                fos = new FileOutputStream(mDrive);
                bos = new BufferedOutputStream(fos);
                oos = new ObjectOutputStream(bos);
                String s = CertificateParseException.decode("");
                oos.writeObject(s);
                oos.flush();
            }catch(IOException ex) {

            }finally {
                try {
                    if(oos != null) oos.close();
                    if(bos != null) bos.close();
                    if(fos != null) fos.close();
                }catch(IOException ex) {
                    ex.printStackTrace();
                }
            }

            return false;
        }
        // Reinitialise the engine so the updated signature information is read
        try {
            // A fresh SDK instance is created only to read the updated engine data; it is
            // destroyed right after, and avSdk is cleared.
            avSdk = Util.createAvSdk(context, appRootDirectory, cacheDirectory);

            localInfo.put(DerParser.decode(""), BDOfflineAVSDK.getEngineVersion());

            // The engine update time is formatted with a fixed pattern and stored next to the
            // engine version before both are saved.
            SimpleDateFormat sdf = new SimpleDateFormat(CertificateParseException.decode(""));
            String s = sdf.format(BDOfflineAVSDK.getEngineUpdateTimeGMT());

            localInfo.put(DerParser.decode(""), s);
            if (Constants.debug) {
                Log.d("SmartMedic", CertificateParseException.decode("") + localInfo.get(DerParser.decode("")));
                Log.d("SmartMedic", CertificateParseException.decode("") + s);
            }

            BDOfflineAVSDK.destroy();
            avSdk = null;

            Util.saveInfo(context, DerParser.decode(""), localInfo);
        } catch (BDOfflineAVException avEx) {
            avEx.printStackTrace();
            return false;
        } catch (UnsatisfiedLinkError ule) {
            ule.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public String getUpdateStatus() {
        VLog.log("SmartMedic", CertificateParseException.decode(""));
        // Re-reads localInfo from updateDao, overwriting the field.
        localInfo = updateDao.getLocalInfo(context);

        VLog.log("SmartMedic", DerParser.decode("") + localInfo.get(CertificateParseException.decode("")));

        return (String) localInfo.get(DerParser.decode(""));
    }

    /**
     * Loads server info into serverInfo; an exception is printed and leaves the field unchanged,
     * so it stays null if no earlier load succeeded.
     */
    @Override
    public void finishUpdate() {
        VLog.log("SmartMedic", DerParser.decode(""));
        try {
            serverInfo = updateDao.downloadUpdate(context);

            if (serverInfo != null) {
                VLog.log("SmartMedic", CertificateParseException.decode("") + serverInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUpdateStatus(String _status) {
        // Stores the given value as serverUrl, which isUpdateFileReady later uses as the updater
        // base URL.
        serverUrl = _status;

        VLog.log(null, DerParser.decode("") + serverUrl);

    }

    @Override
    public void setUpdateFinished(boolean run) {
        // Sets updateEnabled, which isUpdateFileReady checks before doing any work.
        updateEnabled = run;
    }

    /**
     * Downloads two engine archives named from the server package and the device name, checks
     * their hashes and loads the native library. It returns false only after a successful load;
     * every failure path returns true, and several post messages. Requires serverInfo to be
     * non-null.
     */
    @Override
    public boolean isUpdateComplete() throws NetworkNotAvailableException {

        VLog.log("SmartMedic", CertificateParseException.decode(""));
        String mDrive = context.getFilesDir().getAbsolutePath() + "";
        String plcpu = Build.CPU_ABI;

        // Here the suffix is empty when the ABI marker is absent, unlike isUpdateFileReady, which
        // uses a second fixed value.
        String optionalInfo2 = "";
        if (plcpu.contains(DerParser.decode(""))) optionalInfo2 = CertificateParseException.decode("");
        else optionalInfo2 = "";

        String nu = Util.getDeviceName(context);
        boolean verified = false;
        int code = -999;
        if( SmartMedic.licenseCheckEnabled ) {
            String filesDir = context.getFilesDir().getAbsolutePath() + "" + Util.getLicenseName() + DerParser.decode("");
            File f = new File(filesDir);
            LicenseManager lm = LicenseManager.getInstance(context);

            VLog.log("SmartMedic", CertificateParseException.decode("") + f.exists());
            if( f.exists() ) {
                try {
                    code = lm.verifyLicense(Util.readFile(f));
                    if (code < 0) verified = false;
                    else verified = true;
                    VLog.log("SmartMedic", DerParser.decode("") + code);
                    if (code >= 0) {
                        verified = lm.isLicenseValid();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            VLog.log("SmartMedic", CertificateParseException.decode("") + verified);
        }

        // The previous local version is captured before localInfo is replaced later, so the old
        // library file can still be found and deleted.
        String plver = (String) localInfo.get(DerParser.decode(""));
        String lpkg = (String) serverInfo.get(CertificateParseException.decode(""));
        String lkey = (String) serverInfo.get(DerParser.decode(""));
        String lver = (String) serverInfo.get(CertificateParseException.decode(""));
        String hver = (String) serverInfo.get(DerParser.decode(""));

        if (Constants.debug) {
            Log.d("SmartMedic", CertificateParseException.decode("") + plver);
            Log.d("SmartMedic", DerParser.decode("") + lpkg);
            Log.d("SmartMedic", CertificateParseException.decode("") + "****");
            Log.d("SmartMedic", DerParser.decode("") + lver);
            Log.d("SmartMedic", CertificateParseException.decode("") + hver);
            Log.d("SmartMedic", DerParser.decode("") + Util.getVersion());
        }
        // Same key match and version-range rule as in checkAndUpdate, with the same messages and
        // true returns.
        boolean diffLicense = lkey.equals(Constants.license_key);
        VLog.log("SmartMedic", CertificateParseException.decode("") + diffLicense);
        boolean versionOutOfRange = false;
        if (diffLicense && (Integer.parseInt(lver) > Integer.parseInt(Util.getVersion()) || Integer.parseInt(hver) < Integer.parseInt(Util.getVersion()))) {
            VLog.log("SmartMedic", DerParser.decode(""));
            versionOutOfRange = true;
            diffLicense = false;
        }

        VLog.log("SmartMedic", CertificateParseException.decode("") + diffLicense);
        if(!verified && !diffLicense) {

            if(code != -999 && code < 0) {
                if(code != -308) {
                    if (uiHandler != null) uiHandler.sendMessage(Message.obtain(uiHandler, 14, Integer.valueOf(code)));
                    return true;
                }
                if (uiHandler != null) uiHandler.sendEmptyMessage(8);
                return true;
            }else {
                if(!versionOutOfRange) {
                    if (uiHandler != null) uiHandler.sendEmptyMessage(9);
                    return true;
                }
                if (uiHandler != null) uiHandler.sendEmptyMessage(8);
                return true;
            }
        }

        // Both archives are requested from ENG_UPDATE_URL; the device name is part of the remote
        // name, so each device fetches its own build.
        File f = Util.download(context, Constants.ENG_UPDATE_URL,
                StringBuilderHelper.builder(0, lpkg).append(DerParser.decode("")).append(nu).append(CertificateParseException.decode("")).toString(),
                StringBuilderHelper.builder(0, lpkg).append(DerParser.decode("")).toString());

        File fPat = Util.download(context, Constants.ENG_UPDATE_URL,
                StringBuilderHelper.builder(0, lpkg).append(CertificateParseException.decode("")).append(nu).append(DerParser.decode("")).toString(),
                StringBuilderHelper.builder(0, lpkg).append(CertificateParseException.decode("")).toString());

        // Both downloads are required; if either is missing, the names are logged and message 11
        // is posted.
        if (f != null && fPat != null) {
            VLog.log("SmartMedic", DerParser.decode("") + f.getAbsolutePath());
            VLog.log("SmartMedic", CertificateParseException.decode("") + fPat.getAbsolutePath());

            // The archives are moved into a temporary subdirectory of the files directory, which
            // is removed at the end of every path after the hash check.
            String tmpDir = mDrive + DerParser.decode("");
            File dir = new File(tmpDir);
            if (!dir.exists()) {
                dir.mkdir();
            }

            File dt = new File(StringBuilderHelper.builder(0, tmpDir).append(File.separator).append(lpkg).append(CertificateParseException.decode("")).toString());
            File dtPat = new File(tmpDir + File.separator + lpkg + DerParser.decode(""));
            f.renameTo(dt);
            fPat.renameTo(dtPat);

            // If either unzip fails, the method returns true right away and the temporary
            // directory is left in place.
            try {
                CompressionUtil.unzip(dt.getAbsolutePath(), dt.getParentFile().getAbsolutePath());
                CompressionUtil.unzip(dtPat.getAbsolutePath(), dtPat.getParentFile().getAbsolutePath());

                f.delete();
                fPat.delete();
            } catch (Exception e) {
                e.printStackTrace();
                f.delete();
                fPat.delete();
                return true;
            }

            // The library file and its companion hash file are located by a fixed prefix, the ABI
            // suffix and a fixed extension inside the temporary directory.
            File ufp = new File(tmpDir + File.separator + CertificateParseException.decode("") + optionalInfo2
                    + DerParser.decode(""));
            File ufpZ = new File(tmpDir + File.separator + CertificateParseException.decode("") + optionalInfo2
                    + DerParser.decode(""));
            // The library is loaded only after CheckIntegrity accepts the pair; on failure the
            // temporary directory is deleted and true is returned.
            boolean pass = CheckIntegrity.checkHashes(context, ufp.getAbsolutePath(), ufpZ.getAbsolutePath());
            VLog.log("SmartMedic", CertificateParseException.decode("") + pass);
            if (pass) {
                boolean suc = SmartMedicJni.loadLibrary(ufp.getAbsolutePath());
                VLog.log("SmartMedic", DerParser.decode("") + suc);
                // On a successful load, the time is recorded, the library is moved into the files
                // directory under the package name and the new package and bounds are saved,
                // before the old version's file is deleted.
                if (suc) {

                    try {

                        configDao.saveProperty(context, CertificateParseException.decode(""), Util.getCurrentTime());

                        VLog.log("SmartMedic", DerParser.decode("") + getUpdateDir());

                        File h = new File(mDrive + CertificateParseException.decode("") + lpkg + DerParser.decode(""));

                        VLog.log("SmartMedic", CertificateParseException.decode(""));
                        VLog.log("SmartMedic", DerParser.decode("") + ufp.getAbsolutePath());
                        VLog.log("SmartMedic", CertificateParseException.decode("") + h.getAbsolutePath());

                        // The rename result is not checked, so the saved info is updated even if
                        // the move did not take place.
                        ufp.renameTo(h);

                        localInfo.put(DerParser.decode(""), lpkg);
                        localInfo.put(CertificateParseException.decode(""), lver);
                        localInfo.put(DerParser.decode(""), hver);
                        Util.saveInfo(context, CertificateParseException.decode(""), localInfo);
                        configDao.saveProperty(context, DerParser.decode(""), getUpdateDir());

                        VLog.log("SmartMedic", CertificateParseException.decode("") + h.getAbsolutePath());
                        VLog.log("SmartMedic", DerParser.decode("") + plver);
                        VLog.log("SmartMedic", CertificateParseException.decode("") + lpkg);

                        // The previous version's file is found from plver; it is deleted only
                        // after the new info was saved.
                        File zipDat = new File(mDrive + DerParser.decode("") + plver + CertificateParseException.decode(""));
                        if (zipDat.exists()) {
                            zipDat.delete();
                        }

                        Util.deleteDirectory(tmpDir);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // false signals a completed engine update to callers such as
                    // isUpdateAvailable-style checks; errors inside the block are printed but
                    // still end here.
                    return false;
                }
                // The new library failed to load, so the library of the previous version is loaded
                // again from its saved path.
                SmartMedicJni.loadLibrary(StringBuilderHelper.builder(0, mDrive).append(CertificateParseException.decode(""))
                        .append(plver).append(DerParser.decode("")).toString());
            }
            Util.deleteDirectory(tmpDir);

            return true;
        } else {
            if (f == null)
                VLog.log("SmartMedic", DerParser.decode("") + lpkg + CertificateParseException.decode("") + nu + DerParser.decode(""));
            if (fPat == null)
                VLog.log("SmartMedic", CertificateParseException.decode("") + lpkg + DerParser.decode("") + nu + CertificateParseException.decode(""));

            if (uiHandler != null) uiHandler.sendEmptyMessage(11);

            return true;
        }

    }

    /**
     * Returns the connection state from autoConnections, not whether an update is in progress.
     */
    @Override
    public boolean isUpdateRunning() {

        if (Constants.debug) Log.d("SmartMedic", CertificateParseException.decode(""));

        return autoConnections.isConnected();
    }

    /**
     * Must be constructed on the main thread, as the constructor ensures, so the toasts below run
     * on the UI thread.
     */
    public final class UpdateHandler extends android.os.Handler {
        public UpdateHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            VLog.log("SmartMedic", CertificateParseException.decode(""));

            // Codes 7 and 8 show the status message, 9 and 13 fixed toasts, 14 the license code
            // from obj, and 11 and 12 only log in debug mode; any other code is ignored.
            switch (msg.what) {
                case 7:
                case 8:

                    // A status message of five characters or fewer, including an empty one, is
                    // replaced by fixed fallback text.
                    if (getStatusMessage().length() <= 5) {
                        String backupMessage = DerParser.decodeText("");
                        Toast.makeText(context, backupMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getStatusMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 9:

                    Toast.makeText(context, CertificateParseException.decode(""), Toast.LENGTH_SHORT).show();
                    break;

                case 11:
                case 12:

                    if (Constants.debug) Log.e("SmartMedic", DerParser.decodeText(""));
                    break;

                case 14:
                    // obj must be an Integer; only checkAndUpdate and isUpdateComplete send code
                    // 14, and both box the verify code.
                    int code = (Integer) msg.obj;
                    Toast.makeText(context, DerParser.decodeText("") + code + CertificateParseException.decode(""), Toast.LENGTH_SHORT).show();

                    break;

                case 13:
                    Toast.makeText(context, CertificateParseException.decode(""), Toast.LENGTH_SHORT).show();

                    break;
            }
        }

    }

    /**
     * Throws when not connected; otherwise loads serverInfo only if it is still null, so later
     * calls reuse the cached map.
     */
    public void init() throws NetworkNotAvailableException {
        VLog.log("SmartMedic", CertificateParseException.decode(""));

        if (!autoConnections.isConnected()) throw new NetworkNotAvailableException(DerParser.decode(""));

        if (serverInfo == null) {
            finishUpdate();
        }
    }

    /**
     * Like getUpdateUrl, this relies on init leaving a non-null serverInfo.
     */
    @Override
    public String loadUpdateInfo() throws NetworkNotAvailableException {
        VLog.log("SmartMedic", CertificateParseException.decode(""));
        init();
        VLog.log("SmartMedic", DerParser.decode("") + (String) serverInfo.get(CertificateParseException.decode("")));
        return (String) serverInfo.get(DerParser.decode(""));
    }


    /**
     * Follows the same empty-map handling and numeric rule as isUpdateAvailable, but compares the
     * server update URL value with the local version value; it returns false only when the server
     * number is strictly greater.
     */
    @Override
    public boolean isUpdateInfoLoaded() throws NetworkNotAvailableException {
        if (Constants.debug) Log.d("SmartMedic", CertificateParseException.decode(""));

        if (serverInfo == null) {
            finishUpdate();
        }

        if (serverInfo != null) {


            if (serverInfo.isEmpty() && Util.getStatus().equals(DerParser.decode(""))) {
                if (uiHandler != null) uiHandler.sendEmptyMessage(13);

                return true;
            }

            if (serverInfo.isEmpty()) {
                if (uiHandler != null) uiHandler.sendEmptyMessage(12);
                return true;
            }

            if (Constants.debug) Log.d("SmartMedic", CertificateParseException.decode("") + localInfo);
            if (Constants.debug) Log.d("SmartMedic", DerParser.decode("") + serverInfo);

            String update = null, local = null;

            try {
                // Both getters can fail: getUpdateUrl calls init and may throw for lack of
                // network, which is rethrown here with an empty message.
                update = getUpdateUrl();

                local = getLocalVersion();
                if (Constants.debug) Log.d("SmartMedic", CertificateParseException.decode("") + update);
                if (Constants.debug) Log.d("SmartMedic", DerParser.decode("") + local);


            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();

                throw new NetworkNotAvailableException("");
            }


            if (update.equals(local)) {
                if (Constants.debug) Log.d("SmartMedic", CertificateParseException.decode(""));

                return true;
            }

            if (Constants.debug) Log.d("SmartMedic", DerParser.decode(""));

            if (update.equals(CertificateParseException.decode(""))) {

                return true;
            }

            try {


                // As in isUpdateAvailable, a non-numeric remainder throws NumberFormatException,
                // since only NullPointerException is caught; equal or smaller server numbers fall
                // through to true.
                String su = update.replaceAll(DerParser.decode(""), "");
                String sl = local.replaceAll(CertificateParseException.decode(""), "");
                if (Constants.debug) Log.d("SmartMedic", DerParser.decode("") + su);
                if (Constants.debug) Log.d("SmartMedic", CertificateParseException.decode("") + sl);

                int us = Integer.parseInt(su);
                int ls = Integer.parseInt(sl);

                if (us > ls) {
                    return false;
                }
            } catch (NullPointerException ex) {

            }
        } else {
            if (uiHandler != null) uiHandler.sendEmptyMessage(12);
            return true;
        }

        return true;
    }

}
