/*
 * Runs on the activity's thread and moves between PREVIEW, SUCCESS and DONE while a ReaderThread
 * decodes frames. The constructor starts that thread and the preview, then asks for the first
 * frame and an auto-focus. Each failed decode asks for another frame, and each success hands the
 * result to the activity. quitSynchronously stops the preview and the thread. Message codes are
 * resource ids looked up by name at run time, the same names ReaderHandler uses.
 */
package com.eldelor.wizsign.others.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.eldelor.wizsign.others.qrcode.camera.CameraManager;

import java.util.Vector;

public final class ReaderActivityHandler extends Handler {

	private static final String TAG = ReaderActivityHandler.class.getSimpleName();
	private ReaderActivity activity;
	private ReaderThread readerThread;
	private State state;
	/**
	 * Resolved in the constructor with getIdentifier, which gives 0 for a name that is not found.
	 */
	public int auto_focus = 0;
	public int restart_preview = 0;
	public int decode_succeeded = 0;
	public int decode_failed = 0;
	public int return_scan_result = 0;
	public int decode = 0;
	public int quit = 0;

	public enum State {
		PREVIEW, SUCCESS, DONE
	}

	public ReaderActivityHandler(ReaderActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		readerThread = new ReaderThread(activity, decodeFormats, characterSet, new ViewfinderResultPointCallback(activity.getViewfinderView()));
		readerThread.start();
		// Set to SUCCESS so that restartPreviewAndDecode, which acts only from SUCCESS, starts the
		// first decode.
		state = State.SUCCESS;
		Resources res = this.activity.getResources();
		auto_focus = res.getIdentifier("auto_focus", "id", this.activity.getPackageName());
		restart_preview = res.getIdentifier("restart_preview", "id", this.activity.getPackageName());
		decode_succeeded = res.getIdentifier("decode_succeeded", "id", this.activity.getPackageName());
		decode_failed = res.getIdentifier("decode_failed", "id", this.activity.getPackageName());
		return_scan_result = res.getIdentifier("return_scan_result", "id", this.activity.getPackageName());
		decode = res.getIdentifier("decode", "id", this.activity.getPackageName());
		quit = res.getIdentifier("quit", "id", this.activity.getPackageName());
		// The preview must be running before frames or focus are requested.
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == auto_focus) {
			// Focus is re-requested only in PREVIEW, so the auto-focus loop stops after a success
			// or a quit.
			if (state == State.PREVIEW) CameraManager.get().requestAutoFocus(this, auto_focus);
		} else if (message.what == restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == decode_succeeded) {
			state = State.SUCCESS;
			Bundle bundle = message.getData();
			// The bitmap is optional; a message without data gives null.
			Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable("barcode_bitmap");
			activity.handleDecode((Result) message.obj, barcode);
		} else if (message.what == decode_failed) {
			state = State.PREVIEW;
			// Back in PREVIEW, the next frame goes straight to the reader thread for another try.
			CameraManager.get().requestPreviewFrame(readerThread.getHandler(), decode);
		} else if (message.what == return_scan_result) {
			activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
			activity.finish();
		}
	}

	public void quitSynchronously() {
		// DONE is set first so any focus message still queued no longer re-requests focus.
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message quit = Message.obtain(readerThread.getHandler(), this.quit);
		quit.sendToTarget();
		try {
			// Waits until the reader thread's loop has ended; an interrupt ends the wait silently.
			readerThread.join();
		} catch (InterruptedException e) {}
		// Results the thread posted before quitting are dropped so they never reach the activity.
		removeMessages(decode_succeeded);
		removeMessages(decode_failed);
	}

	private void restartPreviewAndDecode() {
		// The guard keeps a second frame request from being issued while one is already pending in
		// PREVIEW.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(readerThread.getHandler(), decode);
			CameraManager.get().requestAutoFocus(this, auto_focus);
			activity.drawViewfinder();
		}
	}

}
