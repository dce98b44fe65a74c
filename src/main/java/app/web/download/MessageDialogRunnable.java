/*
 * Shows a message on the UI, either as a dialog or as a toast depending on kind.
 */
package app.web.download;

import android.widget.Toast;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;
import util.DerParser;

/**
 * 메세지 창을 VIEW하는 Runnable
 */
public final class MessageDialogRunnable implements Runnable {
    public final int kind;
    public final BaseWebviewActivity activity;
    public final String message;

    public MessageDialogRunnable(BaseWebviewActivity activity, String message, int i) {
        this.kind = i;
        this.activity = activity;

        this.message = message;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: { // 앱 종료 안내 다이얼로그
                // The dialog's click listener is a WebDialogClickListener of kind 2, and the other
                // arguments go unchanged to the shared dialog helper.
                DerParser.dialogs.showDialog(this.activity, 0, "확인", 0, this.message, 0, "종료", 0, "", 0, "", new WebDialogClickListener(this.activity, 2), null, null, false);

                break;
            }
            default: { // 토스트 메시지 처리
                // Every kind other than 0 ends here with a long toast.
                Toast.makeText(this.activity, this.message, Toast.LENGTH_LONG).show();

                break;
            }
        }

    }
}
