package com.eldelor.wizsign.others.qrcode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The decode thread of ReaderActivity: runs a looper with a ReaderHandler that decodes the frames
 * sent to it. getHandler() waits until that handler exists.
 */
public final class ReaderThread extends Thread {
	private final ReaderActivity activity;
	private final Hashtable<DecodeHintType, Object> hints;
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	public ReaderThread(ReaderActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet, ResultPointCallback resultPointCallback) {
		this.activity = activity;
		hints = decodeHints(decodeFormats, characterSet, resultPointCallback);
	}

	/** Decoder hints of both scanner screens: the formats (QR codes when none), character set and point callback if given. */
	static Hashtable<DecodeHintType, Object> decodeHints(Vector<BarcodeFormat> decodeFormats, String characterSet, ResultPointCallback resultPointCallback) {
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		Vector<BarcodeFormat> formats = decodeFormats;
		if (formats == null || formats.isEmpty()) {
			formats = new Vector<BarcodeFormat>();
			formats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		if (characterSet != null)
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		if (resultPointCallback != null)
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
		return hints;
	}

	public Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new ReaderHandler(activity, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
