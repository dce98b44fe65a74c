/*
 * Runnable for steps of the intro flow, chosen by the construction mode. Mode 0 starts an update
 * check on a new background thread, mode 1 shows a required-update dialog, and any other value
 * opens the main screen and closes the intro. The mode 1 branch builds and shows a dialog, so it
 * must run on the UI thread.
 */
package app.intro.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import kr.or.quaderel.mobile.activity.IntroActivity;
import kr.or.quaderel.mobile.activity.MainActivity;

import util.DerParser;

import app.hira.DialogButtonListener;
import app.hira.DialogNoOpListener;

public final class IntroStepRunnable implements Runnable
{
    public final int mode;
    public final IntroActivity activity;

    public IntroStepRunnable(IntroActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run()
    {

        if (mode == 0)
        {
            IntroActivity activity = this.activity;
            int i = IntroActivity.NO_REQUEST;

            DerParser.checkNotNullParameter(activity, "this$0");
            // The check runs on its own thread, so run returns at once. UpdateCheckTask receives
            // the activity and mode 0.
            Thread t = new Thread(new UpdateCheckTask(activity, 0));
            t.start();
            return;
        }

        if (mode == 1)
        {
            IntroActivity activity = this.activity;
            int i = IntroActivity.NO_REQUEST;
            DerParser.checkNotNullParameter(activity, "this$0");

            // Mode 2 sends the update button to openMarketPage, the same as mode 1 would.
            IntroPermissionClickListener listener = new IntroPermissionClickListener(activity, 2);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity
                    , android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            builder.setTitle("알림");
            builder.setMessage("필수 업데이트가 있습니다.최신버전으로 업데이트 하세요.");
            // With cancel disabled, Back or a touch outside cannot dismiss the notice, so the user
            // has to press a button.
            builder.setCancelable(false);
            builder.setPositiveButton("업데이트", listener);
            // A null label leaves the neutral button hidden, so only the update and cancel buttons
            // appear.
            builder.setNeutralButton(null, DialogButtonListener.INSTANCE);
            builder.setNegativeButton("취소", DialogNoOpListener.INSTANCE);
            AlertDialog dlg = builder.create();
            dlg.show();

            return;
        }

        {
            Activity activity = this.activity;
            int i = IntroActivity.NO_REQUEST;
            DerParser.checkNotNullParameter(activity, "this$0");
            Intent intent = new Intent(activity, MainActivity.class);
            // FLAG_ACTIVITY_SINGLE_TOP
            intent.setFlags(536870912);
            activity.startActivity(intent);
            // The transition is turned off and the intro is finished, so Back does not return to
            // it.
            activity.overridePendingTransition(0, 0);
            activity.finish();
            return;
        }

    }
}
