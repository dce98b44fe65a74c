/*
 * A certificate management screen with two buttons: one closes it and the other opens the
 * certificate import screen.
 */
package kr.or.quaderel.mobile.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.eldelor.wizsign.others.ui.CertImportActivity;
import com.yagins.hiraportal.R;

public class ManagePkiActivity extends Activity implements View.OnClickListener {

    public Button preManageButton;
    public Button certImportButton;

    @Override
    public void onResume() {
        super.onResume();
        ListView listview = (ListView) findViewById(R.id.listView);


    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity against the fields set in onCreate.
        if (v == preManageButton) {
            finish();
        } else if (v == certImportButton) {

            Intent intent = new Intent(this, CertImportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert_manage);


        // Both buttons report to onClick, with this activity as their listener.
        preManageButton = (Button) findViewById(R.id.btn_pre_manage);
        preManageButton.setOnClickListener(this);

        certImportButton = (Button) findViewById(R.id.btn_cert_import);
        certImportButton.setOnClickListener(this);

    }
}
