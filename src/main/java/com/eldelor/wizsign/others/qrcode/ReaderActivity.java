/*
 * Shows a full-screen camera preview and drives QR decoding through a static
 * ReaderActivityHandler. onCreate sets up CameraManager and a bare SurfaceView. When the surface
 * is created, initCamera opens the camera and builds the handler, whose constructor starts the
 * decode thread and the preview. Decoded results come back through handleDecode. onPause stops the
 * handler, closes the camera and finishes, so any pause ends the scan.
 */
package com.eldelor.wizsign.others.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.eldelor.wizsign.others.qrcode.camera.CameraManager;

import java.io.IOException;
import java.util.Vector;

public class ReaderActivity extends Activity implements SurfaceHolder.Callback {

	public enum Source {
		NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
	}

	public static final int ACTIVITY_REQUEST_CODE_CAPTURE = 1;

	private static final String TAG = ReaderActivity.class.getSimpleName();
	/**
	 * Static; onCreate resets it to null, and initCamera builds one only when it is null.
	 */
	public static ReaderActivityHandler handler;
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private Result lastResult;
	private Source source;

	public Handler getHandler() {
		return handler;
	}

	public ViewfinderView getViewfinderView() {
		return null;
	}

	public void drawViewfinder() {}

	public void handleDecode(Result result, Bitmap barcode) {
		lastResult = result;
		handleDecodeInternally(result);
	}

	public void handleDecodeInternally(Result rawResult) {
		rawResult.getText();
		
		new AlertDialog.Builder(this);
	}

	public void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
			// Built only after the camera is open, because its constructor starts the preview and
			// requests the first frame.
			if (handler == null) handler = new ReaderActivityHandler(this, decodeFormats, characterSet);
		} catch (IOException ioe) {
			// On failure no handler is built, so no decoding runs; the user is only told the
			// camera could not be opened.
			showCameraError();
			return;
		} catch (RuntimeException e) {
			showCameraError();
			return;
		}
	}

	private void showCameraError() {
		new AlertDialog.Builder(this)
				.setMessage("카메라를 열 수 없습니다. 다른 앱에서 사용 중일 수 있습니다.")
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set on the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// CameraManager must be initialised here before initCamera calls CameraManager.get().
		CameraManager.init(getApplication());
		handler = null;
		lastResult = null;
		hasSurface = false;
		source = Source.NONE;
		android.view.SurfaceView preview = new android.view.SurfaceView(this);
		setContentView(preview);
		// Registering the callback is what later triggers surfaceCreated and so initCamera.
		preview.getHolder().addCallback(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_FOCUS) {
			// Camera and focus keys are consumed so the system does not act on them during a scan.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			// Waits for the decode thread to stop before the camera is closed.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		// The activity does not outlive a pause; scanning again needs a new launch.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both values are passed unchanged to the handler when initCamera builds it.
		decodeFormats = null;
		characterSet = null;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// hasSurface stops a repeated surfaceCreated from opening the camera twice;
		// surfaceDestroyed clears it.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

}
