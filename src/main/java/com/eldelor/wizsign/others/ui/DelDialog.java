/*
 * Shows a confirmation dialog for deleting one certificate from one of BaseWebviewActivity's
 * certificate lists. The constructor picks the certificate by a 1-based index from the list named
 * by type. The OK button removes it through CertManager, reloads the lists and restarts
 * WizSignActivity.
 */
package com.eldelor.wizsign.others.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.eldelor.wizsign.app.ui.WizSignActivity;
import com.eldelor.wizsign.sdk.CertManager;
import com.eldelor.wizsign.sdk.CertificateInfo;
import com.yagins.hiraportal.R;

import java.util.ArrayList;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

/**
 * Delete Dialog
 */
public class DelDialog extends Dialog implements View.OnClickListener {

    private String pathType;
    private Button btn_ok, btn_cancle;
    private Context mContext;
    private CertificateInfo certificateInfo;

    public DelDialog(Context context, String type, int index) {
        super(context);

        mContext = context;
        pathType = type;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.certdelete);

        // Only "inCert" selects the internal-storage list; any other type uses the other list, and
        // index 1 selects entry 0.
        ArrayList<CertificateInfo> certList;
        if (pathType.equals("inCert"))
            certList = BaseWebviewActivity.Companion.getInCertificates();
        else
            certList = BaseWebviewActivity.Companion.getCertificates();

        certificateInfo = certList.get(index - 1);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancle = (Button) findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_ok) {
            try {
                CertManager.removeCert(certificateInfo);
                // The lists are reloaded right after removal so they no longer hold the deleted
                // certificate.
                BaseWebviewActivity.loadCertificates(mContext);
            } catch (Exception e) {
                if ("_ERR_removeCert_INPUT_PARAM_ERROR".equals(e.getMessage())) {
                } else if ("_ERR_removeCert_FILE_NOT_FOUND".equals(e.getMessage())) {
                }
            }
            // WizSignActivity is started whether or not removal threw; the new-task flag is needed
            // because mContext may not be an Activity.
            Intent goReload = new Intent(mContext, WizSignActivity.class);
            goReload.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(goReload);


        } else if (v != btn_cancle) {
            // Clicks on any other view return without dismissing; OK and cancel both fall through
            // to dismiss.
            return;
        }
        dismiss();
    }

}
