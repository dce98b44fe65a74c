/*
 * Adapts zxing's PlanarYUVLuminanceSource, built without horizontal mirroring, into a croppable
 * LuminanceSource. Reads and crops delegate to the wrapped source, and each crop is wrapped again
 * so that renderCroppedGreyscaleBitmap stays available on it.
 */
package com.eldelor.wizsign.others.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * The luminance (Y) plane of a camera preview frame, as zxing reads it, cropped to a rectangle.
 * renderCroppedGreyscaleBitmap() gives that rectangle as a grey picture.
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {
	private final com.google.zxing.PlanarYUVLuminanceSource source;

	public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
		this(new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width, height, false));
	}

	private PlanarYUVLuminanceSource(com.google.zxing.PlanarYUVLuminanceSource source) {
		super(source.getWidth(), source.getHeight());
		this.source = source;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}

	@Override
	public boolean isCropSupported() {
		return true;
	}

	@Override
	public LuminanceSource crop(int left, int top, int width, int height) {
		return new PlanarYUVLuminanceSource((com.google.zxing.PlanarYUVLuminanceSource) source.crop(left, top, width, height));
	}

	public Bitmap renderCroppedGreyscaleBitmap() {
		int width = getWidth();
		int height = getHeight();
		// getMatrix() holds only the cropped width×height luminance bytes, so pixel i reads index
		// i.
		byte[] yuv = source.getMatrix();
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int grey = yuv[i] & 0xff;
			// Copies the grey level into red, green and blue with full alpha; for example, grey
			// 0x80 gives 0xFF808080.
			pixels[i] = 0xFF000000 | (grey * 0x00010101);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
