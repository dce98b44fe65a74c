/*
 * An ArrayAdapter that renders one row per certificate: subject CN, issuer or issuer organisation,
 * expiry date, and a validity icon. getView takes the certificate for a row from
 * BaseWebviewActivity's static lists by position, chosen by pathType, not from its own items, so
 * rows match only when the adapter was built over that same static list. Each row gets a click
 * listener whose action depends on name. "manage" opens AleDialog, while "signature" and "vidcert"
 * start PkiCertActivity for a result. Rows are passed on with a 1-based index.
 */
package com.eldelor.wizsign.others.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelor.wizsign.app.uri.URIHandler;
import com.eldelor.wizsign.sdk.CertManager;
import com.eldelor.wizsign.sdk.CertificateInfo;
import com.yagins.hiraportal.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import kr.or.quaderel.mobile.sign.PkiCertActivity;
import kr.or.quaderel.mobile.web.BaseWebviewActivity;

/**
 * Activity에 인증서 리스트를 만들어 주는 Adapter
 *
 */
public class CertInfoListAdapter extends ArrayAdapter<CertificateInfo> {
    public ArrayList<CertificateInfo> items;
    public static final int CERT_DETAIL = 100;
    /**
     * These view fields and certInfo are overwritten on every getView call; they only hold the row
     * rendered last.
     */
    public TextView txtCertInfo_cn, txtCertInfo_expire, txtCertInfo_name;
    public ImageView imgCertInfo_icon;
    public ViewGroup certItem;
    public String name, pathType;
    public URIHandler uriHandler;
    private Activity activity;
    private Context mContext;
    public CertificateInfo certInfo;

    /**
     * CertInfoListAdapter 생성자
     *
     * @param activ Activity
     * @param textViewResourceId 인증서 정보 UI
     * @param list 인증서 정보 리스트
     * @param l 인증서 type(공동 인증서 or 네트워크 인증서)
     * @param n Activity의 동작 type(인증서 관리, 공동 인증서 서명, 범용 인증서 서명)
     * @param u URIHandler
     */
    public CertInfoListAdapter(Activity activ, int textViewResourceId, ArrayList<CertificateInfo> list, String l, String n, URIHandler u) {
        super(activ, textViewResourceId, list);
        items = list;
        activity = activ;
        pathType = l;
        name = n;
        uriHandler = u;
    }

    /**
     * getView Override
     *
     * @param position adapter의 list의 index 위치
     * @param convertView 뷰 생성, 재사용
     * @param parent 현재 뷰를 포함할 parent
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Recycled rows are reused as they are, so every field below must be set again on each
        // call.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.certlist, null);
        }

        // pathType must be non-null for certInfo to be reassigned for this position. "inCert"
        // reads inCertificates, and anything else reads certificates.
        if (pathType != null) {
            if (pathType.equals("inCert")) {
                certInfo = BaseWebviewActivity.inCertificates.get(position);
            } else {
                certInfo = BaseWebviewActivity.certificates.get(position);
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        certItem = (ViewGroup)v.findViewById(R.id.cert_list_item);
        imgCertInfo_icon = (ImageView)v.findViewById(R.id.cert_item_icon);
        txtCertInfo_cn = (TextView)v.findViewById(R.id.txt_cert_info_cn);
        txtCertInfo_name = (TextView)v.findViewById(R.id.txt_cert_info_name);
        txtCertInfo_expire = (TextView)v.findViewById(R.id.txt_cert_info_expire);

        txtCertInfo_cn.setText(certInfo.subjectCN);
        txtCertInfo_expire.setText(dateFormat.format(certInfo.notAfter));
        txtCertInfo_name.setText(certInfo.issuerName);

        String issuerOName = certInfo.oidIssuerOrg;
        // A non-null issuer organisation replaces the issuerName set just above as the displayed
        // issuer.
        if (issuerOName != null) {
            txtCertInfo_name.setText(issuerOName);
        }

        String subjectName = "";
        // Takes the part of the CN before the first "()": "AB()123" gives "AB". A CN without "()"
        // leaves subjectName empty.
        if ((certInfo.subjectCN != null) && (certInfo.subjectCN.indexOf("()") > -1)) {
            subjectName = certInfo.subjectCN.substring(0, certInfo.subjectCN.indexOf("()"));
        }

        String certDesc = "";
        int validDate = CertManager.checkCertValidDate(certInfo.notAfter);

        // Codes 0, 1 and -1 pick the icon and text. Any other code sets neither, so a recycled row
        // keeps its previous icon and certDesc stays empty.
        if (validDate == 0) {
            imgCertInfo_icon.setImageResource(R.drawable.ksw_icon_cert_normal);
            certDesc = "유효한 인증서 ";
        } else if(validDate == 1){
            imgCertInfo_icon.setImageResource(R.drawable.ksw_icon_cert_expire);
            certDesc = "30일 내 만료 인증서";
        } else if(validDate == -1){
            imgCertInfo_icon.setImageResource(R.drawable.ksw_icon_cert_expired);
            certDesc = "만료 인증서";
        }

        // This must run after certItem is looked up above, since the listener is attached to that
        // field. Row 0 becomes index 1, which the receivers convert back by subtracting 1.
        setOnClickListeners(position+1);

        // The spoken description combines the name prefix, the certificate kind and the validity
        // text.
        v.setContentDescription(subjectName + "님의 공동인증서 " + certDesc + " 버튼");
        return v;
    }

    /**
     * getView의 각 인증서 버튼 Click Listeners 연결
     *
     * @param certIndex 클릭한 인증서 index 값
     */
    private void setOnClickListeners(final int certIndex) {
        // Setting the listener replaces any listener left on a recycled row, so a click always
        // uses this row's index.
        certItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                // name must be non-null. Values other than the three checked make the click do
                // nothing.
                if(name.equals("manage")) {
                    // the certificate menu: view (CertDetailsActivity), PIN change, delete, copy
                    new AleDialog(activity, pathType, certIndex).show();
                } else if (name.equals("signature")) {
                    intent = new Intent(activity, PkiCertActivity.class);
                    intent.putExtra("certIndex", certIndex);
                    intent.putExtra("pathType", pathType);
                    intent.putExtra("certType", 90);
                    // certType 90 and request code 90 go together. The result is delivered to the
                    // hosting activity's onActivityResult.
                    activity.startActivityForResult(intent, 90);
                } else if (name.equals("vidcert")) {
                    // juminNo is copied from the hosting activity's intent.
                    intent = new Intent(activity, PkiCertActivity.class);
                    intent.putExtra("certIndex", certIndex);
                    intent.putExtra("pathType", pathType);
                    intent.putExtra("certType", 91);
                    // The extra is null if the hosting activity's intent has no juminNo.
                    intent.putExtra("juminNo", activity.getIntent().getStringExtra("juminNo"));
                    // certType 91 and request code 91 mark the "vidcert" flow in the hosting
                    // activity's onActivityResult.
                    activity.startActivityForResult(intent, 91);
                }
            }
        });
    }
}
