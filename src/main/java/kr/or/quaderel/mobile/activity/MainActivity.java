package kr.or.quaderel.mobile.activity;

import android.os.Bundle;

import app.config.ServerSetting;
import kr.or.quaderel.mobile.web.BaseWebviewActivity;

/** 메인 화면: the portal's index page in the web host. */
public class MainActivity extends BaseWebviewActivity {
    public static final String MAIN_URL = "https://m.portal.example/index.do";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPage(ServerSetting.url(MAIN_URL));
    }
}
