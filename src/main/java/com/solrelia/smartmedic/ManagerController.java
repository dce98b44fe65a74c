/*
 * Detects apps that mirror or remotely show the screen by matching Android displays against
 * package names supplied by the native SmartMedicJni layer. All state lives in static fields
 * shared by every instance. monRmControl stores the context and listener and registers
 * mDisplayListener. When a display is added or removed, that listener reruns CheckRmControl and
 * reports 200 to the listener if anything matches. CheckRmControl inspects secure or presentation
 * displays and, when setCkSpRmOps has set nonzero flags, merges in CheckSpRmControl's results.
 * Native data is read only while SmartMedicJni.loaded is true; otherwise empty arrays come back
 * and nothing matches.
 */
package com.solrelia.smartmedic;

import logging.StringBuilderHelper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;

import com.solrelia.smartmedic.core.SmartMedicJni;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import encoding.DerParser;

public final class ManagerController {
	/* Tag name for debugging purpose */
	private static final String TAG = "";
	/**
	 * Static, so the latest constructor or monRmControl call replaces the context for every
	 * caller, including the display callbacks.
	 */
	private static Context context = null;
	private static RmListener rmListener;
	/**
	 * Prevents mDisplayListener from being registered twice; only monRmControl with isCheck false
	 * resets it.
	 */
	private static boolean listening = false;
	private static SensorManager sensorManager = null;
	private static double lastValue;
	private static SensorEventListener sensorListener;
	/**
	 * Bit 1 enables matching on display flags and name, and bit 2 enables matching on installed
	 * packages in CheckSpRmControl; zero skips the special check entirely.
	 */
	private static int spFlags = 0;
	
	/**
	 * Activity callback
	 */
	public interface CkRmActivityListener {
		void onDetected(String procName, Activity act);
	}
	
	/**
	 * Constructor
	 * @param context
	 */
	public ManagerController(Context context) {
		ManagerController.context = context;
	}
	
	/**
	 * Get context
	 * @return Context, null otherwise
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * Get remote management listener
	 * @return remote management listener
	 */
	public static RmListener getRmListener() {
		return rmListener;
	}


	/**
	 * onDisplayChanged does nothing, so only additions and removals trigger a check.
	 */
	public static DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {

		@Override
		public void onDisplayChanged(int displayId) {
		}

		@Override
		public void onDisplayRemoved(int displayId) {
			// Display id 0 is the built-in default display, so only secondary displays cause a
			// recheck.
			if(displayId > 0 && !CheckRmControl(getContext()).isEmpty())
				getRmListener().onCompleted(200);
		}

		@Override
		public void onDisplayAdded(int displayId) {
			if(displayId > 0 && !CheckRmControl(getContext()).isEmpty())
				getRmListener().onCompleted(200);
		}
	};

	/**
	 * Check mirror activity
	 * @param context Context
	 * @return Set<String> mirror activities
	 */
	public static Set CheckMir(Context context) {
		// Unlike CheckRmControl, every display returned for the requested category is compared
		// regardless of its flags, and matching uses only the display's toString text.
		Set<String> mirActivities = new HashSet<String>();
		DisplayManager displayManager = (DisplayManager) context.getSystemService(DerParser.decode(""));
		Display[] displays = displayManager.getDisplays(DerParser.decode(""));

		if(displays.length > 0) {
			for(Display disp : displays) {
				VLog.log(TAG, DerParser.decode("") + disp.toString());

				String dispStr = disp.toString().toLowerCase();
				String[] detectedPkgInfo = getDetectedPkgInfo(context);
				if(detectedPkgInfo != null && detectedPkgInfo.length > 0) {
					for (String pkgName : detectedPkgInfo) {
						// Matching is a case-insensitive substring test: a display description
						// containing "com.example.viewer" matches the package com.example.Viewer.
						if(!pkgName.equals("") && dispStr.contains(pkgName.toLowerCase()))
							mirActivities.add(pkgName);
					}
				}
			}
		}

		return mirActivities;
	}

	/**
	 * Check remote management activity
	 * @param context Context
	 * @return Set<String> remote management activities
	 */
	public static Set CheckRmControl(Context context) {
		// Any exception ends the scan, and the packages collected so far, possibly none, are
		// returned.
		Set<String> rmAct = new HashSet<String>();

		try {
			DisplayManager displayManager = (DisplayManager) context.getSystemService(DerParser.decode(""));
			Display[] displays = displayManager.getDisplays();

			for(Display disp : displays) {
				VLog.log(TAG, DerParser.decode("") + disp.getFlags());
				VLog.log(TAG, DerParser.decode("") + disp.toString());

				// Only displays flagged secure or presentation are compared against the package
				// list; other displays are just logged.
				if((disp.getFlags() & Display.FLAG_SECURE) != 0
						|| (disp.getFlags() & Display.FLAG_PRESENTATION) != 0) {
					String dispStr = disp.toString().toLowerCase();
					String[] detectedPkgInfo = getDetectedPkgInfo(context);

					String dispName = "";
					try {
						Class<?> c = disp.getClass();
						// The display name is read through a reflective no-argument call. If the
						// lookup or call fails, dispName stays empty and only the toString
						// substring test can match.
						Method m = c.getDeclaredMethod(DerParser.decode(""));
						dispName = (String) m.invoke(disp);
					} catch(Exception e) {
					}

					VLog.log(TAG, DerParser.decode("") + dispName);
					// check activity from installed package list
					if(detectedPkgInfo != null && detectedPkgInfo.length > 0) {
						for (String pkgName : detectedPkgInfo) {
							// A package matches when its lowercased name appears anywhere in the
							// display description, or equals the reflected name ignoring case.
							if(pkgName != null && !pkgName.equals("") && (dispStr.contains(pkgName.toLowerCase()) || dispName != null && dispName.toLowerCase().equals(pkgName.toLowerCase()))) {
								rmAct.add(pkgName);
							}
						}
					}
				}
			}

			// The special check receives every display, not only the secure or presentation ones
			// filtered above.
			if(spFlags != 0) {
				rmAct.addAll(CheckSpRmControl(context, displays));
			}
		} catch(Exception e) {
		}

		return rmAct;
	}

	/**
	 * Check special remote management activity
	 * @param context Context
	 * @param displays Display[]
	 * @return Set<String> special remote control activities
	 */
	public static Set CheckSpRmControl(Context context, Display[] displays) {
		// Each row from getSpecialPkgInfo is read as package, display flags, display name. With
		// bit 1 set, a row matches when a display's flags equal the parsed integer exactly and its
		// name equals the third field ignoring case. With bit 2 set, a row matches when its
		// lowercased package is installed. A short row or a non-numeric flag field throws only
		// under bit 1, and the outer catch then returns what was collected so far.
		Set<String> rmAct = new HashSet<String>();

		try {
			String[][] spPkgInfos = getSpecialPkgInfo(context);
			for(Display disp : displays) {
				VLog.log(TAG, DerParser.decode("") + disp.getFlags());
				VLog.log(TAG, DerParser.decode("") + disp.toString());

				if(spPkgInfos != null && spPkgInfos.length > 0) {
					for (String[] spPkgInfo : spPkgInfos) {
						boolean checkResult = false;
						if((spFlags & 1) == 1
								&& disp.getFlags() == Integer.parseInt(spPkgInfo[1])
								&& disp.getName().toLowerCase().equals(spPkgInfo[2].toLowerCase())) {
							checkResult = true;
						}
						
						if((spFlags & 2) == 2
								&& isInstalledPackage(context, spPkgInfo[0].toLowerCase())) {
							checkResult = true;
						}
						
						if(checkResult)
							rmAct.add(spPkgInfo[0]);
					}
				}	
			}
			

		} catch(Exception e) {
		}

		return rmAct;
	}

	/**
	 * Get detected package information
	 * @param context Context
	 * @return String[]
	 */
	public static String[] getDetectedPkgInfo(Context context) {
		VLog.log(TAG, DerParser.decode("") + SmartMedicJni.loaded);
		// The wrapper is created before the loaded check, but its native method is called only
		// when the library is loaded.
		SmartMedicJni managerJni = new SmartMedicJni(context.getApplicationContext(), null);

		if(SmartMedicJni.loaded) {
			String detectedPkgInfo = managerJni.getDetectedPkgInfo();

			VLog.log(TAG, DerParser.decode("") + detectedPkgInfo);
			// Splits the native text into package names; callers skip blank tokens that the split
			// can produce.
			return detectedPkgInfo.split(DerParser.decode(""));
		}

		return new String[]{};
	}

	/**
	 * Get special package information
	 * @param context Context
	 * @return String[][]
	 */
	public static String[][] getSpecialPkgInfo(Context context) {
		VLog.log(TAG, DerParser.decode("") + SmartMedicJni.loaded);
		SmartMedicJni managerJni = new SmartMedicJni(context.getApplicationContext(), null);

		if(SmartMedicJni.loaded) {
            String spPkgInfo = managerJni.getSpecialPkgInfo();

            VLog.log(TAG, DerParser.decode("") + spPkgInfo);

            // Splits the text into lines and then each line into fields, so rows can differ in
            // length.
            String[] spPkgInfoLines = spPkgInfo.split(DerParser.decode(""));
            String[][] tokenSpPkgInfoLines = new String[spPkgInfoLines.length][];

            int lineNum = 0;
            for (String spPkgInfoLine : spPkgInfoLines) {
                tokenSpPkgInfoLines[lineNum++] = spPkgInfoLine.split(DerParser.decode(""));
            }

            return tokenSpPkgInfoLines;
		}

		return new String[][]{};
	}

	/**
	 * Check if the specified package name is installed
	 * @param context Context
	 * @param packageName Package name
	 * @return True if the specified package name is installed
	 */
	public static boolean isInstalledPackage(Context context, String packageName) {
        // Scans every installed package with a case-sensitive exact comparison; CheckSpRmControl
        // passes a lowercased name, so only lowercase package names can match there.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        for (PackageInfo pi : pInfo) {
        	Log.d(TAG, DerParser.decode("") + pi.packageName);
        	if(packageName.equals(pi.packageName))
        		return true;
        }

        return false;
	}

	/**
	 * Monitor remote control
	 * @param context Context
	 * @param isCheck True to register the display listener, false to unregister it
	 * @param listener Remote management listener
	 */
	public static void monRmControl(Context context, boolean isCheck, RmListener listener) {
		// The listener and context are replaced on every call, even when the display listener is
		// already registered.
		rmListener = listener;
		ManagerController.context = context;

		try {
		    DisplayManager displayManager = (DisplayManager) context.getSystemService(DerParser.decode(""));
        	// Registers only on the first enabling call. A null handler means callbacks run on the
        	// calling thread's looper.
        	if(isCheck && !listening) {
        		listening = true;
                displayManager.registerDisplayListener(mDisplayListener, null);
            } else if(!isCheck) {
                listening = false;
                displayManager.unregisterDisplayListener(mDisplayListener);
            }
		} catch(Exception e) {}
	}
	
	/**
	 * Set check special remote control options
	 * @param flags
	 */
	public static void setCkSpRmOps(int flags) {
		spFlags = flags;
	}

	/**
	 * Check all applications
	 * @param context Context
	 * @param type
	 * @param dir
	 * @return String
	 */
	public String checkRmAllPkg(Context context, String type, String dir) {
		// Returns an empty string when the native library is not loaded; otherwise type and dir
		// are passed through unchanged.
		SmartMedicJni managerJni = new SmartMedicJni(context.getApplicationContext(), null);
		StringBuilderHelper.log(new StringBuilder().insert(0, DerParser.decode("")), SmartMedicJni.loaded, TAG);
		return SmartMedicJni.loaded ? managerJni.checkRmAllPkg(type, dir) : "";
	}
}
