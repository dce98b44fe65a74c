/*
 * Robolectric tests of the launcher screen against locally run servers. serve writes a
 * version.json into a per-test temp folder and points the servers' document root at it. launch
 * starts the server, optionally grants every permission and builds the activity the launch intent
 * names. await drives the main looper until the intro either starts another screen or shows a new
 * dialog, and each test then reads the outcome from that.
 */
package kr.or.quaderel.mobile.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.config.ServerSetting;
import com.eldelor.wizsign.others.ui.CertImportActivity;
import kr.or.quaderel.mobile.app.HiraMobileApp;
import kr.or.quaderel.mobile.web.BaseWebviewActivity;
import kr.or.quaderel.mobile.web.Portal;
import standin.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P1: the launcher asks for permissions, checks the version at the stand-in and goes on by the answer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * launch(true) grants this whole list up front. launch(false) grants none of it, which makes
     * the intro show its permission notice before any version check.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Each test gets its own folder, and JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void servedFolder() {
        // Without this the document root from one test's serve call would still be set when the
        // next test starts its servers.
        System.clearProperty(StandInServers.DOC_ROOT);
    }

    /** Serves a version.json of the given version from a temp folder (null: none, so the check fails). */
    void serve(String version, String forced) throws Exception {
        // The version file lives in a portalMobile folder under the root handed to the servers at
        // the end of this method.
        File dir = tmp.newFolder("portalMobile");
        if (version != null) {
            // serve("1.1.0", "Y") writes {"android":{"version":"1.1.0","forcedUpdateYn":"Y"}}.
            Files.write(new File(dir, "version.json").toPath(), ("{\"android\":{\"version\":\"" + version
                    + "\",\"forcedUpdateYn\":\"" + forced + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        // Every caller runs serve before launch, so the root is in place when the version check
        // asks for the file.
        System.setProperty(StandInServers.DOC_ROOT, tmp.getRoot().getPath());
    }

    static IntroActivity launch(boolean granted) throws Exception {
        // start returns the server's address, which the main-page test compares against as
        // host:port.
        StandInServers.start();
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        // The component is whichever activity the manifest marks as launcher. asSubclass throws if
        // that is not an IntroActivity, and setup drives it through create, start and resume.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (IntroActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(IntroActivity.class), launch).setup().get();
    }

    /** Waits for the version check's answer: a started screen or another dialog. */
    static Intent await(IntroActivity intro) throws InterruptedException {
        Intent next = null;
        // The dialog showing before the wait, such as the permission notice, is remembered so that
        // only a newer one ends the loop.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Bounded at 600 rounds of 50 ms, about 30 seconds. It returns null when a dialog appeared
        // instead of a screen, or when time ran out.
        for (int i = 0; i < 600 && next == null && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            Thread.sleep(50);
            // The version answer arrives off the main thread and is posted back, so the looper
            // must run for it to take effect.
            ShadowLooper.idleMainLooper();
            next = shadowOf(intro).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void launcherChecksVersionAndLoadsMainPage() throws Exception {
        // Unlike the other tests this one calls no serve, so the servers use their own document
        // root.
        StandInServers.startAll(); // as the start command starts: every stand-in runs, e.g. the import server
        String server = StandInServers.start();
        // CERT_DER_URL is read from a fresh CertImportActivity instance and resolved to a full URL
        // by ServerSetting.
        HttpURLConnection importServer = (HttpURLConnection) new URL(ServerSetting.url(new CertImportActivity().CERT_DER_URL)).openConnection();
        assertEquals(200, importServer.getResponseCode());
        assertTrue(RuntimeEnvironment.getApplication() instanceof HiraMobileApp);
        IntroActivity intro = launch(true);
        Intent next = await(intro);
        assertNotNull("the intro opens the main page after the version check", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // The intent the intro started is replayed into a new MainActivity, as the system would
        // do.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView web = ((BaseWebviewActivity) main).webView;
        // The main page is loaded over http from the same address start returned, at /index.do.
        assertEquals("http://" + server + "/index.do", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void permissionsAskedFirstThenForcedUpdateOpensMarket() throws Exception {
        // 1.1.0 is newer than the app, and "Y" marks the update as required.
        serve("1.1.0", "Y");
        IntroActivity intro = launch(false);
        // Accepting the notice is what issues the runtime permission request.
        Portal.press(Portal.dialog("서비스 이용을 위해 전화, 카메라, 저장공간(사진), 위치, 알림 권한이 필요합니다."), AlertDialog.BUTTON_POSITIVE);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(intro).getNextStartedActivityForResult();
        // Robolectric records the request in both lists. Draining this one keeps it from being
        // read later as the next started screen.
        shadowOf(intro).getNextStartedActivity(); // the same request in the list of started screens
        assertEquals(intro.PERMISSION_REQUEST_CODE, asked.requestCode);
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertTrue(java.util.Arrays.asList(names).contains(Manifest.permission.CAMERA));
        // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission counts as granted.
        intro.onRequestPermissionsResult(asked.requestCode, names, new int[names.length]);
        assertEquals(null, await(intro));
        AlertDialog forced = Portal.dialog("필수 업데이트가 있습니다.최신버전으로 업데이트 하세요.");
        Portal.press(forced, AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link is built from the app's own package name.
        assertEquals("market://details?id=" + intro.getPackageName(), market.getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void optionalUpdateCanBeDeclined() throws Exception {
        // "N" makes the update optional, so the user may refuse it.
        serve("1.0.1", "N");
        IntroActivity intro = launch(true);
        assertEquals(null, await(intro));
        Portal.press(Portal.dialog("최신버전으로 업데이트 하시겠습니까?"), AlertDialog.BUTTON_NEGATIVE);
        // Declining goes on to the main screen as if no update existed.
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shorterNewerVersionOffersUpdate() throws Exception {
        serve("2.0", "N"); // newer than 1.0.0 although "20" < "100" once the dots are gone
        IntroActivity intro = launch(true);
        assertEquals(null, await(intro));
        // The offer only appears if the two versions are compared part by part rather than as
        // joined digits.
        assertNotNull(Portal.dialog("최신버전으로 업데이트 하시겠습니까?"));
    }

    @Test
    public void failedCheckShowsErrorAndCloses() throws Exception {
        // With no version.json written the request fails, which is the error path.
        serve(null, null);
        IntroActivity intro = launch(true);
        assertEquals(null, await(intro));
        Portal.press(Portal.dialog("예기치 않은 오류가 발생하였습니다.\n잠시후 이용해주세요."), AlertDialog.BUTTON_POSITIVE);
        assertTrue(intro.isFinishing());
        // The error dialog closes the intro without opening any other screen.
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
    }
}
