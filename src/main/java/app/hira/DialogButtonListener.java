/*
 * Maps an action code, fixed when the object is built, to what a dialog button click does. Code 0
 * cancels the dialog, codes 1 to 4 do nothing, and any other code only reads the
 * BaseWebviewActivity companion. INSTANCE and neutralListener are the same objects as optionOne
 * and optionTwo.
 */
package app.hira;

import android.content.DialogInterface;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public static final DialogButtonListener cancelButton = new DialogButtonListener(0);
    public static final DialogButtonListener optionOne = new DialogButtonListener(1);
    public static final DialogButtonListener optionTwo = new DialogButtonListener(2);
    public static final DialogButtonListener optionThree = new DialogButtonListener(3);
    public static final DialogButtonListener optionFour = new DialogButtonListener(4);
    public static final DialogButtonListener openWebview = new DialogButtonListener(5);
    public static final DialogButtonListener INSTANCE = optionOne;
    public static final DialogButtonListener neutralListener = optionTwo;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.action;
        if (i == 0) {
            dialog.cancel();
        }
        else if (i == 1) {
        }
        else if (i == 2) {
        }
        else if (i == 3) {
        }
        else if (i == 4) {
        }
        else {
            // Reached for every code outside 0 to 4, including negative ones; reading this static
            // field initializes BaseWebviewActivity if that class is not yet loaded.
            BaseWebviewActivity.Companion companion = BaseWebviewActivity.companion;
        }
    }

    public final int action;

    public DialogButtonListener(int action) {
        this.action = action;
    }
}
