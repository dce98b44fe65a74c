/*
 * Runs the scan loop of CaptureActivity on the main looper. CameraManager hands each preview frame
 * to a private decode thread, which decodes it with one MultiFormatReader and posts success or
 * failure back here. A success goes to the activity with a grey snapshot of the frame; a failure
 * asks for the next frame. Message codes are resource ids looked up by name. The constructor
 * starts the preview, and quitSynchronously() must be called to stop both the camera and the
 * thread.
 */
package com.eldelor.wizsign.others.qrcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.eldelor.wizsign.others.qrcode.camera.CameraManager;

import java.util.Vector;

/**
 * Scan loop of CaptureActivity on the UI thread: asks the camera for a preview frame, decodes it on
 * a worker thread and either hands the result to the activity or asks for the next frame.
 * Message codes are the ids "decode", "decode_succeeded", "decode_failed", "restart_preview" and
 * "auto_focus" looked up by name.
 */
public final class CaptureActivityHandler extends Handler {
	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Cleared by quitSynchronously(); while false, handleMessage drops every message, so late
	 * results or focus callbacks do nothing.
	 */
	private boolean previewing;
	private final int decode, decodeSucceeded, decodeFailed, restartPreview, autoFocus;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Resources res = activity.getResources();
		String pkg = activity.getPackageName();
		decode = res.getIdentifier("decode", "id", pkg);
		decodeSucceeded = res.getIdentifier("decode_succeeded", "id", pkg);
		decodeFailed = res.getIdentifier("decode_failed", "id", pkg);
		restartPreview = res.getIdentifier("restart_preview", "id", pkg);
		autoFocus = res.getIdentifier("auto_focus", "id", pkg);

		// No point callback is set here, and only QR codes are decoded when no formats are given.
		reader.setHints(ReaderThread.decodeHints(decodeFormats, characterSet, null));

		decodeThread = new HandlerThread("CaptureDecode");
		decodeThread.start();
		// Runs on the decode thread, so decoding stays off the UI thread.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == decode)
					decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
			}
		};
		CameraManager.get().startPreview();
		previewing = true;
		requestFrame();
	}

	private void requestFrame() {
		CameraManager.get().requestPreviewFrame(decodeHandler, decode);
		// Focus callbacks return to this handler, which re-arms focus each time, about every 1.5
		// s, independently of the frame loop.
		CameraManager.get().requestAutoFocus(this, autoFocus);
		activity.drawViewfinder();
	}

	private void decodeFrame(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// no code in this frame
		} finally {
			// Reset after every frame, whether a code was found or not, so no state carries into
			// the next frame.
			reader.reset();
		}
		if (result != null) {
			Message message = Message.obtain(this, decodeSucceeded, result);
			message.getData().putParcelable("barcode_bitmap", source.renderCroppedGreyscaleBitmap());
			message.sendToTarget();
		} else {
			Message.obtain(this, decodeFailed).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (!previewing)
			return;
		if (message.what == decodeSucceeded) {
			Bitmap barcode = (Bitmap) message.getData().getParcelable("barcode_bitmap");
			activity.handleDecode((Result) message.obj, barcode);
		} else if (message.what == decodeFailed) {
			// Only the frame is re-requested; focus already re-arms itself.
			CameraManager.get().requestPreviewFrame(decodeHandler, decode);
			activity.drawViewfinder();
		} else if (message.what == restartPreview) {
			requestFrame();
		} else if (message.what == autoFocus) {
			CameraManager.get().requestAutoFocus(this, autoFocus);
		}
	}

	public void quitSynchronously() {
		// Cleared first so queued messages are ignored; after the join, any results the thread
		// posted before stopping are removed.
		previewing = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(decodeSucceeded);
		removeMessages(decodeFailed);
	}
}
