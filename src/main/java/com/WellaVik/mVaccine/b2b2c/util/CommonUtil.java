package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Process checks, start-up and shared state of the anti-malware part.
 */
public final class CommonUtil {
	// process name suffix of the isolated check service (see the manifest)
	public static final String ISOL_PROCESS = ":mvcisol";

	public static ReentrantLock checkRootLock = new ReentrantLock();
	public static boolean isRunFromUiScanActivity = false;
	public static boolean isRunFromScanActivity = false;
	public static boolean isRunFromBackgroundScanActivity = false;
	public static boolean isRunFgOrBg = false;
	public static boolean isRun = false;

	private static IMvcIsolService service;
	private static boolean connected;

	public static String getLogTag() {
		return Constants.LOG_TAG;
	}

	public static void setService(IMvcIsolService svc) {
		service = svc;
	}

	public static void setConnected(boolean state) {
		connected = state;
	}

	public static boolean isMvcIsolService(Context context) {
		String name = null;
		if (Build.VERSION.SDK_INT >= 28) {
			name = Application.getProcessName();
		} else {
			try {
				byte[] cmdline = Files.readAllBytes(new File("/proc/self/cmdline").toPath());
				int end = 0;
				while (end < cmdline.length && cmdline[end] != 0) {
					end++;
				}
				name = new String(cmdline, 0, end);
			} catch (IOException e) {
				return false;
			}
		}
		return name != null && name.endsWith(ISOL_PROCESS);
	}

	public static boolean isIsolateProcess(Context context) {
		return Process.isIsolated();
	}

	// flags: the root-check options of the engine (bit 2: ask the isolated service too, which is bound here)
	public static void initMvaccine(Context context, int flags) {
		SmartMedicJni.checkSUFile = flags;
		if ((flags & 2) == 2 && !connected) {
			ApkUtils.bindIsolService(context, new MvcServiceConnection());
		}
	}

	// On every resumed screen, checks for a remote-control display and tells the listener.
	public static void registerCkRmOnResume(Application app, final boolean includeStarted,
			final ManagerController.CkRmActivityListener listener) {
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			private void check(Activity activity) {
				Set found = ManagerController.CheckRmControl(activity);
				if (found != null && !found.isEmpty()) {
					listener.onDetected((String) found.iterator().next(), activity);
				}
			}
			public void onActivityCreated(Activity activity, Bundle state) {
			}
			public void onActivityStarted(Activity activity) {
				if (includeStarted) {
					check(activity);
				}
			}
			public void onActivityResumed(Activity activity) {
				check(activity);
			}
			public void onActivityPaused(Activity activity) {
			}
			public void onActivityStopped(Activity activity) {
			}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	// Label of the installed app that a package name or an executable path belongs to; null if none.
	public static String findRootingAppName(Context context, String exePath) {
		if (exePath == null || exePath.isEmpty()) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(exePath, 0);
			return ai.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// not a package name: look for the app whose files hold the path
		}
		for (PackageInfo pi : pm.getInstalledPackages(0)) {
			ApplicationInfo ai = pi.applicationInfo;
			if (ai == null) {
				continue;
			}
			if (startsWithDir(exePath, ai.dataDir) || startsWithDir(exePath, ai.nativeLibraryDir)
					|| startsWithDir(exePath, ai.sourceDir == null ? null : new File(ai.sourceDir).getParent())
					|| exePath.contains("/" + pi.packageName + "/")) {
				return ai.loadLabel(pm).toString();
			}
		}
		return null;
	}

	private static boolean startsWithDir(String path, String dir) {
		return dir != null && !dir.isEmpty() && !dir.equals("/") && path.startsWith(dir + "/");
	}

	// Folder the engine's files come from: the app's native library folder, or its files folder.
	public static String c(Context context, boolean useNativePath) {
		ApplicationInfo ai = context.getApplicationInfo();
		return useNativePath && ai.nativeLibraryDir != null ? ai.nativeLibraryDir : context.getFilesDir().getAbsolutePath();
	}

	// The first of the given names that exists in that folder, or the folder itself.
	public static String c(Context context, boolean useNativePath, String[] paths) {
		String base = c(context, useNativePath);
		if (paths != null) {
			for (String p : paths) {
				if (p != null && !p.isEmpty() && new File(base, p).exists()) {
					return new File(base, p).getAbsolutePath();
				}
			}
		}
		return base;
	}
}
