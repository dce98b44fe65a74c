package com.eldelor.wizsign.others.qrcode.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.eldelor.wizsign.others.qrcode.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * The one back camera the scanner screens use (android.hardware.Camera): opens it onto a preview
 * surface, delivers single preview frames and auto-focus events to handlers, and wraps a frame
 * as a luminance source. init() must come before get().
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null)
			cameraManager = new CameraManager(context);
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null)
				throw new IOException("no camera");
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** Sends one frame as message {what, arg1 = width, arg2 = height, obj = data} to handler. */
	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera == null || !previewing || handler == null)
			return;
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera cam) {
				Camera.Size size = cam.getParameters().getPreviewSize();
				handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
			}
		});
	}

	/** Focuses once, then sends message to handler after a short pause. */
	public void requestAutoFocus(final Handler handler, final int message) {
		if (camera == null || !previewing || handler == null)
			return;
		try {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera cam) {
					handler.sendMessageDelayed(handler.obtainMessage(message, success), AUTOFOCUS_INTERVAL_MS);
				}
			});
		} catch (RuntimeException e) {
			// the camera has no auto focus
		}
	}

	/** The whole frame; width and height are those of data as given. */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height);
	}
}
