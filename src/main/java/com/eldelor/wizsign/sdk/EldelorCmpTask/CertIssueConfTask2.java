package com.eldelor.wizsign.sdk.EldelorCmpTask;

import android.os.AsyncTask;

import com.eldelor.wizsign.sdk.ksigncmpmanager.EldeLorCMP;

/**
 * AsyncTask form of CertIssueConfTaskRx: sends the CMP confirmation for the pending issuance on the
 * shared EldeLorCMP.cmp session (which closes that session). Any exception gives false.
 */
public class CertIssueConfTask2 extends AsyncTask<String, String, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        boolean Conf = false;
        try {
            EldeLorCMP.cmp.sendConf();
            Conf = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Conf;
    }
}
