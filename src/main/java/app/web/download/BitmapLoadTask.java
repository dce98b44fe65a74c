/*
 * TimerTask that, when its timer fires, forwards the activity and the shared bitmap and string
 * holders to the UI thread through runOnUiThread, wrapped in an e_2 runnable of kind 1. The
 * holders themselves are passed, so the UI runnable sees whatever they hold when it executes.
 */
package app.web.download;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.TimerTask;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;
import ref.ValueHolder;

/**
 * Task 클래스.
 * 비트맵 처리를 UI 스레드로 전달
 */
public final class BitmapLoadTask extends TimerTask {

    public static final int DEFAULT_KIND;
    public final BaseWebviewActivity activity;
    public final ValueHolder<Bitmap> bitmapHolder;
    public final ValueHolder<String> stringHolder;

    static {
        DEFAULT_KIND = 0;
    }

    public BitmapLoadTask(BaseWebviewActivity activity, ValueHolder<Bitmap> bitmapHolder, ValueHolder<String> stringHolder) {
        this.activity = activity;

        this.bitmapHolder = bitmapHolder;
        this.stringHolder = stringHolder;
    }

    @Override
    public void run() {
        Activity binded = this.activity;
        ValueHolder<Bitmap> bitmapHolder = this.bitmapHolder;
        ValueHolder<String> stringHolder = this.stringHolder;
        // run() executes on the Timer's thread, so only the hand-off happens here.
        binded.runOnUiThread(new androidx.emoji2.text.e_2(bitmapHolder, binded, stringHolder, 1));
    }
}
