/*
 * Holds static switches that the scan screens read, and maps a small set of message codes to toast
 * texts.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.widget.Toast;

import com.yagins.hiraportal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches shared by the scan screens, and the short messages they show by code.
 */
public final class Global {
	public static boolean debug = false;
	public static boolean bShowToast = true;
	public static boolean bShowWarning = true;
	public static boolean bDualEngine = false;
	public static boolean checkRootProcess = false;
	public static boolean useBroadcast = false;
	public static int bShowAbout = -1;
	public static int bBackgroundScan = 0;
	/**
	 * Banners handed over by the host; AppConfig.getBannerCount reports the size of this list.
	 */
	public static List mainBtmBanners = new ArrayList();

	/**
	 * Nothing is shown when bShowToast is false or the code is not one of the six listed; for
	 * example, 5 shows the scan-start text and 7 shows nothing.
	 */
	public static void ToastMessage(Context context, int code) {
		if (!bShowToast) {
			return;
		}
		int text;
		switch (code) {
			case 5: text = R.string.vaccine_toast_scan_start; break;
			case 9: text = R.string.vaccine_toast_key_mismatch; break;
			case 12: text = R.string.vaccine_toast_no_update_info; break;
			case 13: text = R.string.vaccine_toast_update_failed; break;
			case 14: text = R.string.vaccine_toast_license; break;
			case 15: text = R.string.vaccine_toast_root_check; break;
			default: return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
