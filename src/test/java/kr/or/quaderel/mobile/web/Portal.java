package kr.or.quaderel.mobile.web;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import kr.or.quaderel.mobile.activity.MainActivity;
import standin.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the main page host as the intro opens it, the page's bridge object and what the page was sent. */
public final class Portal {
    private Portal() {
    }

    public static MainActivity start() throws Exception {
        StandInServers.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The object the page reaches as window.WebBridge. */
    public static BaseWebviewActivity.JsInterface page(BaseWebviewActivity host) {
        return (BaseWebviewActivity.JsInterface) shadowOf(host.webViews.lastElement()).getJavascriptInterface(BaseWebviewActivity.JS_INTERFACE_NAME);
    }

    public static String lastUrl(BaseWebviewActivity host) {
        WebView top = host.webViews.lastElement();
        return shadowOf(top).getLastLoadedUrl();
    }

    /** Presses a button of the dialog and lets its click run. */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The dialog on screen, checked by its message. */
    public static AlertDialog dialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(message, dialog);
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }
}
