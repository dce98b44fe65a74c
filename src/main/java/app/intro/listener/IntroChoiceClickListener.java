/*
 * Dialog click handler whose action is fixed by the mode given at construction. Mode 0 asks the
 * intro activity for a set of runtime permissions, mode 1 moves on to the main screen and closes
 * the intro, and any other value just closes the intro. The dialog and the pressed button are
 * ignored, so only the stored mode decides.
 */
package app.intro.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import kr.or.quaderel.mobile.activity.IntroActivity;
import kr.or.quaderel.mobile.activity.MainActivity;

import util.DerParser;

public final class IntroChoiceClickListener implements DialogInterface.OnClickListener
{
    /**
     * Picks the branch in onClick; every value other than 0 and 1 falls through to the closing
     * branch.
     */
    public final int mode;
    public final IntroActivity activity;

    public IntroChoiceClickListener(IntroActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {

        if (mode == 0)
        {
            IntroActivity activity = this.activity;
            int i = IntroActivity.NO_REQUEST;

            DerParser.checkNotNullParameter(activity, "this$0");
            // The grant result comes back to the activity's permission callback under
            // PERMISSION_REQUEST_CODE, which is how that callback can tell this request apart.
            activity.requestPermissions(new String[]{"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION"}, activity.PERMISSION_REQUEST_CODE);
            return;
        }

        if (mode == 1)
        {
            Activity activity = this.activity;
            int i = IntroActivity.NO_REQUEST;
            DerParser.checkNotNullParameter(activity, "this$0");
            Intent it = new Intent(activity, MainActivity.class);
            // FLAG_ACTIVITY_SINGLE_TOP
            it.setFlags(536870912);
            activity.startActivity(it);
            // Zero animation ids turn off the transition, so the switch to the main screen is
            // immediate.
            activity.overridePendingTransition(0, 0);
            // Finishing drops the intro from the back stack, so Back from the main screen does not
            // return here.
            activity.finish();
            return;
        }

        {
            Activity activity = this.activity;
            int i = IntroActivity.NO_REQUEST;
            DerParser.checkNotNullParameter(activity, "this$0");
            activity.finish();
            return;
        }

    }
}
