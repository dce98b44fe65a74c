package com.solrelia.smartmedic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;

import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;
import com.eldelor.util.encoders.Hex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/** M10 (updates, behind the licence check) and M11 (SmartMedic API), then the rules and error paths they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartMedicJobsTest {
    private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public StandInSettings standInSettings = new StandInSettings();

    private final Application app = RuntimeEnvironment.getApplication();

    private void serveEngineFiles(String signatures) throws Exception {
        Files.write(new File(tmp.getRoot(), "bdindex.txt").toPath(),
                "version=7.1\ntime=1700000000000\nsignatures=sigs.txt\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(tmp.getRoot(), "sigs.txt").toPath(), signatures.getBytes(StandardCharsets.UTF_8));
        System.setProperty(StandInServers.DOC_ROOT, tmp.getRoot().getPath());
        StandInServers.start();
    }

    /** M10: the engine update fetches the index and signatures from the (stand-in) update server; the engine then knows them. */
    @Test
    public void m10EngineUpdateFromServer() throws Exception {
        serveEngineFiles("Test-Sig|3|" + new String(Hex.encode("MALWARE-MARKER-42".getBytes(StandardCharsets.US_ASCII))) + "\n");
        SmartMedicUpdaterImpl updater = new SmartMedicUpdaterImpl(app);
        assertTrue(updater.isUpdateFileReady());
        assertTrue(new File(app.getFilesDir(), "sigs.txt").isFile());

        List<String> found = scanFiles(2, "payload.bin", "xx MALWARE-MARKER-42 yy");
        assertTrue(found.toString(), found.contains("Test-Sig"));

        // pattern/config server: the update information is fetched, but its hidden file extensions make the zip and
        // the map inside it one file, deleted after unpacking, so no server information is known
        File com = new File(tmp.getRoot(), "VACCINE/COM");
        com.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(com, Util.getUpdateName())))) {
            zip.putNextEntry(new ZipEntry(Util.getUpdateName()));
            zip.write("=2400\n".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(updater.isUpdateAvailable());
        assertEquals("200", Util.getStatus());
        assertTrue(updater.serverInfo.isEmpty());
    }

    /** M11: init without the native library fails and leaves it unloaded; emulator and integrity checks; the file scan's second engine finds EICAR. */
    @Test
    public void m11InitAndFileScan() throws Exception {
        try {
            SmartMedic.init(app);
            fail("init must refuse without the native engine");
        } catch (Exception expected) {
        }
        assertFalse(SmartMedicJni.loaded);
        // the marker file, digest and signature names are hidden: no emulator marker (a debuggable app's check), integrity not verified
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(SmartMedic.isEmulatorAbi(app));
        assertFalse(CheckIntegrity.verify(app, new SmartMedicUpdaterImpl(app).getUpdateDir(), true));
        List<String> found = scanFiles(2, "eicar.com", EICAR);
        assertTrue(found.toString(), found.contains("EICAR-Test-File"));
        assertEquals(0, scanFiles(1, "eicar.com", EICAR).size());
    }

    // file scan through SmartMedicScannerImpl; returns the non-empty detection names reported
    private List<String> scanFiles(int engineMode, String name, String content) throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, name).toPath(), content.getBytes(StandardCharsets.US_ASCII));
        List<String> found = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(app);
        scanner.setListener(new OnScanListener() {
            public void onScanStart(String path, int total) {
            }

            public void onScanProgress(String path, float percent) {
            }

            public void onScanItem(String file, String detected) {
                if (detected != null && !detected.isEmpty()) {
                    synchronized (found) {
                        found.add(detected);
                    }
                }
            }

            public void onStatus(boolean status) {
            }

            public void onScanFinished(String path) {
                done.countDown();
            }
        });
        scanner.setEngineMode(engineMode);
        scanner.setTargetPath(dir.getPath());
        scanner.startFileScan();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        scanner.release();
        return found;
    }

    /** Root codes (engine not loaded), remote-control detection (hidden display-service name), update failure. */
    @Test
    public void rootRemoteControlAndUpdateFailure() throws Exception {
        String[] out = new String[1];
        String code = new SmartMedicScannerImpl(app).checkRoot(false, out);
        assertEquals("", code); // the engine's "not loaded" answer; the screens parse it as a number
        assertEquals(null, out[0]);
        assertTrue(ManagerController.CheckRmControl(app).isEmpty());
        try {
            ManagerController.CheckMir(app);
            fail("no display manager under a hidden name");
        } catch (NullPointerException expected) {
        }
        System.setProperty(StandInServers.DOC_ROOT, tmp.getRoot().getPath());
        StandInServers.start();
        SmartMedicUpdaterImpl updater = new SmartMedicUpdaterImpl(app);
        assertFalse(updater.isUpdateFileReady());
        assertTrue(updater.isUpdateAvailable()); // no update information on the server: nothing to do
        assertEquals("404", Util.getStatus());
        assertEquals(null, updater.serverInfo);
    }

    /** The display monitor started twice, or again after a stop, still hears a new display. */
    @Test
    public void monitorRestartsAfterStop() {
        int[] asked = new int[1];
        Context ctx = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                asked[0]++;
                return app.getSystemService(Context.DISPLAY_SERVICE);
            }
        };
        ManagerController.monRmControl(ctx, true, code -> { });
        ManagerController.monRmControl(ctx, true, code -> { });
        ManagerController.monRmControl(ctx, false, code -> { });
        ManagerController.monRmControl(ctx, true, code -> { });
        asked[0] = 0;
        ShadowDisplayManager.addDisplay("w100dp-h200dp");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asked[0] > 0); // the listener looked for remote-control displays
        ManagerController.monRmControl(ctx, false, code -> { });
    }

    /** Without the native library the locked engine calls return and free their lock for other threads. */
    @Test
    public void engineCallsWithoutLibraryReleaseLock() throws Exception {
        SmartMedicJni jni = new SmartMedicJni(app, null);
        jni.callNatvieGetPkgInfo();
        jni.checkAll(false);
        Thread other = new Thread(jni::cancelCheck);
        other.setDaemon(true);
        other.start();
        other.join(5000);
        assertFalse(other.isAlive());
    }

    /** The integrity check falls back to the certificate file; when it cannot be opened the check fails (-1). */
    @Test
    public void integrityCheckWithoutCertificateFileFails() {
        assertEquals(-1, new CheckIntegrity(new String[0]).checkFile("", new byte[256], app));
    }

    /** A zip with a directory entry: the directory is made and the files after it are written. */
    @Test
    public void unzipWritesFilesAfterDirectoryEntry() throws Exception {
        File zipFile = tmp.newFile("d.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip.putNextEntry(new ZipEntry("d/"));
            zip.putNextEntry(new ZipEntry("d/a.txt"));
            zip.write("a".getBytes(StandardCharsets.UTF_8));
        }
        File out = tmp.newFolder();
        CompressionUtil.unzip(zipFile.getPath(), out.getPath());
        assertTrue(new File(out, "d/a.txt").isFile());
        try {
            CompressionUtil.unzip(new File(out, "missing.zip").getPath(), out.getPath());
            fail("a failed extraction is passed on");
        } catch (IOException expected) {
        }
    }

    /** A secure display with another flag bit too is looked up against the detected packages. */
    @Test
    public void secureDisplayWithMoreFlagsIsChecked() {
        int[] looked = new int[1];
        Context ctx = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return app.getSystemService(Context.DISPLAY_SERVICE);
            }

            @Override
            public Context getApplicationContext() {
                looked[0]++;
                return app;
            }
        };
        int id = ShadowDisplayManager.addDisplay("w100dp-h200dp");
        shadowOf(((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(id))
                .setFlags(Display.FLAG_SECURE | Display.FLAG_PRIVATE);
        ManagerController.CheckRmControl(ctx);
        assertTrue(looked[0] > 0);
    }

    /** A release build (not debuggable) whose native libraries are extracted is not taken for debuggable. */
    @Test
    public void extractedNativeLibsIsNotDebuggable() {
        ApplicationInfo ai = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        ai.flags = (ai.flags & ~ApplicationInfo.FLAG_DEBUGGABLE) | ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS;
        assertFalse(SmartMedic.isDebuggable(app));
    }

    /** An interrupted root check runs without the lock and leaves the lock it never took alone. */
    @Test
    public void interruptedRootChecksDoNotReleaseUntakenLock() {
        SmartMedicJni jni = new SmartMedicJni(app, null);
        Thread.currentThread().interrupt();
        try {
            jni.checkRoot();
        } catch (UnsatisfiedLinkError expected) {
        }
        Thread.currentThread().interrupt();
        try {
            jni.checkRoot1(app, false);
        } catch (UnsatisfiedLinkError expected) {
        }
        Thread.currentThread().interrupt();
        assertEquals("", jni.checkRootAndReturnPackage(app, false, new String[2]));
    }

    /** A move whose target cannot be written keeps its source. */
    @Test
    public void failedMoveKeepsSource() throws Exception {
        File src = tmp.newFile("src.bin");
        SmartMedic.moveFile(src.getPath(), new File(tmp.getRoot(), "missing/dst.bin").getPath());
        assertTrue(src.exists());
    }

    /**
     * Licence refusal: no licence file and a server key other than the app's (the map keys are hidden: one entry)
     * gives message 9 (its toast text is hidden); a forged licence file gives message 14 with the licence's error code.
     * Nothing is downloaded; the pattern download behind the gate is then entered directly against the stand-in.
     */
    @Test
    public void licenceRefusesUpdate() throws Exception {
        SmartMedicUpdaterImpl updater = new SmartMedicUpdaterImpl(app);
        Map info = new HashMap();
        info.put("", "2308");
        updater.serverInfo = info;
        assertTrue(updater.checkAndUpdate());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ShadowToast.getTextOfLatestToast());

        Files.write(new File(app.getFilesDir().getAbsolutePath() + Util.getLicenseName()).toPath(),
                "forged".getBytes(StandardCharsets.UTF_8));
        assertTrue(updater.checkAndUpdate());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-205", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app.getFilesDir(), "2308").exists());

        // behind the gate, entered as its first steps do: the pattern zip (remote and local name pkg + hidden suffix)
        File pat = new File(tmp.getRoot(), "VACCINE/PAT");
        pat.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(pat, "2308")))) {
            zip.putNextEntry(new ZipEntry("pattern.db"));
            zip.write("rules".getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty(StandInServers.DOC_ROOT, tmp.getRoot().getPath());
        StandInServers.start();
        File f = Util.download(app, com.solrelia.smartmedic.core.Constants.PAT_UPDATE_URL, "2308", "2308");
        CompressionUtil.unzip(f.getAbsolutePath(), f.getParentFile().getAbsolutePath());
        assertEquals("rules", new String(Files.readAllBytes(new File(app.getFilesDir(), "pattern.db").toPath()),
                StandardCharsets.UTF_8));
    }
}
