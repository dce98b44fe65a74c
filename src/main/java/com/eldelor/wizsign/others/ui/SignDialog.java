/*
 * Shows a bottom-anchored dialog with one certificate's subject, issuer and expiry, and signs that
 * certificate's subject DN once its password is entered. On click it reads the certificate file
 * and parses it as X.509 to get the DN. It then checks the typed password with
 * CertManager.verifyCertPassword, and only after that calls SignManager.doSignature with the DN as
 * the data. The signed value appears in an alert, with a success toast, before the dialog closes;
 * a wrong password leaves the dialog open for another try.
 */
package com.eldelor.wizsign.others.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldelor.wizsign.app.ui.WizSignActivity;
import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.sdk.CertManager;
import com.eldelor.wizsign.sdk.CertificateInfo;
import com.eldelor.wizsign.sdk.SignManager;
import com.yagins.hiraportal.R;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Map;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

import eldelor.jce.util.Base64;

public class SignDialog extends Dialog implements View.OnClickListener {

    private Button btn;
    private EditText ed;
    private Activity activity;
    private Context mContext;
    private String pathType;
    private CertificateInfo certificateInfo;

    public String json_result = "";
    public String json_code = "";
    public Map<String, String> map = null;


    /**
     * Prepares nothing: the views and certificate that onClick reads are set only by the
     * four-argument constructor.
     */
    public SignDialog(Context context) {
        super(context);
    }

    public SignDialog(Activity activity, Context context, String pathType, int index) {
        super(context);
        setContentView(R.layout.signcert);

        this.activity = activity;
        mContext = context;
        this.pathType = pathType;
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setGravity(Gravity.BOTTOM);

        ArrayList<CertificateInfo> certList;
        if (pathType.equals("inCert"))
            certList = BaseWebviewActivity.Companion.getInCertificates();
        else
            certList = BaseWebviewActivity.Companion.getCertificates();
        // index is 1-based, so 1 selects entry 0; only "inCert" picks the internal-storage list.
        certificateInfo = certList.get(index - 1);

        StringBuffer buf = new StringBuffer();
        buf.append(certificateInfo.subjectCN).append("\n발급자: ").append(certificateInfo.issuerName).append("\n만료일: ").append(WizSignActivity.format.format(certificateInfo.notAfter));
        TextView userInfo = (TextView) findViewById(R.id.certinfo);
        userInfo.setText(buf.toString());

        ed = (EditText) findViewById(R.id.cert_pw);
        btn = (Button) findViewById(R.id.btn_click);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        String signedData = null;
        // The text of the password box; it is passed as the certificate password to both the check
        // and the signing call.
        String nickname = ed.getText().toString();
        boolean ok = false;        // 인증서 비밀번호 확인용

        try {
            FileInputStream fis = new FileInputStream(certificateInfo.certPath);
            byte[] signCert;
            try {
                // The buffer is sized by available() to hold the file, and since read may return
                // fewer bytes than asked, the loop repeats until the buffer is full or EOF: with
                // 1500 bytes read as 1024 then 476, off goes 1024, then 1500, and the loop stops.
                signCert = new byte[fis.available()];
                int off = 0, n;
                while (off < signCert.length && (n = fis.read(signCert, off, signCert.length - off)) != -1) {
                    off += n;
                }
            } finally {
                fis.close();
            }

            String encodeCert = Base64.encode2(signCert);
            // The bytes are Base64-encoded and decoded back, so the parser sees the original file
            // content. The "Eldelor" provider must be registered, or getInstance throws.
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "Eldelor");
            ByteArrayInputStream inStream = new ByteArrayInputStream(Base64.decode(encodeCert));
            X509Certificate cert = (X509Certificate) cf.generateCertificate(inStream);
            // This subject DN string is the data passed to doSignature below.
            String dn = cert.getSubjectDN().getName(); // DN

            // A thrown WizsignException is printed and ok stays false, so it ends in the same
            // mismatch toast as a wrong password.
            try {
                ok = CertManager.verifyCertPassword(certificateInfo, nickname);
            } catch (WizsignException e) {
                e.printStackTrace();
            }
            if (ok) {
                try {
                    signedData = SignManager.doSignature(mContext, certificateInfo, nickname, dn, false);
                    Log.d("211207TAG", "signedData : " + signedData);
                    new AlertDialog.Builder(mContext).setTitle("전자서명").setMessage(signedData)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            }).setCancelable(false).show();
                    Toast toast = Toast.makeText(mContext, "서명값 생성에 성공 하였습니다.", Toast.LENGTH_LONG);
                    toast.show();

                    dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                    // If signing fails the dialog closes and mContext is finished; the cast on the
                    // next line requires mContext to be an Activity.
                    dismiss();
                    ((Activity) mContext).finish();
                }
            } else {
                // The dialog stays open so the password can be typed again.
                Toast toast = Toast.makeText(mContext, "비밀번호가 일치하지 않습니다. : " + ok, Toast.LENGTH_LONG);
                toast.show();
            }

        } catch (Exception e1) {
            // Failures reading or parsing the certificate file are only printed; the dialog stays
            // open with nothing shown.
            e1.printStackTrace();

        }


    }
}
