/*
 * Hosts the portal in a stack of WebViews and routes page requests to native screens. onCreate
 * registers every result launcher, builds a frame with the WebView stack under a progress overlay,
 * and adds the root WebView. Popups from window.open are pushed onto webViews and webViewFrame;
 * back presses and window.close pop them. JsInterface posts most page calls to the UI thread.
 * There it stores the JS callback name in pendingCallback, or a chooser callback in its field, and
 * launches a screen whose result handler receives the activity. The certificate lists and flags
 * are static, so every instance sees what loadCertificates last read.
 */
package kr.or.quaderel.mobile.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.eldelor.wizsign.sdk.CertManager;
import com.eldelor.wizsign.sdk.CertificateInfo;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import app.web.download.ActivityResultHandler;
import app.web.download.ActivityResultHandler2;
import app.web.download.ActivityViewRunnable;
import app.web.download.ConsumeLongClickListener;
import app.web.download.DialogClickHandler;
import app.web.download.MessageDialogRunnable;
import app.web.download.ScriptLoadTask;
import app.web.download.UiActionRunnable;
import app.web.download.WebBridge;
import app.web.download.WebDialogClickListener;
import app.web.download.WebDownloadListener;
import app.web.download.WebViewDialogListener;
import app.web.download.WebViewScriptRunnable;
import app.web.download.WebViewTaskRunnable;
import callback.CallbackResult;
import kr.or.quaderel.mobile.scan.ReceiptPickerActivity;
import scan.ScanOptions;

/**
 * 웹 화면 호스트. The root WebView (index 0 of webViews, never popped) holds the portal page; pages opened with
 * window.open stack above it in webViewFrame. The page reaches the app through the JS interface "WebBridge",
 * whose methods are named after the WebBridge methods they call. Results of the screens it starts come back
 * through the launchers to ActivityResultHandler / ActivityResultHandler2.
 */
public class BaseWebviewActivity extends AppCompatActivity {
    /**
     * One shared instance whose getters read the static fields at call time, so they reflect the
     * latest loadCertificates call.
     */
    public static final Companion companion = new Companion();

    /** The external (NPKI) certificates and the app-internal ones, filled by loadCertificates. */
    public static ArrayList<CertificateInfo> certificates = new ArrayList<>();
    /**
     * loadCertificates assigns new lists rather than clearing these, so a reference taken before a
     * reload keeps pointing at the earlier list.
     */
    public static ArrayList<CertificateInfo> inCertificates = new ArrayList<>();
    /** true when the external store has certificates / when the internal store has. */
    public static boolean scopedStorage;
    /**
     * Both flags are set only in loadCertificates and stay false until it first runs.
     */
    public static boolean initialized;

    /**
     * The global name page scripts use for the bridge. newWebView registers a JsInterface under it
     * on every window, popups included.
     */
    public static final String JS_INTERFACE_NAME = "WebBridge";
    /**
     * onRequestPermissionsResult here does not compare request codes; it acts only on whatever
     * permissionGranted holds.
     */
    public static final int CALL_PHONE_REQUEST_CODE = 3008;

    /**
     * Chooser callbacks stay set after launch. onShowFileChooser answers a leftover one with null
     * before replacing it, so the earlier request gets an empty result.
     */
    public ValueCallback<Uri[]> allFileCallback;
    /**
     * Used for image-capture requests, where either the camera or a picked image can answer.
     */
    public ValueCallback<Uri[]> multiFileCallback;
    /**
     * Set only by openFileChooser, the single-value chooser path.
     */
    public ValueCallback<Uri> singleFileCallback;
    /**
     * The MediaStore entry made by the latest newCameraImageUri call; each call replaces it.
     */
    public Uri cameraImageUri;
    /**
     * JS callback name stored just before a scanner, camera, gallery or receipt launch. A later
     * launch overwrites it before an earlier result arrives.
     */
    public String pendingCallback = "";
    /**
     * Index 0 is the root and the last element is the window on top. Vector's methods are
     * synchronized, and top() reads it from the JavaScript bridge thread in loadUrlAndRun.
     */
    public final Vector<WebView> webViews = new Vector<>();
    /**
     * The root window, also element 0 of webViews. loadPage and the back history always use this
     * view, not the top popup.
     */
    public WebView webView;
    public FrameLayout webViewFrame;
    /**
     * The overlay is clickable, so touches stop at it while it is shown instead of reaching the
     * page.
     */
    public ViewGroup progressLayout;
    /**
     * While this is true, a further back press at the root goes to the exit task. It is set before
     * the toast and before the 2-second delayed task is posted.
     */
    public boolean backPressedOnce;
    public DownloadManager downloadManager;
    public WebBridge bridge;

    /** Scripts to run in a WebView once its next page has loaded (ScriptLoadTask). */
    public final Map<WebView, String> pendingScripts = new HashMap<>();
    /**
     * A single slot, so a second request made before the first is answered replaces the first
     * action.
     */
    private Runnable permissionGranted;

    /**
     * All launchers are created in onCreate; each passes its result to a handler object chosen by
     * the index given with it.
     */
    private ActivityResultLauncher<Intent> fileLauncher;
    private ActivityResultLauncher<Intent> cameraChooserLauncher;
    private ActivityResultLauncher<Uri> takePictureLauncher;
    private ActivityResultLauncher<Intent> loginSignLauncher;
    private ActivityResultLauncher<ScanOptions> scanLauncher;
    private ActivityResultLauncher<Intent> singleFileLauncher;
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<Intent> receiptLauncher;
    private ActivityResultLauncher<Intent> vidSignLauncher;

    public static final class Companion {
        public static ArrayList<CertificateInfo> getInCertificates() {
            return inCertificates;
        }

        public static ArrayList<CertificateInfo> getCertificates() {
            return certificates;
        }

        public static boolean getScopedStorage() {
            return scopedStorage;
        }
    }

    /** Starts the barcode library's capture screen with the options as extras; its result is the scanned text. */
    public static final class ScanContract extends ActivityResultContract<ScanOptions, CallbackResult> {
        @Override
        public Intent createIntent(android.content.Context context, ScanOptions input) {
            Intent intent = new Intent(context, CaptureActivity.class);
            // Boolean options keep their type as extras. Any other value is sent as its string
            // form, so an option of 5 arrives as "5".
            for (Map.Entry<String, Object> option : input.options.entrySet()) {
                Object value = option.getValue();
                if (value instanceof Boolean) {
                    intent.putExtra(option.getKey(), (Boolean) value);
                } else {
                    intent.putExtra(option.getKey(), String.valueOf(value));
                }
            }
            return intent;
        }

        @Override
        public CallbackResult parseResult(int resultCode, Intent intent) {
            // A cancelled scan or a missing intent gives null text, but the intent is still passed
            // along.
            String text = resultCode == RESULT_OK && intent != null ? intent.getStringExtra(Intents.Scan.RESULT) : null;
            return new CallbackResult(text, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerForActivityResult has to run before the activity is started, which is why every
        // launcher is created here rather than when the page asks.
        fileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 0));
        cameraChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 1));
        takePictureLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultHandler(this, 2));
        loginSignLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 3));
        scanLauncher = registerForActivityResult(new ScanContract(), new ActivityResultHandler(this, 4));
        // The two handler classes reuse the same index numbers: 0 means fileLauncher for
        // ActivityResultHandler and singleFileLauncher for ActivityResultHandler2.
        singleFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler2(this, 0));
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler2(this, 1));
        receiptLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler2(this, 2));
        vidSignLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler2(this, 3));

        webViewFrame = new FrameLayout(this);
        FrameLayout progress = new FrameLayout(this);
        // The progress bar is centred in a full-size frame that starts hidden.
        progress.addView(new ProgressBar(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progress.setClickable(true);
        progress.setVisibility(View.GONE);
        progressLayout = progress;
        // The WebView frame is added first and the progress overlay second, so the overlay draws
        // on top.
        FrameLayout root = new FrameLayout(this);
        root.addView(webViewFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // The bridge is set before the root WebView exists, so it is in place before any page can
        // call through JsInterface.
        bridge = new WebBridge(this);
        // The root is the only window not made in onCreateWindow; closeWindow recognises it as
        // firstElement.
        webView = newWebView();
        webViews.add(webView);
        webViewFrame.addView(webView);
    }

    /** A WebView set up like every window of the host: JS, storage, popups, the bridge, downloads. */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public WebView newWebView() {
        // Each window gets its own chrome client, page client and JsInterface instance, but all of
        // them share this activity's bridge and fields.
        WebView view = new WebView(this);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with multiple-window support, this routes window.open to onCreateWindow instead
        // of loading the page in the same view.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        view.setWebChromeClient(new CustomWebChromeClient());
        view.setWebViewClient(new CustomWebViewClient());
        view.addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
        view.setDownloadListener(new WebDownloadListener(this));
        view.setOnLongClickListener(ConsumeLongClickListener.INSTANCE);
        view.setLongClickable(false);
        return view;
    }

    /** Loads a page into the root WebView. */
    public void loadPage(String url) {
        // Always loads into the root window, even when popups are open above it.
        webView.loadUrl(url);
    }

    /** Goes back to the main page (pops the popups, loads index.do). */
    public void runUiTask() {
        runOnUiThread(new WebViewTaskRunnable(this, 1));
    }

    /** Asks for the permissions not yet granted; when all are granted already, runs onGranted (may be null). */
    public void requestNeededPermissions(String[] permissions, int requestCode, Runnable onGranted) {
        ArrayList<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            // Only missing permissions go to the dialog. Asking for CAMERA and location with
            // CAMERA already granted requests location alone.
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        // When every permission is already granted, onGranted runs at once on the calling thread,
        // and permissionGranted is left as it was.
        if (needed.isEmpty()) {
            if (onGranted != null) {
                onGranted.run();
            }
            return;
        }
        // Stored for onRequestPermissionsResult, replacing any action still waiting.
        permissionGranted = onGranted;
        requestPermissions(needed.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which is returned when the request is interrupted, counts as
        // denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // The action is cleared before it runs, so each stored action runs at most once.
        Runnable next = permissionGranted;
        permissionGranted = null;
        // A grant with no stored action does nothing. A denial shows the toast whether or not an
        // action was stored.
        if (granted && next != null) {
            next.run();
        } else if (!granted) {
            Toast.makeText(this, "권한이 허용되지 않았습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /** Back: close a popup window, else go back in the page history, else press twice to be asked about exiting. */
    public void handleBackExit() {
        // Popups come first: the top window is closed, and the window now on top becomes visible
        // to accessibility again, undoing what onCreateWindow set on its opener.
        if (webViews.size() > 1) {
            closeWindow(webViews.lastElement());
            webViews.lastElement().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            return;
        }
        // Only the root's history is used; popups are closed rather than navigated back.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // While the flag from an earlier press is set, the press goes to WebViewTaskRunnable 2,
        // the same task that confirmExit posts.
        if (backPressedOnce) {
            runOnUiThread(new WebViewTaskRunnable(this, 2));
            return;
        }
        backPressedOnce = true;
        Toast.makeText(this, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
        // Posted 2000 ms ahead on the main looper, after the flag has been set.
        new Handler(Looper.getMainLooper()).postDelayed(new WebViewTaskRunnable(this, 4), 2000);
    }

    @Override
    public void onBackPressed() {
        handleBackExit();
    }

    /** Removes a popup window (never the root). */
    public void closeWindow(WebView window) {
        // Comparing with firstElement keeps the root in place even when its page calls
        // window.close; the early return also skips destroy.
        if (window == webViews.firstElement()) {
            return;
        }
        // The window is removed from the stack before it is destroyed, so lastElement then returns
        // the new top window.
        webViews.remove(window);
        window.setVisibility(View.GONE);
        webViewFrame.removeView(window);
        // Runs after removeView, so the destroyed view is no longer attached to the frame.
        window.destroy();
    }

    /** Fills the certificate lists the certificate screens read: before a signing screen opens and after an import, copy or delete. */
    public static void loadCertificates(android.content.Context context) {
        // Each store is read separately, so a failure in one leaves the other list filled. A
        // failed store becomes an empty list, which also sets its flag to false.
        certificates = certificatesIn(context, "exCert");
        inCertificates = certificatesIn(context, "inCert");
        scopedStorage = !certificates.isEmpty();
        initialized = !inCertificates.isEmpty();
    }

    /** The certificates of one store; none when it cannot be read. */
    private static ArrayList<CertificateInfo> certificatesIn(android.content.Context context, String store) {
        try {
            // An Exception from the SDK is logged with the store name and turned into an empty
            // list, so loadCertificates does not see the failure.
            return CertManager.getCertificates(context, store);
        } catch (Exception e) {
            Log.e("BaseWebviewActivity", store + ": " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /** A new image entry in the shared pictures for the camera to write to. */
    public Uri newCameraImageUri() {
        ContentValues values = new ContentValues();
        // The current time in milliseconds keeps names apart between shots, giving names like
        // IMG_<millis>.jpg.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Each call inserts a new entry and replaces cameraImageUri, as well as returning the
        // entry.
        cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return cameraImageUri;
    }

    private static boolean wantsImageCapture(WebChromeClient.FileChooserParams params) {
        if (!params.isCaptureEnabled()) {
            return false;
        }
        for (String type : params.getAcceptTypes()) {
            if (type != null && type.startsWith("image")) {
                return true;
            }
        }
        return false;
    }

    /** Chrome: file chooser, popup windows, JS dialogs, geolocation. */
    public class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
            // Capture requests open an image picker chooser whose extra initial intent is the
            // camera, writing to a new MediaStore entry.
            if (wantsImageCapture(params)) {
                if (multiFileCallback != null) {
                    multiFileCallback.onReceiveValue(null);
                }
                multiFileCallback = filePathCallback;
                // newCameraImageUri runs here, so an entry is inserted even if the user then picks
                // an existing image instead.
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, newCameraImageUri());
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
                Intent chooser = Intent.createChooser(pick, "사진 선택");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {camera});
                cameraChooserLauncher.launch(chooser);
                return true;
            }
            // Every other request uses the chooser intent WebView builds from the page's accept
            // types.
            if (allFileCallback != null) {
                allFileCallback.onReceiveValue(null);
            }
            allFileCallback = filePathCallback;
            fileLauncher.launch(params.createIntent());
            // Returning true tells WebView that the callback will be answered later by a result
            // handler.
            return true;
        }

        /** The single-file chooser of older WebViews. */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            singleFileCallback = uploadMsg;
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
            singleFileLauncher.launch(pick);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The child gets the same setup as every window and goes on top of both the stack and
            // the frame.
            WebView child = newWebView();
            // The opener and its descendants are hidden from accessibility services while the
            // popup covers them; closing the popup restores AUTO on the new top window.
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            webViews.add(child);
            webViewFrame.addView(child);
            // Passing the child through the transport and sending the message is what connects the
            // new view to the page's window.open call.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(child);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // closeWindow ignores the root, so a close request from the root removes nothing and
            // only resets its accessibility mode.
            closeWindow(window);
            webViews.lastElement().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The dialog is not cancelable, so the page's alert() waits until 확인 hands the result
            // to DialogClickHandler.
            new AlertDialog.Builder(BaseWebviewActivity.this).setTitle("확인").setMessage(message)
                    .setPositiveButton("확인", new DialogClickHandler(result, 0)).setCancelable(false).show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(BaseWebviewActivity.this).setTitle("확인").setMessage(message)
                    .setPositiveButton("확인", new DialogClickHandler(result, 1))
                    .setNegativeButton("취소", (dialog, which) -> result.cancel()).setCancelable(false).show();
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location to every origin that asks, without retaining the choice (the third
            // argument is false).
            callback.invoke(origin, true, false);
        }
    }

    /** Page loads: progress, SSL errors, tel:/market:/intent: links, scripts waiting for a load. */
    public class CustomWebViewClient extends WebViewClient {
        public static int DEFAULT_FLAG = 0;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the portal's own pages load here, where the bridge is; another site opens in the browser.
            String portalHost = Uri.parse(app.config.ServerSetting.url(kr.or.quaderel.mobile.activity.MainActivity.MAIN_URL)).getHost();
            // && binds tighter than ||: http(s) URLs on the main page's host load in place, and
            // javascript: URLs always do. For example, a link to a different host goes on to the
            // intent branch.
            if ((url.startsWith("http://") || url.startsWith("https://")) && portalHost.equals(Uri.parse(url).getHost()) || url.startsWith("javascript:")) {
                return false;
            }
            try {
                // intent: URLs are parsed with their extras, tel: opens the dialer rather than
                // placing a call, and anything else becomes a VIEW intent.
                Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        : new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, Uri.parse(url));
                if (url.startsWith("intent:")) {
                    // With the BROWSABLE category and no component or selector, the parsed intent
                    // resolves only to activities that accept browsable links.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                }
                startActivity(intent);
            } catch (Exception e) {
                Log.e("CustomWebViewClient", "no app for " + url);
            }
            // true stops the WebView from loading any URL that was passed to another app.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            runOnUiThread(new WebViewTaskRunnable(BaseWebviewActivity.this, 0));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Posts the same task that hideProgress posts.
            runOnUiThread(new ActivityViewRunnable(BaseWebviewActivity.this, 2));
            // remove both reads and clears the entry, so the script runs once, in the view whose
            // load finished, even while other windows are loading.
            String script = pendingScripts.remove(view);
            if (script != null) {
                view.evaluateJavascript(script, null);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The dialog is not cancelable; its only button hands the SSL handler to
            // WebViewDialogListener, which decides whether the load goes on.
            new AlertDialog.Builder(BaseWebviewActivity.this).setTitle("확인")
                    .setMessage("보안 인증서에 문제가 있는 페이지입니다.")
                    .setPositiveButton("확인", new WebViewDialogListener(handler, BaseWebviewActivity.this))
                    .setCancelable(false).show();
        }
    }

    /** The page's entry into the app; each method calls the WebBridge method or host task of the same name. */
    public class JsInterface {
        private WebView top() {
            // The window on top of the stack; page calls act on it rather than on the root.
            return webViews.lastElement();
        }

        @JavascriptInterface
        public String handleBridgeCall(String ucid, String param) {
            return bridge.handleBridgeCall(ucid, param);
        }

        @JavascriptInterface
        public void saveSettingsAndNotify(String json, String callback) {
            // Posted to the UI thread, where WebView calls must happen. JSON parsing is inside the
            // try, so bad JSON also lands in the catch.
            runOnUiThread(() -> {
                try {
                    bridge.saveSettingsAndNotify(new JSONObject(json), callback, top());
                } catch (Exception e) {
                    // On any failure the page's callback receives '0', provided UiActionRunnable
                    // accepts it as a function name.
                    if (UiActionRunnable.isFunctionName(callback)) top().loadUrl("javascript:" + callback + "('0')");
                }
            });
        }

        @JavascriptInterface
        public void launchLoginSign() {
            runOnUiThread(() -> {
                // Certificates are reloaded just before each signing launch, so the signing screen
                // reads the current stores.
                loadCertificates(BaseWebviewActivity.this);
                bridge.launchLoginSign(loginSignLauncher);
            });
        }

        @JavascriptInterface
        public void launchJuminSign(String juminNo) {
            runOnUiThread(() -> {
                loadCertificates(BaseWebviewActivity.this);
                // The same reload is done here, but the result comes back through vidSignLauncher.
                bridge.launchJuminSign(juminNo, vidSignLauncher);
            });
        }

        /** The certificate management screen (import). */
        @JavascriptInterface
        public void manageCertificates() {
            runOnUiThread(() -> startActivity(new Intent(BaseWebviewActivity.this, kr.or.quaderel.mobile.sign.ManagePkiActivity.class)));
        }

        @JavascriptInterface
        public void launchScanner(String callback) {
            runOnUiThread(() -> {
                // The callback is stored before the launch, so it is in place when the scan result
                // returns.
                pendingCallback = callback;
                bridge.launchScanner(scanLauncher);
            });
        }

        @JavascriptInterface
        public void callPhone(String number) {
            runOnUiThread(() -> bridge.callPhone(number));
        }

        /** Camera photo, answered as (base64, name, token, size) to the callback. */
        @JavascriptInterface
        public void takePicture(String callback) {
            // The camera permission is checked first. If it is missing, the launch waits in
            // permissionGranted; on denial only the toast appears, and the callback is never
            // stored.
            runOnUiThread(() -> requestNeededPermissions(new String[] {Manifest.permission.CAMERA}, 3009, () -> {
                pendingCallback = callback;
                // Each launch inserts a new MediaStore entry for the TakePicture contract to fill.
                takePictureLauncher.launch(newCameraImageUri());
            }));
        }

        /** Gallery image, answered as (base64, name, token, size) to the callback. */
        @JavascriptInterface
        public void selectImage(String callback) {
            runOnUiThread(() -> {
                pendingCallback = callback;
                galleryLauncher.launch(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
            });
        }

        /** Receipt images (several), each answered to the callback. */
        @JavascriptInterface
        public void selectReceiptImages(String callback) {
            runOnUiThread(() -> {
                pendingCallback = callback;
                // ReceiptPickerActivity returns the checked paths under SELECTED_IMG, and the
                // result goes to receiptLauncher's handler.
                receiptLauncher.launch(new Intent(BaseWebviewActivity.this, ReceiptPickerActivity.class));
            });
        }

        @JavascriptInterface
        public void goHome() {
            runUiTask();
        }

        @JavascriptInterface
        public void loadPath(String path) {
            // Index 0 of WebViewScriptRunnable takes a path; getLocation uses index 2 of the same
            // class with a callback.
            runOnUiThread(new WebViewScriptRunnable(BaseWebviewActivity.this, path, 0));
        }

        @JavascriptInterface
        public void showToast(String message) {
            runOnUiThread(new MessageDialogRunnable(BaseWebviewActivity.this, message, 1));
        }

        @JavascriptInterface
        public void exitApp(String message) {
            // Uses the same class as showToast, but with mode 0 instead of 1.
            runOnUiThread(new MessageDialogRunnable(BaseWebviewActivity.this, message, 0));
        }

        @JavascriptInterface
        public void confirmExit() {
            // The same exit task that a second back press posts.
            runOnUiThread(new WebViewTaskRunnable(BaseWebviewActivity.this, 2));
        }

        @JavascriptInterface
        public void showProgress() {
            // Mode 1 of ActivityViewRunnable; hideProgress and onPageFinished both post mode 2.
            runOnUiThread(new ActivityViewRunnable(BaseWebviewActivity.this, 1));
        }

        @JavascriptInterface
        public void hideProgress() {
            runOnUiThread(new ActivityViewRunnable(BaseWebviewActivity.this, 2));
        }

        /** Location to the callback; asks for the location permission first when it is missing. */
        @JavascriptInterface
        public void getLocation(String callback) {
            runOnUiThread(() -> {
                // This check runs on the UI thread, so the nested runOnUiThread runs the location
                // task at once when the permission is held.
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    runOnUiThread(new WebViewScriptRunnable(BaseWebviewActivity.this, callback, 2));
                    return;
                }
                // Without the permission, the dialog's two listeners take over, and the second one
                // keeps the callback.
                util.DerParser.dialogs.showDialog(BaseWebviewActivity.this, 0, "확인", 0, "위치 권한을 허용해 주셔야 합니다.",
                        0, "허용", 0, "취소", 0, "", new WebDialogClickListener(BaseWebviewActivity.this, 0),
                        new WebViewDialogListener(BaseWebviewActivity.this, callback), null, false);
            });
        }

        /** Loads url in the top window, then runs script there. */
        @JavascriptInterface
        public void loadUrlAndRun(String url, String script) {
            // Not posted to the UI thread: ScriptLoadTask runs on the JavaScript bridge thread
            // that made this call, and the top window is read there.
            new ScriptLoadTask(bridge, top(), url, script).run();
        }
    }
}
