/*
 * UI-thread actions chosen by kind, with target and the two arguments cast to the types that kind
 * needs. Kind 0 loads bUrl plus url into the activity's main webView. Kind 1 reports a picked
 * image to the page's pending JavaScript callback and then clears pendingCallback, ending the
 * single-image path that ActivityResultHandler2 starts. Any other kind shows a call confirmation
 * dialog wired to CallClickListener.
 */
package app.web.download;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;
import ref.ValueHolder;
import util.DerParser;

/**
 * UI스레드에서 실행되는 메서드
 */
public final class UiActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object primaryArg;
    public final Object secondaryArg;

    /**
     * Accepts a JavaScript identifier or dotted chain: app.onImage matches, while onImage() or
     * a';x does not, so only a bare name is spliced into a javascript: URL.
     */
    private static final Pattern FUNCTION_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    public static boolean isFunctionName(String name) {
        return name != null && FUNCTION_NAME.matcher(name).matches();
    }

    public UiActionRunnable(Object target, Object primaryArg, Object secondaryArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.primaryArg = primaryArg;
        this.secondaryArg = secondaryArg;
    }

    @Override
    public final void run() {

        switch (this.kind) {
            case 0: {
                // javascript 함수를 실행합니다. (bUrl + url)
                BaseWebviewActivity activity = (BaseWebviewActivity) this.target;
                String bUrl = (String) this.primaryArg;
                String url = (String) this.secondaryArg;

                WebView mWebView = activity.webView;
                // Uses activity.webView rather than the top of webViews; a null view skips the
                // load.
                if (mWebView != null) mWebView.loadUrl(DerParser.concat(bUrl, url));
                break;
            }
            case 1: {
                // 이미지데이터와 파일 정보를 javascript 콜백으로 전달합니다.
                BaseWebviewActivity activity = (BaseWebviewActivity) this.target;
                @SuppressWarnings("unchecked") ValueHolder<String> imgString = (ValueHolder<String>) this.primaryArg;
                @SuppressWarnings("unchecked") ValueHolder<File> file = (ValueHolder<File>) this.secondaryArg;

                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                // The name is the current local time as 14 digits, year through second, followed
                // by .jpg.
                String timeStamp = formatter.format(new Date());
                String newFileName = DerParser.concat(timeStamp, ".jpg");

                String imgReg = DerParser.generateToken();

                // lastElement throws when webViews is empty.
                WebView webView = activity.webViews.lastElement();

                // A callback value that is not a plain name is never called, but it is still
                // cleared below.
                if (isFunctionName(activity.pendingCallback)) {
                    // Arguments in order: the Base64 image, the generated name, the token from
                    // generateToken, and the file size in bytes as a quoted string.
                    webView.loadUrl("javascript:" + activity.pendingCallback + "('" + imgString.value + "', '" + newFileName + "', '" + imgReg + "', '" + file.value.length() + "')");
                }

                // Reset to empty, so ActivityResultHandler2's non-empty check skips uploads until
                // the page sets a new callback.
                activity.pendingCallback = "";
                break;
            }
            default: {
                // 전화를 거는 알림창을 출력합니다.
                WebBridge bridge = (WebBridge) this.target;
                String fshowmsg = (String) this.primaryArg;
                Intent fintent = (Intent) this.secondaryArg;

                // CallClickListener of kind 0 starts fintent only if CALL_PHONE is granted at the
                // moment the button is pressed.
                DerParser.dialogs.showDialog(bridge.activity, 0, "확인", 0, fshowmsg, 0, "통화", 0, "취소", 0, "", new CallClickListener(bridge, fintent, 0), null, null, false);
                break;
            }
        }

    }

}
