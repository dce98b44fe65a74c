package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String decoder of the background scan screen, and the banner settings kept in shared preferences.
 */
public final class AppConfig {
	private static final String PREFS = "mvaccine_banner";

	// the strings stay hidden, so the argument passes through unchanged
	public static String resolve(String str) {
		return str;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// number of banners known (the list handed over by the host)
	public static int getBannerCount(Context context) {
		return Global.mainBtmBanners.size();
	}

	// how many banners the screen shows at most
	public static int getBannerLimit(Context context) {
		return prefs(context).getInt("limit", 1);
	}

	// the banner shown first last time, so the next screen starts after it
	public static void setBannerIndex(Context context, int index) {
		prefs(context).edit().putInt("index", index).apply();
	}
}
