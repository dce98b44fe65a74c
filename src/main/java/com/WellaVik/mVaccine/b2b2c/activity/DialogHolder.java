package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Dialog;

/**
 * Holds the dialog a screen shows, so a listener can close it without closing the screen.
 */
final class DialogHolder {
	public Dialog dialog;

	DialogHolder(Dialog dialog) {
		this.dialog = dialog;
	}
}
