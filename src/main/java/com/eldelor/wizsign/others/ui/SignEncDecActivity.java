/*
 * Reads one certificate and its password from the launching intent in onCreate and keeps them for
 * both actions. The sign button writes the result of SignManager.doSignature for the message box
 * into edit_enc, then calls CertManager.doVerifyVID. The other action button starts a CrlTask for
 * the same certificate and writes "true" or "false" into edit_dec when the task finishes.
 */
package com.eldelor.wizsign.others.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;
import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.others.task.CrlTask;
import com.eldelor.wizsign.sdk.CertManager;
import com.eldelor.wizsign.sdk.CertificateInfo;
import com.eldelor.wizsign.sdk.SignManager;
import com.yagins.hiraportal.R;

/**
 * Signs text and runs a CRL check for one certificate of the list the "type" extra names. The
 * password arrives in the "CERTPW" extra.
 */
public class SignEncDecActivity extends Activity implements View.OnClickListener {

    private Button btn_pre, btn_enc, btn_dec;
    private EditText edit_enc, edit_dec, edit_msg;
    /**
     * Handed to every CrlTask this activity starts, so all of them share one buffer.
     */
    private StringBuffer state = new StringBuffer();

    private int certIndex;
    private CertificateInfo certInfo;
    private String certPw;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.encdec_sign);
        Intent intent = getIntent();
        certIndex = intent.getIntExtra("com.eldelor.wizsign.others.extra.CERT_INDEX", 0);
        // CERT_INDEX is 1-based, so 1 selects entry 0; only "inCert" chooses the internal-storage
        // list, and a missing type uses the other one.
        certInfo = ("inCert".equals(intent.getStringExtra("type")) ? BaseWebviewActivity.inCertificates : BaseWebviewActivity.certificates).get(certIndex - 1);
        certPw = intent.getStringExtra("CERTPW");

        btn_pre = (Button) findViewById(R.id.btn_pre);
        btn_enc = (Button) findViewById(R.id.btn_enc);
        btn_dec = (Button) findViewById(R.id.btn_dec);

        edit_msg = (EditText) findViewById(R.id.edit_msg);
        edit_enc = (EditText) findViewById(R.id.edit_enc);
        edit_dec = (EditText) findViewById(R.id.edit_dec);

        btn_pre.setOnClickListener(this);
        btn_enc.setOnClickListener(this);
        btn_dec.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == btn_pre) {
            finish();
        } else if (v == btn_enc) {
            String msg = edit_msg.getText().toString();
            String signMsg = null;
            try {
                // If doSignature throws, signMsg stays null and that null is what goes into
                // edit_enc; if only doVerifyVID throws, the signature is still shown.
                signMsg = SignManager.doSignature(this, certInfo, certPw, msg, false);
                CertManager.doVerifyVID(certInfo, certPw, "주민등록번호");
            } catch (WizsignException e) {
                e.printStackTrace();
            }
            edit_enc.setText(signMsg);
        } else if (v == btn_dec) {
            // The CRL task runs off the UI thread; its result is shown when it finishes.
            new CrlTask(state) {
                @Override
                public void onPostExecute(Boolean valid) {
                    super.onPostExecute(valid);
                    // Comparing a Boolean with == unboxes it, so the task must pass a non-null
                    // value here.
                    if (valid == true) {
                        edit_dec.setText("true");
                    } else if (valid == false) {
                        edit_dec.setText("false");
                    }
                }
            }.execute(certInfo);
        }

    }
}
