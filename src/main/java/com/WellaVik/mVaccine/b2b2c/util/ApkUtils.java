package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Process;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.service.MvcIsolService;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

/**
 * Package, file and service helpers of the scan screens.
 */
public final class ApkUtils {
	public static String logTag = Constants.LOG_TAG;

	// hands the collected app list to the host's listener
	public static void sendAppList(Context context, String packageName, AppListListener listener, ArrayList appList) {
		if (listener != null) {
			listener.onAppList(packageName, appList);
		}
	}

	// writes the list (of maps) as JSON to the given file, relative to the files folder unless absolute
	public static void saveAppList(Context context, String key, ArrayList appList) {
		if (key == null || key.isEmpty() || appList == null) {
			return;
		}
		File file = key.startsWith("/") ? new File(key) : new File(context.getFilesDir(), key);
		JSONArray array = new JSONArray();
		for (Object item : appList) {
			array.put(item instanceof Map ? new JSONObject((Map) item) : String.valueOf(item));
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(array.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// the APK to upload must be a readable file
	public static void prepare(String apkPath) throws IOException {
		File f = new File(apkPath);
		if (!f.isFile() || !f.canRead()) {
			throw new IOException("not readable: " + apkPath);
		}
	}

	public static String readFileText(File file) {
		return Util.readFile(file);
	}

	public static String getFileSignature(File file) {
		return readFileText(file);
	}

	public static boolean isServiceReady(IMvcIsolService service) {
		if (service == null) {
			return false;
		}
		IBinder binder = service.asBinder();
		return binder != null && binder.pingBinder();
	}

	public static String getBasePath(Context context) {
		return context.getApplicationInfo().dataDir;
	}

	public static String getDataDir(Context context) {
		return getBasePath(context);
	}

	public static void bindIsolService(Context context, ServiceConnection connection) {
		context.bindService(new Intent(context, MvcIsolService.class), connection, Context.BIND_AUTO_CREATE);
	}

	public static void bindMvcService(Context context, ServiceConnection connection) {
		bindIsolService(context, connection);
	}

	// an APK file given to the scan: it must exist and be a package archive
	public static boolean isValidApk(String apkPath) {
		return apkPath != null && apkPath.endsWith(".apk") && new File(apkPath).isFile();
	}

	// the scanned name is this app itself or a system app: not reported
	public static boolean isKnownPackage(PackageManager pm, String name) {
		if (name == null) {
			return false;
		}
		try {
			ApplicationInfo ai = pm.getApplicationInfo(name, 0);
			return (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || ai.uid == Process.myUid();
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// a web link: open it
	public static void handleMatched(Context context, String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// a package name: start the app, or show it in the store when it is not installed
	public static void handleUnmatched(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// a banner that points at an app which is already installed is not shown
	public static boolean isBannerCached(Context context, String link) {
		if (link == null || link.isEmpty()) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(link, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
