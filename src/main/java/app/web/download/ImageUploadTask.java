/*
 * TimerTask used by ActivityResultHandler2's single-image branch. After the 100 ms delay it posts
 * UiActionRunnable kind 1, which passes the Base64 image, a generated file name, a token and the
 * file size to the page's pending callback.
 */
package app.web.download;

import android.app.Activity;

import java.io.File;
import java.util.TimerTask;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;
import ref.ValueHolder;

/**
 * Task 클래스.
 * 이미지 업로드 처리
 */
public final class ImageUploadTask extends TimerTask {

    public static final int DEFAULT_KIND;
    public final BaseWebviewActivity activity;
    /**
     * These holders are shared with the handler, which fills them before scheduling; they are read
     * only when the UI runnable executes.
     */
    public final ValueHolder<String> imgStringHolder;
    public final ValueHolder<File> fileHolder;

    static {
        DEFAULT_KIND = 0;
    }

    public ImageUploadTask(BaseWebviewActivity activity, ValueHolder<String> imgStringHolder, ValueHolder<File> fileHolder) {
        this.activity = activity;
        this.imgStringHolder = imgStringHolder;
        this.fileHolder = fileHolder;
    }

    @Override
    public void run() {
        Activity binded = this.activity;
        ValueHolder<String> imgStringHolder = this.imgStringHolder;
        ValueHolder<File> fileHolder = this.fileHolder;
        // UI 스레드에서 업로드 콜백 실행
        binded.runOnUiThread(new UiActionRunnable(binded, imgStringHolder, fileHolder, 1));
    }
}
