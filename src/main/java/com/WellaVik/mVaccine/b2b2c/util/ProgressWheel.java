/*
 * Draws a round progress indicator. setProgress clamps a sweep in degrees and setText stores a
 * caption, and each asks for a redraw. onDraw then paints a full light-grey ring, a blue arc
 * starting at the top and running clockwise by that sweep, and the caption centred in the ring.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress view: a grey ring, a coloured arc of the given sweep (0..360 degrees) and a text in the middle.
 */
public final class ProgressWheel extends View {
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float progress;
	private String text = "";

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke widths and text size are in dp scaled by the screen density, so at density 2 the
		// ring is 16 px wide and the text 36 px.
		float density = context.getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(8 * density);
		ringPaint.setColor(Color.LTGRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(8 * density);
		arcPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(18 * density);
	}

	public void setText(String text) {
		// Null becomes an empty caption, so onDraw never passes null to drawText.
		this.text = text == null ? "" : text;
		invalidate();
	}

	public void setProgress(float degrees) {
		// Out-of-range sweeps are clamped, so 400 draws a full circle and -10 draws no arc.
		progress = Math.max(0f, Math.min(360f, degrees));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The arc box is inset by a full stroke width and uses the smaller side, anchored
		// top-left. For a 200x100 view with a 16 px stroke the box is 16,16 to 84,84.
		float inset = ringPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		bounds.set(inset, inset, size - inset, size - inset);
		canvas.drawArc(bounds, 0, 360, false, ringPaint);
		canvas.drawArc(bounds, -90, progress, false, arcPaint);
		// ascent is negative, so this moves the baseline down by half the text height and centres
		// the text vertically.
		float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, bounds.centerX(), y, textPaint);
	}
}
