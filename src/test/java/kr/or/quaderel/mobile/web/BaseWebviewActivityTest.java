/*
 * Robolectric tests that drive MainActivity through Portal and call its WebView clients directly.
 * They cover popup windows and back handling, URL routing, SSL errors and JS alerts. Further tests
 * cover going home, location, saving settings, file choosers, receipt images, downloads, phone
 * calls and QR scanning. Each test starts its own main screen and checks the outcome through the
 * javascript URL the page last received, the screens started, or the dialogs and toasts shown.
 */
package kr.or.quaderel.mobile.web;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldelor.wizsign.others.qrcode.ScannerTest;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import kr.or.quaderel.mobile.activity.MainActivity;
import kr.or.quaderel.mobile.scan.ReceiptPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P2, P4, P5, P6, P9: the web host and the page's calls into it. */
@RunWith(RobolectricTestRunner.class)
public class BaseWebviewActivityTest {

    /** P2: popup windows stack and close on back; back twice asks to exit; SSL errors and JS dialogs. */
    @Test
    public void windowsBackExitSslAndJsDialogs() throws Exception {
        MainActivity main = Portal.start();
        WebChromeClient chrome = shadowOf(main.webView).getWebChromeClient();
        // The Message carries a WebViewTransport, the object onCreateWindow uses to hand the new
        // WebView back.
        Message open = Message.obtain(new Handler(Looper.getMainLooper()));
        open.obj = main.webView.new WebViewTransport();
        // A popup is accepted, and the webViews stack grows from 1 to 2.
        assertTrue(chrome.onCreateWindow(main.webView, false, true, open));
        assertEquals(2, main.webViews.size());
        assertFalse("long press suppressed", main.webViews.lastElement().isLongClickable());

        boolean[] confirmed = new boolean[1];
        // The JsResult's receiver records whether the alert was confirmed or cancelled.
        JsResult alert = new JsResult(result -> confirmed[0] = result.getResult());
        chrome.onJsAlert(main.webViews.lastElement(), "", "알림 내용", alert);
        Portal.press(Portal.dialog("알림 내용"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);

        // The first back closes the popup. The second, at the root, only shows the exit toast.
        main.onBackPressed();
        assertEquals(1, main.webViews.size());
        assertEquals("opener readable again", View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, main.webView.getImportantForAccessibility());
        main.onBackPressed();
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());

        // the portal's pages load in the app's window; another site's page opens in the browser
        WebViewClient client = shadowOf(main.webView).getWebViewClient();
        // The portal's own main URL is not overridden. The foreign URL is, and it is handed to an
        // ACTION_VIEW screen.
        assertFalse(client.shouldOverrideUrlLoading(main.webView, app.config.ServerSetting.url(MainActivity.MAIN_URL)));
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "https://other.example/page"));
        assertEquals("https://other.example/page", shadowOf(main).getNextStartedActivity().getDataString());

        // SslErrorHandler is built through Robolectric because its constructor is not public. The
        // error argument is null.
        SslErrorHandler ssl = Shadow.newInstanceOf(SslErrorHandler.class);
        shadowOf(main.webView).getWebViewClient().onReceivedSslError(main.webView, ssl, null);
        Portal.press(Portal.dialog("보안 인증서에 문제가 있는 페이지입니다."), AlertDialog.BUTTON_POSITIVE);
        // Pressing the dialog's positive button cancels the page load.
        assertTrue(shadowOf(ssl).wasCancelCalled());
        // the SSL dialog's back was the second press: the exit question follows
        Portal.press(Portal.dialog("종료하시겠습니까?"), AlertDialog.BUTTON_POSITIVE);
        // Confirming the exit question finishes the main screen.
        assertTrue(main.isFinishing());
    }

    /** P2: going home pops the popups, tells the page and reloads the main page; the location answer. */
    @Test
    public void goHomeAndLocation() throws Exception {
        MainActivity main = Portal.start();
        Message open = Message.obtain(new Handler(Looper.getMainLooper()));
        open.obj = main.webView.new WebViewTransport();
        // Opens one popup so that goHome has something to pop.
        shadowOf(main.webView).getWebChromeClient().onCreateWindow(main.webView, false, true, open);
        Portal.page(main).goHome();
        assertEquals(1, main.webViews.size());
        assertTrue(Portal.lastUrl(main).endsWith("/index.do"));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Portal.page(main).getLocation("located");
        // The callback gets the two coordinates joined by a colon, each with seven decimals.
        assertEquals("javascript:located('127.0000000:37.0000000')", Portal.lastUrl(main));
    }

    /** P4: the page saves its settings; they land in the agreement file and the page's callback gets '1'. */
    @Test
    public void saveSettingsAnswersThePage() throws Exception {
        MainActivity main = Portal.start();
        Portal.page(main).saveSettingsAndNotify("{\"agree\":\"Y\",\"push\":\"N\"}", "saved");
        // The settings JSON is stored as properties in the agree_user_register file, and success
        // is reported as '1'.
        assertEquals("javascript:saved('1')", Portal.lastUrl(main));
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(new File(main.getFilesDir(), "agree_user_register"))) {
            saved.load(in);
        }
        assertEquals("Y", saved.getProperty("agree"));
        assertEquals("N", saved.getProperty("push"));
        // Input that is not JSON is reported as '0'.
        Portal.page(main).saveSettingsAndNotify("not json", "saved");
        assertEquals("javascript:saved('0')", Portal.lastUrl(main));
        File file = new File(main.getFilesDir(), "agree_user_register");
        // Replacing the file with a directory of the same name makes the write fail, which must
        // also report '0'.
        assertTrue(file.delete() && file.mkdir());
        Portal.page(main).saveSettingsAndNotify("{\"agree\":\"N\"}", "saved");
        assertEquals("javascript:saved('0')", Portal.lastUrl(main));
    }

    /** P5: a file input gets the picked file, a cancelled chooser gets nothing, receipts go to the page, downloads queue. */
    @Test
    public void filesReceiptsAndDownload() throws Exception {
        MainActivity main = Portal.start();
        // One-element arrays let the lambdas below store the value they receive.
        Uri[][] files = new Uri[1][];
        Uri[] single = new Uri[1];
        // FileChooserParams is abstract, so a minimal one is given that asks for PDFs in
        // single-file mode.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"application/pdf"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf"); }
        };
        ValueCallback<Uri[]> all = value -> files[0] = value;
        shadowOf(main.webView).getWebChromeClient().onShowFileChooser(main.webView, all, params);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(files[0]);

        // The non-null start value proves the null below was written by the callback.
        single[0] = Uri.EMPTY;
        ((BaseWebviewActivity.CustomWebChromeClient) shadowOf(main.webView).getWebChromeClient())
                .openFileChooser(value -> single[0] = value, "image/*", "");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull("a cancelled chooser answers the page", single[0]);
        ((BaseWebviewActivity.CustomWebChromeClient) shadowOf(main.webView).getWebChromeClient())
                .openFileChooser(value -> single[0] = value, "image/*", "");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, single[0]);

        ArrayList<String> receipts = new ArrayList<>();
        for (String name : new String[] {"r1.jpg", "r2.jpg"}) {
            // Two 8x8 JPEGs are written to the cache dir as the receipt picker's result.
            File image = new File(main.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            receipts.add(image.getPath());
        }
        Portal.page(main).selectReceiptImages("image");
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(ReceiptPickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(ReceiptPickerActivity.SELECTED_IMG, receipts));
        // The images are processed off the main thread, so this polls for up to 400 rounds of 50
        // ms. String.valueOf guards against a null last URL.
        for (int i = 0; i < 400 && !String.valueOf(Portal.lastUrl(main)).startsWith("javascript:image("); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(Portal.lastUrl(main), Portal.lastUrl(main).startsWith("javascript:image('"));
        // The callback name stays set after the images are delivered.
        assertEquals("image", main.pendingCallback); // kept for the next receipt

        // The file name in the header begins with ../, and the listener still queues exactly one
        // download.
        shadowOf(main.webView).getDownloadListener().onDownloadStart("http://127.0.0.1/files/a.pdf", "UA",
                "attachment; filename=\"../처방전.pdf\";", "application/pdf", 10);
        DownloadManager dm = (DownloadManager) main.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("다운로드가 시작되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    /** P6: without the permission a notice leads to the permission request; with it, confirm then call. */
    @Test
    public void phoneCall() throws Exception {
        MainActivity main = Portal.start();
        // With the permission denied, the call first shows a notice whose positive button starts
        // the permission request.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        Portal.page(main).callPhone("1644-2000");
        Portal.press(Portal.dialog("전화걸기 권한을 허용해 주셔야 합니다."), AlertDialog.BUTTON_POSITIVE);
        assertEquals(BaseWebviewActivity.CALL_PHONE_REQUEST_CODE, shadowOf(main).getNextStartedActivityForResult().requestCode);

        // Clears the recorded dialogs so that the earlier notice cannot be found again.
        ShadowAlertDialog.reset();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Portal.page(main).callPhone("1644-2000");
        Portal.press(Portal.dialog("1644-2000 번호로 통화하시겠습니까?"), AlertDialog.BUTTON_POSITIVE);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Once confirmed, the call starts ACTION_CALL with a tel: URI of the number as given.
        assertEquals("tel:1644-2000", call.getDataString());
    }

    /** P9: the page's scan opens the barcode library's capture screen; the QR code in a camera frame goes to the
     *  page's callback, quoted; a cancelled scan calls nothing. */
    @Test
    public void scanToCallback() throws Exception {
        MainActivity main = Portal.start();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers camera 0 so that the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Portal.page(main).launchScanner("scanned");
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The default of true makes a missing extra fail, so the scan really asks for no beep.
        assertFalse(scan.getBooleanExtra("BEEP_ENABLED", true));
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        BarcodeView preview = capture.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_surface);
        await(() -> preview.getPreviewSize() != null);        // camera opened (camera thread), preview laid out
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The surface callbacks are invoked by hand with the view's size, as the real surface
        // would report them.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
        }
        // The CameraManager is only reachable through the camera instance's method, so it is
        // called by reflection.
        CameraManager cameraManager = ReflectionHelpers.callInstanceMethod(preview.getCameraInstance(), "getCameraManager");
        ShadowCamera camera = shadowOf(cameraManager.getCamera());
        await(() -> ReflectionHelpers.getField(camera, "previewCallback") != null); // the decoder asks for a frame
        Size size = preview.getPreviewSize();
        Rect box = preview.getPreviewFramingRect();
        // The frame encodes text holding a double quote, sized to the preview, with the code as
        // wide as the framing rectangle's shorter side.
        camera.invokePreviewCallback(ScannerTest.frame("QR-1\"x", size.width, size.height, Math.min(box.width(), box.height())));
        await(capture::isFinishing);
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The quote inside the scanned text arrives escaped as \" within the double-quoted
        // javascript argument.
        assertEquals("javascript:scanned(\"QR-1\\\"x\");", Portal.lastUrl(main));
        // The pending callback is cleared once it has been answered.
        assertEquals("", main.pendingCallback);

        Portal.page(main).launchScanner("again");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled scan leaves the last URL unchanged, so the again callback is never called.
        assertEquals("javascript:scanned(\"QR-1\\\"x\");", Portal.lastUrl(main));
    }

    /** Idles the main looper until the camera and decoder threads have brought the condition about. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails once 20 seconds have passed without the condition coming
        // true.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }
}
