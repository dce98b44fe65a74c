/*
 * Button whose background is wrapped in a state-aware layer, so pressing tints it and disabling
 * hides it with no separate images. setBackgroundDrawable does the wrapping, and the wrapper
 * reports itself stateful so the view passes it state changes.
 */
package com.eldelor.wizsign.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class PressedButton extends Button {

	public class PressedButtonBackgroundDrawable extends LayerDrawable {
		public int _disabledAlpha = 0;
		/**
		 * Multiplies each colour channel by LTGRAY's 204/255 and adds 20: a white channel becomes
		 * 255*204/255+20 = 224 while pressed.
		 */
		public ColorFilter _pressedFilter = new LightingColorFilter(
				Color.LTGRAY, 20);

		public PressedButtonBackgroundDrawable(Drawable d) {
			super(new Drawable[] { d });
		}

		@Override
		public boolean isStateful() {
			return true;
		}

		@Override
		public boolean onStateChange(int[] states) {
			boolean enabled = false;
			boolean pressed = false;

			for (int state : states) {
				if (state == android.R.attr.state_enabled)
					enabled = true;
				else if (state == android.R.attr.state_pressed)
					pressed = true;
			}

			// mutate keeps these alpha and filter changes off state shared with other drawables
			// from the same resource; _disabledAlpha of 0 makes a disabled background fully
			// transparent.
			mutate();
			setAlpha(enabled ? 255 : _disabledAlpha);
			if (enabled && pressed)
				setColorFilter(_pressedFilter);
			else {
				setColorFilter(null);
				if (!enabled)
					setAlpha(_disabledAlpha);
			}
			invalidateSelf();

			return super.onStateChange(states);
		}
	}

	public PressedButton(Context context) {
		super(context);
	}

	public PressedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PressedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		// Replace the original background drawable (e.g. image) with the
		// state-aware wrapper
		super.setBackgroundDrawable(d == null ? null
				: new PressedButtonBackgroundDrawable(d));
	}

}
