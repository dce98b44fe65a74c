/*
 * TimerTask scheduled by ActivityResultHandler2's multi-image branch. When the timer fires, it
 * hands the activity, the Base64 image string and the source file to the UI thread as an e_2
 * runnable of kind 2.
 */
package app.web.download;

import android.app.Activity;

import java.io.File;
import java.util.TimerTask;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

/**
 * Task 클래스.
 * 이미지 업로드 처리
 */
public final class FileUploadTask extends TimerTask {
    public static final int DEFAULT_KIND;
    public final BaseWebviewActivity activity;
    public final String imageData;
    public final File imageFile;

    static {
        DEFAULT_KIND = 0;
    }

    public FileUploadTask(BaseWebviewActivity activity, String imgData, File imageFile) {
        this.activity = activity;
        this.imageData = imgData;
        this.imageFile = imageFile;
    }

    @Override
    public void run() {
        Activity binded = this.activity;
        String imgData = this.imageData;
        File imageFile = this.imageFile;
        // The values were fixed at construction, so each scheduled task carries exactly one image.
        binded.runOnUiThread(new androidx.emoji2.text.e_2(binded, imgData, imageFile, 2));
    }
}
