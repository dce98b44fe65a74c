package kr.or.quaderel.mobile.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import kr.or.quaderel.mobile.app.HiraMobileApp;
import kr.or.quaderel.mobile.web.BaseWebviewActivity;
import standin.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P1 smoke: the launcher starts under HiraMobileApp, checks the version at the stand-in and opens the main page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherChecksVersionAndLoadsMainPage() throws Exception {
        String server = StandInServers.start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof HiraMobileApp);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        IntroActivity intro = (IntroActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(IntroActivity.class), launch).setup().get();

        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(intro).getNextStartedActivity();
        }
        assertNotNull("the intro opens the main page after the version check", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView web = ((BaseWebviewActivity) main).webView;
        assertEquals("http://" + server + "/index.do", shadowOf(web).getLastLoadedUrl());
    }
}
