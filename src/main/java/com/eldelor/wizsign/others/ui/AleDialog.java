/*
 * A bottom-anchored popup menu for one certificate, opened with a store type and a 1-based index
 * into BaseWebviewActivity's static lists. The constructor resolves the certificate, shows its
 * subject CN, issuer and expiry date, and sets which copy buttons are visible from the static
 * scopedStorage and initialized flags. onClick always dismisses the dialog first. It then starts
 * the details or PIN-change screen with the same index and type, opens DelDialog, or copies the
 * certificate through CertManager.copyCert and reloads the static lists. The index only means
 * something against the lists as they stood when the dialog was built.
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
import android.widget.TextView;
import android.widget.Toast;

import com.eldelor.wizsign.others.WizsignException;
import com.eldelor.wizsign.sdk.CertManager;
import com.eldelor.wizsign.sdk.CertificateInfo;
import com.yagins.hiraportal.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

/**
 * 인증서 보기, 비밀번호 변경, 삭제, 복사 메뉴 Dialog<br>
 *
 */
public class AleDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    public ArrayList<CertificateInfo> certificates;
    private String pathType;
    private Button btn_view, btn_pw, btn_del, btn_icon_export, btn_icon_import;
    /**
     * The certificate resolved in the constructor; the copy actions reuse it instead of looking
     * the index up again.
     */
    private CertificateInfo certInfo = null;
    /**
     * 1-based position as delivered by the list adapter. Index 1 reads element 0; an index of 0
     * makes get(-1) throw.
     */
    private int certIndex;

    /**
     * 팝업 레이아웃 설정, 발급자, 만료일 설정, 버튼 리스너 연결
     *
     * @param ctx
     * @param type certificate 종류(공동 인증서 or 네트워크 인증서)
     * @param index certificate의 index
     */
    public AleDialog(Context ctx, String type, int index) {
        super(ctx);

        certIndex = index;
        pathType = type;
        mContext = ctx;

        // 타이틀 없이 투명 배경, 하단 정렬로 표시
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the drawn area of the popup layout visible
        // around the bottom-aligned content.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setGravity(Gravity.BOTTOM);

        // Dialog 레이아웃 설정하기
        setContentView(R.layout.popup);

        // findViewById only finds these views because setContentView has already inflated the
        // popup layout.
        TextView text = (TextView)findViewById(R.id.tx);
        StringBuffer strBuffer = new StringBuffer();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // type must be non-null, since equals is called on it. "inCert" selects inCertificates,
        // and any other value selects certificates.
        if (pathType.equals("inCert")) {
            certInfo = BaseWebviewActivity.inCertificates.get(certIndex-1);
        } else {
            certInfo = BaseWebviewActivity.certificates.get(certIndex-1);
        }

        strBuffer.append(certInfo.subjectCN);
        strBuffer.append("\n 발급자: ");
        strBuffer.append(certInfo.issuerName);
        strBuffer.append("\n 만료일: ");
        // notAfter is formatted as yyyy-MM-dd in the device's default time zone.
        strBuffer.append(dateFormat.format(certInfo.notAfter));

        text.setText(strBuffer.toString());

        btn_icon_export = (Button)findViewById(R.id.btn_icon_export);
        btn_icon_import = (Button)findViewById(R.id.btn_icon_import);

        btn_view = (Button)findViewById(R.id.btn_view);
        btn_view.setOnClickListener(this);
        btn_pw = (Button)findViewById(R.id.btn_pw);
        btn_pw.setOnClickListener(this);
        btn_del = (Button)findViewById(R.id.btn_del);
        btn_del.setOnClickListener(this);

        // This first block only decides export, unless it hides both buttons. Export stays visible
        // only when scopedStorage is true and the type is "inCert".
        if (BaseWebviewActivity.scopedStorage == true) {
            if (pathType.equals("inCert")) {
                btn_icon_export.setVisibility(View.VISIBLE);
            }else {
                btn_icon_export.setVisibility(View.GONE);
            }
        }else {
            btn_icon_export.setVisibility(View.GONE);
            btn_icon_import.setVisibility(View.GONE);
        }

        // This block runs second, so it alone decides import: it is visible exactly when
        // initialized is true and the type is not "inCert", whatever scopedStorage is. It can also
        // hide export again, so export ends up visible only when scopedStorage and initialized are
        // both true and the type is "inCert".
        if (BaseWebviewActivity.initialized) {
            if (!pathType.equals("inCert")) {
                btn_icon_import.setVisibility(View.VISIBLE);
            }else {
                btn_icon_import.setVisibility(View.GONE);
            }
        }else {
            btn_icon_import.setVisibility(View.GONE);
            btn_icon_export.setVisibility(View.GONE);
        }

        // Listeners are attached even to hidden buttons; a GONE view receives no clicks, so hiding
        // is what blocks these actions.
        btn_icon_export.setOnClickListener(this);
        btn_icon_import.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference against the fields stored in the constructor.
        if(v == btn_view) {
            dismiss();
            Intent i = new Intent(mContext, CertDetailsActivity.class);
            // The index is passed on still 1-based; CertDetailsActivity subtracts 1 again itself.
            i.putExtra("com.eldelor.wizsign.others.extra.CERT_INDEX", certIndex);
            i.putExtra("type", pathType);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        } else if (v == btn_pw) {
            dismiss();
            Intent i = new Intent(mContext, CertPINChangeActivity.class);
            i.putExtra("com.eldelor.wizsign.others.extra.CERT_INDEX", certIndex);
            i.putExtra("type", pathType);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        } else if (v == btn_del) {
            dismiss();
            // DelDialog gets the same type and 1-based index, so it addresses the same list entry.
            new DelDialog(mContext, pathType, certIndex).show();
        } else if (v == btn_icon_export) {
            dismiss();
            // Export and import call copyCert with identical arguments. Failures are printed
            // and shown to the user as a short message.
            try {
                // loadCertificates runs only if copyCert returns without throwing, so the static
                // lists are refreshed only after a copy that succeeds.
                CertManager.copyCert(mContext, certInfo, pathType);
                BaseWebviewActivity.loadCertificates(mContext);
            } catch (WizsignException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "인증서 복사에 실패했습니다.", Toast.LENGTH_SHORT).show();
            }
        } else if (v == btn_icon_import) {
            dismiss();
            try {
                CertManager.copyCert(mContext, certInfo, pathType);
                BaseWebviewActivity.loadCertificates(mContext);
            } catch (WizsignException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "인증서 복사에 실패했습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
