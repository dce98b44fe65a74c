/*
 * Dialog click handler that acts on the intro activity according to its construction mode. Mode 0
 * requests runtime permissions, and every other mode calls openMarketPage, so modes 1 and above
 * behave identically.
 */
package app.intro.listener;

import android.Manifest;
import android.content.DialogInterface;

import kr.or.quaderel.mobile.activity.IntroActivity;

import util.DerParser;

public final class IntroPermissionClickListener implements DialogInterface.OnClickListener
{
    /**
     * Only 0 is treated specially; any other value leads to openMarketPage.
     */
    public final int mode;
    public final IntroActivity activity;

    public IntroPermissionClickListener(IntroActivity activity, int mode)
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

            // Unlike the choice listener's list, this one asks for the per-type media read
            // permissions and notification posting instead of the external storage pair. Results
            // arrive under PERMISSION_REQUEST_CODE.
            activity.requestPermissions(new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, activity.PERMISSION_REQUEST_CODE);

            return;
        }

        if (mode == 1)
        {
            IntroActivity activity = this.activity;
            int i = IntroActivity.NO_REQUEST;
            DerParser.checkNotNullParameter(activity, "this$0");
            // This branch and the fallback block do the same thing.
            activity.openMarketPage();
            return;
        }

        {
            IntroActivity activity = this.activity;
            int i = IntroActivity.NO_REQUEST;
            DerParser.checkNotNullParameter(activity, "this$0");
            activity.openMarketPage();
            return;
        }

    }
}
