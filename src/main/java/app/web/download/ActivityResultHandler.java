/*
 * One ActivityResultCallback class whose action number, fixed at construction, selects which of
 * five result handlers runs. Actions 0 and 1 hand chosen file URIs back to the WebView's pending
 * file callbacks. Action 2 reads the captured camera image, turns it into a base64 JPEG data URL
 * and schedules its delivery. Action 3 reports a signing result code and message to a page
 * function. Any other action forwards a CallbackResult value to the page's pending callback. All
 * state the handlers read or clear lives on the owning BaseWebviewActivity.
 */
package app.web.download;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.util.Timer;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

import org.json.JSONObject;

import callback.CallbackResult;
import internal.DerParser;
import ref.ValueHolder;

/**
 * The real type of output depends on action: ActivityResult for 0, 1 and 3, CallbackResult for the
 * default branch; action 2 does not read it.
 */
public final class ActivityResultHandler implements ActivityResultCallback {
    public final int action;
    public final BaseWebviewActivity activity;

    public ActivityResultHandler(BaseWebviewActivity baseWebviewActivity, int i) {
        this.action = i;
        this.activity = baseWebviewActivity;
    }

    @Override
    public final void onActivityResult(Object output) {
        String message;
        Uri selectedUri;
        switch (this.action) {
            // On a RESULT_OK code, parseResult turns the code and intent into the URI array for
            // allFileCallback, which is then cleared. On any other code that callback receives
            // null. allFileCallback is expected to be non-null in both paths.
            case 0:
                BaseWebviewActivity baseWebviewActivity = this.activity;
                ActivityResult result = (ActivityResult) output;
                BaseWebviewActivity.Companion companion = BaseWebviewActivity.companion;
                DerParser.checkParameterIsNotNull(baseWebviewActivity, "this$0");
                Intent intent = result.mData;
                int i = result.mResultCode;
                if (i == Activity.RESULT_OK) {
                    if (intent != null && i == Activity.RESULT_OK) {
                        Uri data = intent.getData();
                    }
                    ValueCallback<Uri[]> fileCallback = baseWebviewActivity.allFileCallback;
                    DerParser.checkNotNullValue(fileCallback);
                    fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(i, intent));
                    baseWebviewActivity.allFileCallback = null;
                } else {
                    ValueCallback<Uri[]> fileCallback = baseWebviewActivity.allFileCallback;
                    DerParser.checkNotNullValue(fileCallback);
                    fileCallback.onReceiveValue(null);
                }
                // A pending singleFileCallback is served only on success: it gets the intent's
                // single data URI, or null when no intent came back, and is cleared afterwards.
                if (i == Activity.RESULT_OK && baseWebviewActivity.singleFileCallback != null) {
                    if (intent == null || i != Activity.RESULT_OK) {
                        selectedUri = null;
                    } else {
                        selectedUri = intent.getData();
                    }
                    ValueCallback<Uri> singleCallback = baseWebviewActivity.singleFileCallback;
                    DerParser.checkNotNullValue(singleCallback);
                    singleCallback.onReceiveValue(selectedUri);
                    baseWebviewActivity.singleFileCallback = null;
                    return;
                }
                return;
            // On success with a pending multiFileCallback, a missing intent is replaced by an
            // empty one. Missing data is then filled with cameraImageUri, so the stored camera URI
            // is reported when the result carries no URI.
            case 1:
                BaseWebviewActivity baseWebviewActivity2 = this.activity;
                ActivityResult result2 = (ActivityResult) output;
                BaseWebviewActivity.Companion companion2 = BaseWebviewActivity.companion;
                DerParser.checkParameterIsNotNull(baseWebviewActivity2, "this$0");
                Intent intent2 = result2.mData;
                int i2 = result2.mResultCode;
                if (i2 == Activity.RESULT_OK) {
                    if (baseWebviewActivity2.multiFileCallback != null) {
                        if (intent2 == null) {
                            intent2 = new Intent();
                        }
                        if (intent2.getData() == null) {
                            intent2.setData(baseWebviewActivity2.cameraImageUri);
                        }
                        String dataLength = String.valueOf(String.valueOf(intent2.getData()).length());
                        DerParser.checkParameterIsNotNull(dataLength, "msg");
                        ValueCallback<Uri[]> multiCallback = baseWebviewActivity2.multiFileCallback;
                        DerParser.checkNotNullValue(multiCallback);
                        multiCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(i2, intent2));
                    }
                    // multiFileCallback is cleared on every success, even when it was already
                    // null.
                    baseWebviewActivity2.multiFileCallback = null;
                    return;
                }
                // On any code other than RESULT_OK, both pending callbacks that exist receive null
                // and are cleared, so the page's chooser request is answered.
                ValueCallback<Uri[]> pendingMultiCallback = baseWebviewActivity2.multiFileCallback;
                if (pendingMultiCallback != null) {
                    pendingMultiCallback.onReceiveValue(null);
                    baseWebviewActivity2.multiFileCallback = null;
                }
                ValueCallback<Uri> pendingSingleCallback = baseWebviewActivity2.singleFileCallback;
                if (pendingSingleCallback != null) {
                    pendingSingleCallback.onReceiveValue(null);
                    baseWebviewActivity2.singleFileCallback = null;
                    return;
                }
                return;
            // Opens cameraImageUri read-only and decodes the bitmap from its file descriptor,
            // closing the descriptor once decoding is done.
            case 2:
                BaseWebviewActivity baseWebviewActivity3 = this.activity;
                BaseWebviewActivity.Companion companion3 = BaseWebviewActivity.companion;
                DerParser.checkParameterIsNotNull(baseWebviewActivity3, "this$0");
                try {
                    ContentResolver contentResolver = baseWebviewActivity3.getContentResolver();
                    Uri uri = baseWebviewActivity3.cameraImageUri;
                    DerParser.checkNotNullValue(uri);
                    ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
                    DerParser.checkNotNullValue(openFileDescriptor);
                    FileDescriptor fileDescriptor = openFileDescriptor.getFileDescriptor();
                    ValueHolder bitmapHolder = new ValueHolder();
                    Bitmap decodeFileDescriptor = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    DerParser.checkExpressionValueIsNotNull(decodeFileDescriptor, "decodeFileDescriptor(fileDescriptor)");
                    bitmapHolder.value = decodeFileDescriptor;
                    openFileDescriptor.close();
                    ValueHolder base64Holder = new ValueHolder();
                    Object bitmapValue = bitmapHolder.value;
                    // Starts as the bare data URL prefix; if compression or encoding throws, only
                    // the prefix is stored.
                    String imageData = "data:image/jpg;base64,";
                    try {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        Bitmap bitmap = (Bitmap) bitmapValue;
                        DerParser.checkNotNullValue(bitmap);
                        // Compresses at JPEG quality 50 out of 100, and the bytes are then
                        // base64-encoded with flags 0.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                        imageData = DerParser.stringPlus(imageData, Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0));
                    } catch (Exception e) {
                        Log.e("getImageBase64String", String.valueOf(e.getMessage()));
                    }
                    base64Holder.value = imageData;
                    String callbackName = baseWebviewActivity3.pendingCallback;
                    // Delivery is scheduled only when a pending callback name is present: a
                    // BitmapLoadTask holding the bitmap and the data string runs on a new Timer
                    // after 100 ms.
                    if (callbackName != null && callbackName.length() != 0) {
                        BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(baseWebviewActivity3, bitmapHolder, base64Holder);
                        new Timer().schedule(bitmapLoadTask, 100);
                    }
                } catch (Exception e) {
                    // A failure while opening, decoding or closing prints a stack trace, and
                    // nothing is delivered.
                    e.printStackTrace();
                }
                return;
            // Result code 0 with a signature extra sends that signature as the message, while code
            // 0 without one becomes code 100 with a cancellation message. Codes 1 through 5 each
            // map to their own fixed message, and any other non-zero code maps to a generic one;
            // for example, code 9 sends the generic text with code 9.
            case 3:
                BaseWebviewActivity baseWebviewActivity4 = this.activity;
                ActivityResult result3 = (ActivityResult) output;
                BaseWebviewActivity.Companion companion4 = BaseWebviewActivity.companion;
                DerParser.checkParameterIsNotNull(baseWebviewActivity4, "this$0");
                Intent intent3 = result3.mData;
                int i3 = result3.mResultCode;
                if (i3 != 0) {
                    if (i3 == 1) {
                        message = "전자서명 데이터입력이 잘못되었습니다.";
                    } else if (i3 == 2) {
                        message = "인증서 파일을 찾지 못하였습니다.";
                    } else if (i3 != 3) {
                        message = "알 수 없는 에러입니다.";
                        if (i3 == 4) {
                            message = "전자서명 생성에 실패하였습니다.";
                        } else if (i3 == 5) {
                            message = "인증서 패스워드가 맞지 않습니다.";
                        }
                    } else {
                        message = "인증서 유효성 검증에 실패하였습니다.";
                    }
                } else if ((intent3 != null ? intent3.getStringExtra("signature") : null) != null) {
                    message = intent3.getStringExtra("signature");
                } else {
                    i3 = 100;
                    message = "인증서 선택을 취소했습니다.";
                }
                // The last WebView in webViews receives signLogin with the code and the message,
                // which JSONObject.quote turns into a JS string literal.
                WebView webView2 = baseWebviewActivity4.webViews.lastElement();
                if (webView2 != null) {
                    webView2.loadUrl("javascript:signLogin(" + i3 + ", " + JSONObject.quote(message) + ");");
                    return;
                }
                return;
            // Only a non-null value is forwarded, and only to a pending callback name that passes
            // isFunctionName before it is spliced into the script. The name is cleared afterwards
            // whether or not a page received the value.
            default:
                BaseWebviewActivity baseWebviewActivity5 = this.activity;
                CallbackResult result4 = (CallbackResult) output;
                BaseWebviewActivity.Companion companion5 = BaseWebviewActivity.companion;
                DerParser.checkParameterIsNotNull(baseWebviewActivity5, "this$0");
                DerParser.checkParameterIsNotNull(result4, "result");
                if (result4.value != null) {
                    WebView webView3 = baseWebviewActivity5.webViews.lastElement();
                    if (webView3 != null && UiActionRunnable.isFunctionName(baseWebviewActivity5.pendingCallback)) {
                        // the result is passed as a quoted JS string literal so its content cannot break out of the call
                        webView3.loadUrl("javascript:" + baseWebviewActivity5.pendingCallback + "(" + JSONObject.quote(String.valueOf(result4.value)) + ");");
                    }
                    baseWebviewActivity5.pendingCallback = "";
                    return;
                }
                return;
        }
    }
}
