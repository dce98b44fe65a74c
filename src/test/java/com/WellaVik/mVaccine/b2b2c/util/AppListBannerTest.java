package com.WellaVik.mVaccine.b2b2c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.solrelia.smartmedic.StandInSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServers;

/** M6 (app list: collect, save, upload) and M7 (banner download, cache, show) against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppListBannerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public StandInSettings standInSettings = new StandInSettings();

    private String serve(String name, byte[] body) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), body);
        System.setProperty(StandInServers.DOC_ROOT, tmp.getRoot().getPath());
        return "http://" + StandInServers.start() + "/" + name;
    }

    /** M6: the engine's list goes to the DB and the listener (its hidden separator splits per character), is saved and sent. */
    @Test
    public void m6AppListCollectSaveUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ArrayList> got = new ArrayList<>();
        new AppListCallback(app, "com.host", (pkg, list) -> got.add(list))
                .onApkInfo(new ArrayList(Arrays.asList("ab.d")));
        assertEquals(1, got.size());
        Map row = (Map) got.get(0).get(0);
        assertEquals(Arrays.asList("a", "b", ".", "d"),
                Arrays.asList(row.get(DBManager.KEY_SIGN), row.get(DBManager.KEY_VERSION), row.get(DBManager.KEY_EXTRA),
                        row.get(DBManager.KEY_PACKAGE)));

        AppListSaveThread save = new AppListSaveThread(app, "applist.json", got.get(0));
        save.start();
        save.join();
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "applist.json").toPath())).contains("\"d\""));

        // the request method and JSON keys are hidden: the POST is refused before sending; the GET answer has no "" key
        HttpRequestThread send = new HttpRequestThread(serve("applist", "{\"a\":{}}".getBytes()), "[]");
        send.start();
        send.join();
        assertEquals(200, send.getResponseCode());
        assertFalse(send.isRequestSent());
        assertNull(send.getResponseJson());
    }

    /** M6: the APK upload (thread made with a package manager) keeps its answer's code for the caller. */
    @Test
    public void m6ApkUploadKeepsResponseCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpRequestThread send = new HttpRequestThread(serve("apk", "{\"a\":{}}".getBytes()), "[]",
                app.getPackageName(), app.getPackageManager());
        send.start();
        send.join();
        assertEquals(200, send.getResponseCode());
    }

    /** M7: the banner image is downloaded and handed to the callback; its cache name joins the URL (hidden base URL). */
    @Test
    public void m7BannerDownloadAndShow() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        String url = serve("banner.png", png.toByteArray());
        List<List> shown = new ArrayList<>();
        BannerCallback cb = new BannerCallback() {
            public void onExeBannerDownloadAsyncTask(String imageUrl, String linkUrl) {
            }

            public void onExeBannerDownloadAsyncTask(String imageUrl, String[] linkUrls) {
            }

            public void onSetBannerImage(String imageUrl, List imageList) {
                shown.add(imageList);
            }
        };
        new BannerDownloadAsyncTask(RuntimeEnvironment.getApplication(), "img", cb)
                .executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
        for (int i = 0; i < 600 && shown.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, shown.size());
        Bitmap bmp = (Bitmap) shown.get(0).get(0);
        assertNotNull(bmp);
        assertEquals(4, bmp.getWidth());
        File[] cached = RuntimeEnvironment.getApplication().getCacheDir().listFiles();
        assertEquals(0, cached == null ? 0 : cached.length); // cache name: cache folder + hidden separator + URL
    }
}
