/*
 * Fetches a certificate from a server using an auth number that is pre-filled on create and can be
 * edited. The import button sends the current text to CertManager.getCertFromServer. A non-null
 * result is passed to CertPINChangeActivity in "certImport" mode through startActivityForResult.
 * When that screen returns, onActivityResult reloads the shared certificate lists and closes this
 * screen. onPause cancels CertManager's static certimportTask if it is set.
 */
package com.eldelor.wizsign.others.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.eldelor.wizsign.others.DialogUtil;
import com.eldelor.wizsign.sdk.CertManager;
import com.yagins.hiraportal.R;

import java.util.HashMap;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

/**
 * 인증서 가져오기 Activity
 *
 */
public class CertImportActivity extends AppCompatActivity implements OnClickListener {

    private Button btn_pre, btn_em;
    /**
     * Request code tying the PIN screen's return to the reload in onActivityResult.
     */
    public static final int PASSWORD_REQUEST_CODE = 1;
    private EditText et_authnum;
    private String authnum;

    /**
     * Both endpoints are passed unchanged to getCertFromServer on every import attempt.
     */
    public final String CERT_DER_URL                = "https://mobile.portal.example/wizsign/signCert.der";
    public final String CERT_IMPORT_URL             = "https://mobile.portal.example/OutputCertServlet.do";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any resultCode, including a cancel, reloads the lists and finishes, because only the
            // request code is checked.
            case PASSWORD_REQUEST_CODE: {
                // the stores may hold the imported certificate now
                BaseWebviewActivity.loadCertificates(this);
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 취소, 가져오기 버튼 리스너
     *
     * @param v 클릭한 버튼 뷰
     */
    @Override
    public void onClick(View v) {
        if (v == btn_pre) {
            finish();
        } else if (v == btn_em) {
            // The field is read again at click time, so a number the user typed replaces the
            // generated one.
            authnum = et_authnum.getText().toString();

            // Only an empty string is rejected; input made of spaces passes this check.
            if (authnum.length() == 0) {
                DialogUtil.createDialog(this, ".", false);
                return;
            }

            String data;
            try {
                HashMap<String, String> paramMap = new HashMap<String, String>();
                // paramMap is sent empty. A null result ends the click silently; an exception is
                // logged and shown in a dialog.
                data = CertManager.getCertFromServer(this, CERT_DER_URL,
                        CERT_IMPORT_URL, authnum, paramMap);

                if (data == null) {
                    return;
                }
            } catch (Exception e) {
                // String.valueOf turns a null message into "null" so the log call always gets a
                // string.
                Log.e("ERROR", String.valueOf(e.getMessage()), e);
                DialogUtil.createDialog(this, "인증서 가져오기에 실패했습니다.", false);
                return;
            }

            Intent i = new Intent(this, CertPINChangeActivity.class);
            i.setAction("com.eldelor.wizsign.CHANGE_CERT_PIN");
            i.putExtra("mode", "certImport");
            i.putExtra("data", data);
            // startActivityForResult, not startActivity, is what makes onActivityResult run with
            // PASSWORD_REQUEST_CODE.
            startActivityForResult(i, PASSWORD_REQUEST_CODE);
        }
    }
    /**
     * certimport 레이아웃 설정, 버튼 리스너 연결, 인증번호 생성
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 타이틀 바 제거
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.certimport);

        btn_pre = (Button)findViewById(R.id.btn_pre);
        btn_em = (Button)findViewById(R.id.btn_em);

        btn_pre.setOnClickListener(this);
        btn_em.setOnClickListener(this);

        et_authnum = (EditText)findViewById(R.id.authnum);
        // CertManager.makeAuthnum supplies the initial value, and the cursor is then moved to its
        // end so typing appends.
        authnum = CertManager.makeAuthnum(8, false);
        et_authnum.setText(authnum);
        et_authnum.setSelection(et_authnum.length());
    }

    @Override public void onPause() {
        super.onPause();
        // The null check covers the case where no import task has been started yet.
        if(CertManager.certimportTask != null) {
            CertManager.certimportTask.cancel(true);
        }
    }
}
