/*
 * Draws the scan overlay: a white square outline centred in the view, three quarters of its
 * shorter side, plus a yellow dot for each recent candidate point from the decoder.
 */
package com.eldelor.wizsign.others.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay above the camera preview: a framed scan area and the candidate points the decoder
 * reports while it searches.
 */
public final class ViewfinderView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addPossibleResultPoint(ResultPoint point) {
		// Points arrive from the decode thread and are drawn on the UI thread, so both sides lock
		// the list; only the newest 20 are kept, and the oldest is dropped first.
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
			if (possibleResultPoints.size() > 20)
				possibleResultPoints.remove(0);
		}
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Example: a 1080×1920 view gives side 810, left 135 and top 555.
		int side = Math.min(w, h) * 3 / 4;
		int left = (w - side) / 2;
		int top = (h - side) / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.WHITE);
		canvas.drawRect(left, top, left + side, top + side, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.YELLOW);
		synchronized (possibleResultPoints) {
			for (ResultPoint p : possibleResultPoints)
				canvas.drawCircle(p.getX(), p.getY(), 6, paint);
		}
	}
}
