package androidx.appcompat.widget;

import android.Manifest;

import app.web.download.WebBridge;
import kr.or.quaderel.mobile.web.BaseWebviewActivity;

/**
 * The JS bridge's merged UI-thread lambdas (the app's own code, kept under the shrunk name its callers use).
 * kind 5: asks for the phone-call permission after the notice dialog.
 */
public final class a1_2 implements Runnable {
    public final Object target;
    public final int kind;

    public a1_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        WebBridge bridge = (WebBridge) target;
        bridge.activity.requestNeededPermissions(new String[] {Manifest.permission.CALL_PHONE},
                BaseWebviewActivity.CALL_PHONE_REQUEST_CODE, null);
    }
}
