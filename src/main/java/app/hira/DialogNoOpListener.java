/*
 * Provides dialog click listeners that ignore every click. The constructor discards its int, so
 * all five shared instances behave the same. INSTANCE and negativeListener are the same objects as
 * optionZero and optionOne.
 */
package app.hira;

import android.content.DialogInterface;

public final class DialogNoOpListener implements DialogInterface.OnClickListener {
    public static final DialogNoOpListener optionZero = new DialogNoOpListener(0);
    public static final DialogNoOpListener optionOne = new DialogNoOpListener(1);
    public static final DialogNoOpListener optionTwo = new DialogNoOpListener(2);
    public static final DialogNoOpListener optionThree = new DialogNoOpListener(3);
    public static final DialogNoOpListener optionFour = new DialogNoOpListener(4);
    public static final DialogNoOpListener INSTANCE = optionZero;
    public static final DialogNoOpListener negativeListener = optionOne;

    public DialogNoOpListener(int i) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
