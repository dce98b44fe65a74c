package kr.or.quaderel.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import app.config.ServerSetting;
import app.intro.listener.IntroChoiceClickListener;
import app.intro.listener.IntroPermissionClickListener;
import app.intro.listener.IntroStepRunnable;

/**
 * 인트로 화면 (launcher). Asks for the permissions the app uses, then runs the version check
 * (IntroStepRunnable 0 → UpdateCheckTask), which opens MainActivity or shows the update / error dialogs.
 */
public class IntroActivity extends Activity {
    public static int NO_REQUEST = -1;
    public final int PERMISSION_REQUEST_CODE = 1000;

    /** The permissions of the request list (API 33+ asks for media and notifications instead of storage). */
    private String[] neededPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                    Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.ACCESS_FINE_LOCATION};
        }
        return new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getApplicationInfo().loadLabel(getPackageManager()));
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        setContentView(title);

        boolean allGranted = true;
        for (String permission : neededPermissions()) {
            allGranted &= checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            startUpdateCheck();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setTitle("앱 접근 권한 안내");
        builder.setMessage("서비스 이용을 위해 전화, 카메라, 저장공간(사진), 위치, 알림 권한이 필요합니다.");
        builder.setCancelable(false);
        builder.setPositiveButton("확인", Build.VERSION.SDK_INT >= 33
                ? new IntroPermissionClickListener(this, 0) : new IntroChoiceClickListener(this, 0));
        builder.setNegativeButton("취소", new IntroChoiceClickListener(this, 2));
        builder.create().show();
    }

    private void startUpdateCheck() {
        new Handler(Looper.getMainLooper()).post(new IntroStepRunnable(this, 0));
    }

    /** Whatever was granted, the app goes on to the version check; features ask again when they need a permission. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            startUpdateCheck();
        }
    }

    /** Opens the app's page in the market app (or its web page), then closes the intro. */
    public void openMarketPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(ServerSetting.url("https://play.google.com/store/apps/details?id=" + getPackageName()))));
        }
        finish();
    }
}
