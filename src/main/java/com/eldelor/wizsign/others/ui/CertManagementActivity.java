/*
 * A management screen with one list view per certificate store. Buttons switch between the lists,
 * and each switch builds a new CertInfoListAdapter in "manage" mode over the matching static list
 * in BaseWebviewActivity. Which switch buttons appear depends on the static scopedStorage and
 * initialized flags. onResume rebuilds the visible lists so changes made from AleDialog's
 * follow-up screens show on return.
 */
package com.eldelor.wizsign.others.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.eldelor.wizsign.sdk.CertificateInfo;
import com.yagins.hiraportal.R;

import java.util.ArrayList;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

/**
 * 인증서 관리 Activity
 *
 */
public class CertManagementActivity extends AppCompatActivity implements OnClickListener {

    private Button btn_pre;
    /**
     * Holds whichever adapter was built last; both loaders overwrite it.
     */
    public CertInfoListAdapter adapter;
    private ListView inListView, exListView;
    private String name;
    private Button btn_inCert, btn_exCert;

    /**
     * exCert(네트워크 인증서) 리스트 Setting
     *
     */
    public void loadExCertificateItemList() {
        // The static list is read at each call, so a call after loadCertificates binds the list as
        // it then stands.
        ArrayList<CertificateInfo> exCertificates = BaseWebviewActivity.certificates;

        // Each call sets a fresh adapter, which makes the ListView redraw every row from the
        // current list.
        adapter = new CertInfoListAdapter(this, R.layout.certlist, exCertificates, "exCert", "manage", null);
        ((ListView) findViewById(R.id.exListView)).setAdapter(adapter);
    }

    /**
     * inCert(공동 인증서) 리스트 Setting
     *
     */
    public void loadInCertificateItemList() {
        ArrayList<CertificateInfo> inCertificates = BaseWebviewActivity.inCertificates;

        adapter = new CertInfoListAdapter(this, R.layout.certlist, inCertificates, "inCert", "manage", null);
        ((ListView) findViewById(R.id.inListView)).setAdapter(adapter);
    }

    /**
     * 취소 버튼, 공동 인증서 버튼, 네트워크 인증서 버튼 각각 리스너 연결
     *
     * @param v 클릭한 버튼 뷰
     */
    @Override
    public void onClick(View v) {
        if (v == btn_pre) {
            finish();
        } else if (v == btn_inCert) {
            // The list is loaded before it is made visible, and the other list is hidden but keeps
            // its adapter.
            loadInCertificateItemList();
            inListView.setVisibility(View.VISIBLE);
            exListView.setVisibility(View.GONE);
        } else if (v == btn_exCert) {
            loadExCertificateItemList();
            inListView.setVisibility(View.GONE);
            exListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certmanagement);

        btn_pre = (Button)findViewById(R.id.btn_pre);
        btn_pre.setOnClickListener(this);

        btn_inCert = (Button)findViewById(R.id.btn_inCert);
        btn_inCert.setOnClickListener(this);

        btn_exCert = (Button)findViewById(R.id.btn_exCert);
        btn_exCert.setOnClickListener(this);

        inListView = findViewById(R.id.inListView);
        exListView = findViewById(R.id.exListView);

        // The network-certificate button appears only with scopedStorage, and the
        // shared-certificate button only when initialized.
        if (BaseWebviewActivity.scopedStorage == true) {
            btn_exCert.setVisibility(View.VISIBLE);
        }else {
            btn_exCert.setVisibility(View.GONE);
        }

        if (BaseWebviewActivity.initialized) {
            btn_inCert.setVisibility(View.VISIBLE);
        }else {
            btn_inCert.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume refreshes the list after returning from the details, PIN or
        // delete screens. The loaded list is the one shown.
        try {
            // If initialized, the in-list is always rebuilt and the ex-list only while it is
            // visible; visibilities are left as the user set them. Otherwise only the ex-list is
            // loaded and forced visible.
            if (BaseWebviewActivity.initialized) {
                // 공동인증서 리스트를 셋팅한다.
                loadInCertificateItemList();
                if (exListView.getVisibility() == View.VISIBLE) {
                    loadExCertificateItemList();
                }
            }else {
                // 네트워크 인증서 리스트를 셋팅한다.
                loadExCertificateItemList();
                inListView.setVisibility(View.GONE);
                exListView.setVisibility(View.VISIBLE);
            }
        } catch(Exception e) {
            // getStackTrace only returns the trace, so an exception from a loader ends the refresh
            // with nothing printed.
            e.getStackTrace();
        }
    }
}
