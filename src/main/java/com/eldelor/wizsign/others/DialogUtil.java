/*
 * Shows a message dialog with a single OK button. Because setCancelable(false) stops the back key
 * and outside taps from closing it, OK is the only way out. Whether OK also finishes the given
 * activity depends on backexist.
 */
package com.eldelor.wizsign.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtil {

    public static void createDialog(final Activity activity, String message, boolean backexist) {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false);

        //backexist : 버튼누를때마다 돌아가기
        //!backexist : 버튼누르면 아무동작x
        DialogInterface.OnClickListener l;

        // AlertDialog dismisses itself after a button click, so the empty listener still closes
        // the dialog, while the other one also finishes the activity.
        if (backexist) {
            l = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            };
        } else {
            l = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing
                }
            };
        }

        ad.setPositiveButton("OK", l);
        AlertDialog alertDialog = ad.create();
        alertDialog.show();
    }
}
