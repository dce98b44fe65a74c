/*
 * Dialog button listener that starts the stored call intent through the bridge's activity, but
 * only when PermissionHelper reports CALL_PHONE as granted; otherwise the click does nothing. Both
 * kinds behave the same.
 */
package app.web.download;

import android.content.DialogInterface;
import android.content.Intent;

import compat.PermissionHelper;

/**
 * 전화 권한이 있으면 통화 화면을 실행하는 클릭 리스너
 */
public final class CallClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final WebBridge bridge;
    public final Intent intent;

    public CallClickListener(WebBridge bridge, Intent intent, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                Intent intent = this.intent;
                // A result of 0 is PackageManager.PERMISSION_GRANTED; the intent is built by the
                // caller, for example UiActionRunnable's call dialog, which uses kind 0.
                if (PermissionHelper.checkSelfPermission(this.bridge.activity, "android.permission.CALL_PHONE") == 0) this.bridge.activity.startActivity(intent);
                break;
            }
            default: {
                Intent intent = this.intent;
                if (PermissionHelper.checkSelfPermission(this.bridge.activity, "android.permission.CALL_PHONE") == 0) this.bridge.activity.startActivity(intent);

                break;
            }
        }

    }
}
