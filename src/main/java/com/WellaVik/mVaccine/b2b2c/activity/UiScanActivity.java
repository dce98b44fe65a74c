/*
 * Reads its options from the launching intent once in onCreate into public fields, and starts on
 * the scanning page. setFragment later swaps in a result page. The result defaults to 1000 and
 * becomes 1100 only when the threats page is shown. The scanning page is added only on a fresh
 * start.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.WellaVik.mVaccine.b2b2c.fragment.UiScanResultFragment;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanningFragment;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.yagins.hiraportal.R;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Fragment scan screen: the scanning page, then the result page (threats found, or none).
 * Options come as intent extras named like the fields below.
 */
public class UiScanActivity extends Activity {
	/**
	 * Page ids for setFragment; any id other than the two result ids shows the scanning page.
	 */
	public static final int FRAGMENT_SCANNING = 9001;
	public static final int FRAGMENT_THREATS = 9002;
	public static final int FRAGMENT_CLEAN = 9003;

	/**
	 * Static, so every instance of this screen shares one lock.
	 */
	public static ReentrantLock scanLock = new ReentrantLock();

	public String updateStatus;
	public SmartMedicUpdater.OnUpdateListener updateListener;
	public boolean checkCertEnabled;
	public boolean checkUpdateEnabled;
	public boolean waitBeforeScan;
	public boolean silentScan;
	public boolean rootingEnabled;
	public boolean showResult;
	public boolean showRootWarning;
	public boolean showRootFailure;
	public boolean showRootToast;
	public boolean allowFallback;
	public boolean showAppName;
	public boolean enableScanner;
	public boolean useCustomScan;
	public boolean rootCheckEnabled;
	public int checkSuFlags;
	public int rootingDelayExit;
	public String scanPath;
	public String apkFile;
	public String scanTarget;
	public View confirmButton;

	/**
	 * Looks up a resource by name and type in this app's package at run time; getIdentifier
	 * returns 0 when nothing matches.
	 */
	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vaccine_ui_scan);
		confirmButton = findViewById(R.id.vaccine_confirm_button);
		Intent in = getIntent();
		updateStatus = in.getStringExtra("updateStatus");
		checkCertEnabled = in.getBooleanExtra("checkCertEnabled", false);
		checkUpdateEnabled = in.getBooleanExtra("checkUpdateEnabled", false);
		waitBeforeScan = in.getBooleanExtra("waitBeforeScan", false);
		silentScan = in.getBooleanExtra("silentScan", false);
		// Options like this one stay on when the extra is omitted; the others default to false, 0
		// or null.
		rootingEnabled = in.getBooleanExtra("rootingEnabled", true);
		showResult = in.getBooleanExtra("showResult", false);
		showRootWarning = in.getBooleanExtra("showRootWarning", true);
		showRootFailure = in.getBooleanExtra("showRootFailure", false);
		showRootToast = in.getBooleanExtra("showRootToast", false);
		allowFallback = in.getBooleanExtra("allowFallback", false);
		showAppName = in.getBooleanExtra("showAppName", true);
		enableScanner = in.getBooleanExtra("enableScanner", true);
		useCustomScan = in.getBooleanExtra("useCustomScan", false);
		rootCheckEnabled = in.getBooleanExtra("rootCheckEnabled", true);
		checkSuFlags = in.getIntExtra("checkSuFlags", 0);
		rootingDelayExit = in.getIntExtra("rootingDelayExit", 0);
		scanPath = in.getStringExtra("scanPath");
		apkFile = in.getStringExtra("apkFile");
		scanTarget = in.getStringExtra("scanTarget");
		setResult(1000);
		// Runs only on a fresh start, so after recreation the fragment the manager restored is
		// kept instead of being replaced by a new scanning page.
		if (savedInstanceState == null) {
			setFragment(FRAGMENT_SCANNING, 0, null);
		}
	}

	// shows the scanning page, or the result page with {scanned count, ...}
	public void setFragment(int id, int arg, int[] extras) {
		// A finishing or destroyed screen ignores the request, so a late call posted from a
		// background thread does not touch its fragments.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		Fragment f;
		String tag;
		if (id == FRAGMENT_THREATS) {
			f = UiScanResultFragment.newInstance(true, extras);
			tag = "threats";
			// Only the threats page changes the result; the clean and scanning pages keep whatever
			// was set before.
			setResult(1100);
		} else if (id == FRAGMENT_CLEAN) {
			f = UiScanResultFragment.newInstance(false, extras);
			tag = "clean";
		} else {
			f = new UiScanningFragment();
			tag = UiScanningFragment.TAG;
		}
		// commitAllowingStateLoss lets the swap go through even after state is saved, at the cost
		// that it may be lost if the screen is then restored.
		getFragmentManager().beginTransaction().replace(R.id.vaccine_fragment_container, f, tag).commitAllowingStateLoss();
	}
}
