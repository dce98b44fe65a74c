/*
 * Shows the subject CN, issuer and expiry date of one certificate, then starts a CRL check with
 * the text built for it. The certificate is taken from BaseWebviewActivity's static lists using
 * the 1-based index and the type from the intent, as AleDialog sends them. The back button
 * finishes the activity.
 */
package com.eldelor.wizsign.others.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eldelor.wizsign.others.task.CrlTaskWizSign2;
import com.eldelor.wizsign.sdk.CertificateInfo;
import com.yagins.hiraportal.R;

import java.text.SimpleDateFormat;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

/**
 * 인증서 상세 페이지 Activity
 *
 */
public class CertDetailsActivity extends Activity implements OnClickListener {
    private CertificateInfo certificateInfo;
    private Button btn_pre;

    /**
     * requestWindowFeature has to come before the content view is set, so it runs before
     * super.onCreate and setContentView.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        // 타이틀 바 제거
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.certificateinfo);

        btn_pre = (Button)findViewById(R.id.btn_pre);
        btn_pre.setOnClickListener(this);

        Intent i = getIntent();
        // The extra must be present and at least 1, because the lookup below subtracts 1. Index 3
        // reads element 2; the default of 0 would make get(-1) throw.
        int certIndex = i.getIntExtra("com.eldelor.wizsign.others.extra.CERT_INDEX", 0);
        // type must be non-null, since equals is called on it. "inCert" picks inCertificates, and
        // anything else picks certificates.
        String type = i.getStringExtra("type");

        if (type.equals("inCert")) {
            certificateInfo = BaseWebviewActivity.inCertificates.get(certIndex-1);
        } else {
            certificateInfo = BaseWebviewActivity.certificates.get(certIndex-1);
        }

        TextView text = (TextView)findViewById(R.id.certinfo);
        StringBuffer strBuffer = new StringBuffer();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        strBuffer.append(certificateInfo.subjectCN);
        strBuffer.append("\n발급자: ");
        strBuffer.append(certificateInfo.issuerName);
        strBuffer.append("\n만료일: ");
        strBuffer.append(dateFormat.format(certificateInfo.notAfter));

        // The same StringBuffer shown here is handed to CrlTaskWizSign2 next, along with this
        // activity and the certificate.
        text.setText(strBuffer.toString());

        // CRL 확인 task 실행
        new CrlTaskWizSign2(strBuffer, CertDetailsActivity.this, true).execute(certificateInfo);
    }

    @Override public void onClick(View v) {
        if(v == btn_pre) {
            finish();
        }
    }
}
