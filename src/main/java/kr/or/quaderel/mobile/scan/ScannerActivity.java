package kr.or.quaderel.mobile.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 바코드/QR 입력 화면 that the bridge's scanner launcher opens. It has no camera preview: the code is typed
 * (or pasted) and returned under SCAN_RESULT; cancel returns RESULT_CANCELED. The launcher's options arrive as extras.
 */
public class ScannerActivity extends Activity {
    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText code = new EditText(this);
        code.setHint("코드");
        code.setSingleLine(true);
        Button ok = new Button(this);
        ok.setText("확인");
        Button cancel = new Button(this);
        cancel.setText("취소");
        layout.addView(code);
        layout.addView(ok);
        layout.addView(cancel);
        setContentView(layout);

        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, code.getText().toString()));
            finish();
        });
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
