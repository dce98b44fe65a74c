/*
 * Dialog button listener whose action number picks one response for its BaseWebviewActivity:
 * request location permissions, post a UI runnable, or exit the app. The button index passed to
 * onClick is ignored; only the action chosen at construction matters.
 */
package app.web.download;

import android.content.DialogInterface;

import internal.DerParser;

import kr.or.quaderel.mobile.app.HiraMobileApp;
import kr.or.quaderel.mobile.web.BaseWebviewActivity;

public final class WebDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final BaseWebviewActivity activity;

    public WebDialogClickListener(BaseWebviewActivity baseWebviewActivity, int i) {
        this.action = i;
        this.activity = baseWebviewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
                BaseWebviewActivity.Companion companion = BaseWebviewActivity.companion;
                DerParser.checkParameterIsNotNull(activity, "this$0");
                // Asks for fine and coarse location in one request, tagged with request code 3007
                // so the permission result can be matched to it.
                activity.requestNeededPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 3007, null);
                return;
            case 1:
                BaseWebviewActivity.Companion companion2 = BaseWebviewActivity.companion;
                DerParser.checkParameterIsNotNull(activity, "this$0");
                // Posts ActivityViewRunnable with action 0 through runOnUiThread on the same
                // activity.
                activity.runOnUiThread(new ActivityViewRunnable(activity, 0));
                return;
            case 2:
                BaseWebviewActivity.Companion companion3 = BaseWebviewActivity.companion;
                DerParser.checkParameterIsNotNull(activity, "this$0");
                // Action 2 and every action value above it end the same way, by calling
                // HiraMobileApp.exitApp on the activity.
                HiraMobileApp.exitApp(activity);
                return;
            default:
                BaseWebviewActivity baseWebviewActivity = activity;
                int defaultFlag = BaseWebviewActivity.CustomWebViewClient.DEFAULT_FLAG;
                DerParser.checkParameterIsNotNull(baseWebviewActivity, "this$0");
                HiraMobileApp.exitApp(baseWebviewActivity);
                return;
        }
    }
}
