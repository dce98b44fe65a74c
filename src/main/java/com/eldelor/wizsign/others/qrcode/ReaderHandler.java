/*
 * Runs on the reader thread's looper and turns camera frames into decode results. A decode message
 * carries the frame bytes, with the width in arg1 and the height in arg2. The frame is rotated a
 * quarter turn and decoded with ZXing's MultiFormatReader. A success or failure message is then
 * posted to the activity's handler. A quit message stops the looper.
 */
package com.eldelor.wizsign.others.qrcode;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.eldelor.wizsign.others.qrcode.camera.CameraManager;

import java.util.Hashtable;

public class ReaderHandler extends Handler {

	private static final String TAG = ReaderHandler.class.getSimpleName();
	private final ReaderActivity activity;
	private final MultiFormatReader multiFormatReader;
	/**
	 * Cleared on quit so messages still queued behind it are ignored.
	 */
	private boolean running = true;
	public int decode_succeeded = 0;
	public int decode_failed = 0;
	public int decode = 0;
	public int quit = 0;

	public ReaderHandler(ReaderActivity activity, Hashtable<DecodeHintType, Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
		Resources res = this.activity.getResources();
		decode_succeeded = res.getIdentifier("decode_succeeded", "id", this.activity.getPackageName());
		decode_failed = res.getIdentifier("decode_failed", "id", this.activity.getPackageName());
		decode = res.getIdentifier("decode", "id", this.activity.getPackageName());
		quit = res.getIdentifier("quit", "id", this.activity.getPackageName());
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) return;
		if (message.what == decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == quit) {
			running = false;
			Looper.myLooper().quit();
		}
	}

	private void decode(byte[] data, int width, int height) {
		long start = System.currentTimeMillis();
		Result rawResult = null;
		// rotate the frame by 90 degrees
		byte[] rotatedData = new byte[data.length];
		// Only the first width*height bytes are moved; any bytes beyond stay zero. Pixel (x, y)
		// goes to row x, column height-1-y: with width 4 and height 2, source index 1 (x 1, y 0)
		// lands at 1*2+2-0-1 = 3.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) rotatedData[x * height + height - y - 1] = data[x + y * width];
		}
		// The rotated frame is height wide and width tall.
		int tmp = width;
		width = height;
		height = tmp;
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotatedData, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// A ReaderException means no code was found in this frame, which leaves rawResult null
			// and sends decode_failed.
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// continue
		} finally {
			// reset clears reader state between frames, whether or not decoding worked.
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			long end = System.currentTimeMillis();
			Message message = Message.obtain(activity.getHandler(), decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			// Stored under the key that ReaderActivityHandler reads back.
			bundle.putParcelable("barcode_bitmap", source.renderCroppedGreyscaleBitmap());
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message message = Message.obtain(activity.getHandler(), decode_failed);
			message.sendToTarget();
		}
	}

}
