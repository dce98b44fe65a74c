/*
 * Builds an alert dialog in code: a vertical layout holding a bold title, a message and a confirm
 * button that dismisses it. Callers fill it through setTitleText and setMessageText, and can check
 * canShow before showing it.
 */
package com.belnelor.keycryptm.keypad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelor.keycryptm.util.KeyLabelProvider;

/**
 * 보안 입력 화면의 알림창 (title, message and one confirm button). Like the input screen it is kept
 * out of screenshots.
 */
public final class KeypadDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;

    public KeypadDialog(Activity activity) {
        super(activity);
        // Must come before setContentView, since the platform rejects feature requests once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is halved (8 dp of 16), as the button below has its own spacing.
        root.setPadding(pad, pad, pad, pad / 2);

        titleView = new TextView(activity);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(titleView);

        messageView = new TextView(activity);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(messageView);

        Button confirm = new Button(activity);
        confirm.setText(KeyLabelProvider.getLabel(activity, "zix_alert_confirm_button"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // END puts the button at the trailing edge, the right side in left-to-right layouts.
        params.gravity = android.view.Gravity.END;
        root.addView(confirm, params);

        setContentView(root);
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * A dialog needs a live activity window.
     */
    public static boolean canShow(Activity activity) {
        // A null window token means the decor view is not attached yet; showing a dialog then
        // fails with a bad-token error.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed()
                && activity.getWindow() != null && activity.getWindow().getDecorView().getWindowToken() != null;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }
}
