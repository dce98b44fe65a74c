package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen without a transition animation.
 */
public final class IntentLauncher {
	public static void launch(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}
}
