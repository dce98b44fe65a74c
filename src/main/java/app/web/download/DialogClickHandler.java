/*
 * Dialog click listener whose target type depends on kind. Kinds 0 and 1 expect a JsResult and
 * confirm it, which settles the page's pending JavaScript dialog. Any other kind expects a
 * WebBridge and posts an a1_2 runnable of kind 5 to its activity's UI thread.
 */
package app.web.download;

import android.content.DialogInterface;
import android.webkit.JsResult;

import androidx.appcompat.widget.a1_2;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final int kind;
    /**
     * If kind and target type do not match, the click fails with ClassCastException.
     */
    public final Object target;

    public DialogClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                JsResult result = (JsResult) this.target;
                result.confirm();
                break;
            }
            case 1: {
                JsResult result = (JsResult) this.target;
                result.confirm();
                break;
            }
            default: {
                WebBridge bridge = (WebBridge) this.target;
                bridge.activity.runOnUiThread(new a1_2(bridge, 5));
                break;
            }
        }

    }
}
