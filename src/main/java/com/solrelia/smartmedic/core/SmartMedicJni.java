/*
 * Java side of a native scanning library: it sets the native database paths, starts file, package
 * and root checks, and relays events from the native side to registered callbacks. Most wrappers
 * hold a ReentrantLock, which allows one locked native call per instance at a time, and catch
 * UnsatisfiedLinkError so that a missing native method returns a default value instead of
 * crashing. The static loaded flag and SmartMedic.libraryName are shared between loadLibrary and
 * the constructor, which reloads the library and retries once when the first native call fails.
 * Calling disableCallbacks silences event delivery until the next checkAll.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;

import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import asn1.CertificateParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import der.DerParser;

public final class SmartMedicJni {
	/**
	 * Serialises the locked native calls; the root checks wait at most 60 seconds for it, and the
	 * other locked wrappers wait without limit.
	 */
	private ReentrantLock lock = new ReentrantLock();
	public Context context;
	public Callback callback;
	public ApkInfoCallback apkInfoCallback;
	/**
	 * When true, callbackEvent and rootCallbackEvent return 0 without calling the callback;
	 * checkAll clears it again.
	 */
	public boolean callbacksSuppressed;
	public boolean active;
	/**
	 * Set true by a successful loadLibrary and false whenever the constructor's native call fails
	 * with UnsatisfiedLinkError.
	 */
	public static boolean loaded;
	/**
	 * Both values are passed unchanged to nativeOptionSetup by checkRootAndReturnPackage, so set
	 * them before calling it.
	 */
	public static int checkSUFile = 0;
	public static int rooting_DelayExit;
	/**
	 * Static and shared by all instances; each constructor replaces it, and callbackElfCheckList
	 * appends to it.
	 */
	public static StringBuilder ElfCheckFile;

	public static int CB_START = 0;
	public static int CB_FILE_START = 1;
	public static int CB_FILE_END = 2;
	public static int CB_END = 3;

	public static int RT_EXIT_PROC = 1;

	public static SmartMedicJni smartMedicJni;
	 
	/**
	 * Runs the four-argument constructor with empty license and site values, then replaces the ELF
	 * list that constructor built with a buffer seeded from a different decoder.
	 */
	public SmartMedicJni(Context context, Callback callback) {
		this(context, callback, "", "");
	
		ElfCheckFile = new StringBuilder(DerParser.decode(""));
	}
	
	/**
	 * Stores only the context and the APK info callback; it sets no event callback and makes no
	 * native path setup call.
	 */
	public SmartMedicJni(Context context, Callback callback, ApkInfoCallback apkinfoCallback) {
		this.context = context;
		this.apkInfoCallback = apkinfoCallback;
	}

	/**
	 * Builds both database paths under the app's files directory and passes them to native code
	 * while holding the lock; license_key and site_id are not used here.
	 */
	public SmartMedicJni(Context context, Callback callback, String license_key, String site_id) {
		this.context = context;
		this.callback = callback;

		ElfCheckFile = new StringBuilder(CertificateParseException.decode(""));

		// In resource mode the first path gets a decoded suffix; otherwise it is just the files
		// directory path.
		boolean smartmedic_root = SmartMedic.useResourceMode;

		String dbPath1 = "";
		
		if(smartmedic_root)
		{
			dbPath1 = context.getFilesDir().getAbsolutePath() + DerParser.decode("");
		}
		else		
		{
			dbPath1 = "" + context.getFilesDir().getAbsolutePath() + "";
		}

		String dbPath2 = "" + context.getFilesDir().getAbsolutePath() + "";

		lock.lock();

		try {
			// On UnsatisfiedLinkError the library is loaded again from the last path that
			// loadLibrary recorded, and the call is retried once.
			nativeSetDbPathReload(context, dbPath1, dbPath2);
		} catch (UnsatisfiedLinkError err1) {
			VLog.log(null, err1.getMessage());

			loaded = false;

			// native library not bound yet: load it from the remembered path and retry
			if (SmartMedic.libraryName.length() > 0)
				loadLibrary(SmartMedic.libraryName);

			try {
				nativeSetDbPathReload(context, dbPath1, dbPath2);
			} catch (UnsatisfiedLinkError err2) {
				VLog.log(null, err1.getMessage());

				loaded = false;
			}

		}

		lock.unlock();
	}

	public native void nativeSetDbPathReload(Context paramContext, String paramString1, String paramString2);

	public native void nativeReload();

	public native String nativeCheckFile(Context paramContext,
			String paramString);

	public native void nativeCheckCancel(Context paramContext);

	public native String nativeCheckRoot();

	public native String nativeCheckRoot1(Context context, boolean paramBoolean);

	public native int nativeGetPkgInfo(Context context);

	public native String nativeGetSpecialPkgInfo(Context context);

	public native String nativeGetDetectedPkgInfo(Context context);

	public native int nativeCheckAll(Context context, boolean paramBoolean1,
			boolean paramBoolean2);

	public native void nativeStrOptionSetup(Context context, String license_key, String site_id, String option);

	public native void nativeOptionSetup(Context context, int checkSUFile, int rooting_DelayExit, int Option) ;

	public native String nativeCheckFilePath(Context context, String paramString1, String paramString2);

	public native int nativeIsWhiteEmDevice(Context context);

	public native String nativeLastDbLog();
	
	public native String nativeCheckRootAndReturnPackage(Context context, boolean paramBoolean, String[] paramString);
	
	public native String nativeCheckRmAllPkg(Context context);
	
	public native String nativeGetInstRtApps(Context context);
	
	public static native byte[] getMasterKey();

	public static native byte[] getKeyedHash(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2);

	/**
	 * Same as loadLibrary; returns whether System.load succeeded.
	 */
	public static boolean load(String fileName) {
		return loadLibrary(fileName);
	}

	/**
	 * fileName goes straight to System.load, so it must be a full path. On success the path is
	 * saved in SmartMedic.libraryName so the constructor can reload it later; any Exception or
	 * UnsatisfiedLinkError is logged and gives false.
	 */
	public static boolean loadLibrary(String fileName) {

		try {
			System.load(fileName);
			loaded = true;
			SmartMedic.libraryName = fileName;
			VLog.log(CertificateParseException.decode(""), DerParser.decode(""));
			return true;
		} catch (Exception e) {
			VLog.log(CertificateParseException.decode(""), e.getMessage());
		}

		catch (UnsatisfiedLinkError err3) {

			VLog.log(DerParser.decode(""), err3.getMessage());
		}
		return false;

	}

	/**
	 * The count returned by the native call is discarded; errors are swallowed.
	 */
	public void callNatvieGetPkgInfo() {
		lock.lock();

		try {
			nativeGetPkgInfo(context);
		} catch (Exception | UnsatisfiedLinkError localException) {

		}
		lock.unlock();
	}

	/**
	 * Appends a decoded separator and the path to the shared ElfCheckFile buffer, and always
	 * returns 1.
	 */
	public int callbackElfCheckList(String checkfile) {
		ElfCheckFile.append(CertificateParseException.decode("") + checkfile);

		return 1;
	}

	/**
	 * Returns 0 while callbacks are suppressed and 1 after forwarding; `which` is ignored, and
	 * only result and message reach onEvent.
	 */
	public int callbackEvent(int which, int result, String message) {
		if (this.callbacksSuppressed)
			return 0;

		this.callback.onEvent(result, message);
		return 1;
	}

	/**
	 * Same contract as callbackEvent, but forwards to onRootEvent.
	 */
	public int rootCallbackEvent(int which, int result, String message) {
		if (this.callbacksSuppressed)
			return 0;

		this.callback.onRootEvent(result, message);
		return 1;
	}

	/**
	 * String.split treats the decoded separator as a regular expression; the pieces are passed to
	 * onApkInfo in their original order.
	 */
	public int notifyApkInfo(String message) {

		String[] messages = message.split(DerParser.decode(""));

		List<String> messageList = new ArrayList<String>();
		for (int i = 0; i < messages.length; i++) {

			messageList.add(messages[i]);
		}

		this.apkInfoCallback.onApkInfo(messageList);

		return 1;
	}

	/**
	 * Waits for the lock, so it cannot run while another locked call such as checkAll is still
	 * inside native code.
	 */
	public void cancelCheck() {
		lock.lock();
		try {
			nativeCheckCancel(context);
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
		}
		lock.unlock();
	}

	/**
	 * Clears suppression before taking the lock, so a scan started after disableCallbacks reports
	 * events again; root checking is passed as false.
	 */
	public void checkAll(boolean runWithin) {
		this.callbacksSuppressed = false;
		lock.lock();
		try {
			this.nativeCheckAll(context, runWithin, false);
		} catch (Exception | UnsatisfiedLinkError localException) {
		}
		lock.unlock();
	}

	/**
	 * Unlike the one-argument overload, this catches only UnsatisfiedLinkError, so any other
	 * exception from the native scan reaches the caller.
	 */
	public void checkAll(boolean runWithin, boolean rootcheck) {
		this.callbacksSuppressed = false;
		lock.lock();
		try {
			this.nativeCheckAll(context, runWithin, rootcheck);
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
		}
		lock.unlock();
	}

	public void checkAllDefault() {

		checkAll(false);
	}

	/**
	 * Takes effect on the next callback; nothing is cancelled.
	 */
	public void disableCallbacks() {

		this.callbacksSuppressed = true;

	}

	/**
	 * Returns an empty string when the native method is missing; otherwise it returns whatever
	 * nativeCheckFile returns.
	 */
	public String checkFile(String paramString) {
		lock.lock();
		String localObject = "";
		try {
			localObject = nativeCheckFile(context, paramString);
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
		}
		lock.unlock();
		return localObject;
	}

	/**
	 * Waits up to 60 s for the lock and returns the decoded default message on timeout. If
	 * interrupted, it continues without the lock, and locked stays false, so there is no unlock.
	 * Exceptions from native code leave the default message in place.
	 */
	public String checkRoot() {
		String defaultMsg = DerParser.decode("");
		boolean locked = false;
		try {
			if (!(locked = lock.tryLock(60000L, TimeUnit.MILLISECONDS)))
				return defaultMsg;
		} catch (InterruptedException localInterruptedException) {
		}
		try {
			defaultMsg = nativeCheckRoot();
		} catch (Exception localException) {
			
		} finally {
			if (locked)
				lock.unlock();
		}
		return defaultMsg;
	}

	/**
	 * The boolean parameter hides the static RT_EXIT_PROC constant and is passed straight to
	 * nativeCheckRoot1; the locking and default handling match checkRoot.
	 */
	public String checkRoot1(Context paramContext, boolean RT_EXIT_PROC) {
		String defaultMsg = DerParser.decode("");
		boolean locked = false;
		try {
			if (!(locked = lock.tryLock(60000L, TimeUnit.MILLISECONDS)))
				return defaultMsg;
		} catch (InterruptedException localInterruptedException) {
		}

		try {
			defaultMsg = nativeCheckRoot1(paramContext, RT_EXIT_PROC);
		} catch (Exception localException) {
			
		} finally {
			if (locked)
				lock.unlock();
		}

		return defaultMsg;
	}

	/**
	 * Pushes the static checkSUFile and rooting_DelayExit options to native code before the check.
	 * An UnsatisfiedLinkError from either the option setup or the package check leads to the
	 * nativeCheckRoot1 result, and if that is also missing the decoded default is returned.
	 */
	public String checkRootAndReturnPackage(Context paramContext, boolean RT_EXIT_PROC, String[] ans) {
		
		String localObject = CertificateParseException.decode("");
		boolean locked = false;
		try {

			if (!(locked = lock.tryLock(60000L, TimeUnit.MILLISECONDS)))
				return localObject;
		} catch (InterruptedException localInterruptedException) {
		}

		try {
			nativeOptionSetup(paramContext, checkSUFile, rooting_DelayExit, 0);
			localObject = this.nativeCheckRootAndReturnPackage(paramContext, RT_EXIT_PROC, ans);
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
			// older native libraries lack the package variant
			try {

				localObject = nativeCheckRoot1(paramContext, RT_EXIT_PROC);

			} catch (UnsatisfiedLinkError localUnsatisfiedLinkError1) {
				
			}
		} finally {
			if (locked)
				lock.unlock();
		}
		return localObject;
	}

	/**
	 * Calls native code without the lock and returns an empty string if the method is missing.
	 */
	public String getInstRtApps() {
		try {
			return nativeGetInstRtApps(this.context);
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
		}
		return "";
	}

	/**
	 * Sends the given license and site options first and runs without the lock. A result that
	 * matches the decoded marker, ignoring case, is logged and turned into an empty string; a null
	 * result is returned as null.
	 */
	public String checkRmAllPkg(String license, String site) {
		String localObject = "";

		try {
			nativeStrOptionSetup(this.context, license, site, "");

			localObject = this.nativeCheckRmAllPkg(this.context);
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError1) {
		}

		if (localObject != null) {
			if (localObject.equalsIgnoreCase(CertificateParseException.decode(""))) {
				VLog.log(DerParser.decode(""), CertificateParseException.decode(""));

				localObject = "";
			}
		}

		return localObject;
	}

	/**
	 * Takes no lock and catches nothing, so an UnsatisfiedLinkError reaches the caller.
	 */
	public String checkFilePath(String sourcePath, String unpackPath) {

		return nativeCheckFilePath(this.context, sourcePath, unpackPath);
	}

	/**
	 * Only a native result of exactly 1 counts as true; any other value, or a missing method,
	 * gives false.
	 */
	public boolean isWhiteEmDevice() {
		int i = 0;
		try {
			i = nativeIsWhiteEmDevice(context);
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError1) { 
		}
		return i == 1;
	}

	/**
	 * Uses the global license and site constants, not per-call values. A response that matches the
	 * first decoded marker, ignoring case, is replaced with a second decoded string.
	 */
	public String getSpecialPkgInfo() {
		String localObject = "";

		try {
			nativeStrOptionSetup(context, Constants.license_key, Constants.site_id, "");
			localObject = nativeGetSpecialPkgInfo(context);
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError1) {			
		}

		if ((localObject != null)
				&& (localObject.equalsIgnoreCase(DerParser.decode("")))) {
			localObject = CertificateParseException.decode("");
		}
		return localObject;
	}

	/**
	 * Same option setup and marker replacement as getSpecialPkgInfo, applied to the
	 * detected-package query.
	 */
	public String getDetectedPkgInfo() {
		String localObject = "";

		try {
			nativeStrOptionSetup(context, Constants.license_key, Constants.site_id, "");
			localObject = nativeGetDetectedPkgInfo(context);
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError1) {
		}

		if ((localObject != null)
				&& (localObject.equalsIgnoreCase(DerParser.decode("")))) {
			localObject = CertificateParseException.decode("");
		}
		
		return localObject;
	}

	/**
	 * Does the same as cancelCheck, including waiting for the lock.
	 */
	public void cancelCheckNow() {
		lock.lock();
		try {
			nativeCheckCancel(context);
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
		}
		lock.unlock();
	}

	/**
	 * Runs without the lock, so it can overlap a locked native call.
	 */
	public void reload() {
		try {
			nativeReload();
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
		}
	}

	/**
	 * Returns an empty string if the native method is missing.
	 */
	public String lastDbLog() {
		lock.lock();
		String localObject = "";
		try {
			localObject = nativeLastDbLog();
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
		}
		lock.unlock();
		return localObject;
	}

	/**
	 * onEvent receives the result and message passed through callbackEvent, and onRootEvent
	 * receives those passed through rootCallbackEvent.
	 */
	public static abstract interface Callback {
		public abstract void onEvent(int paramInt, String paramString);

		public abstract void onRootEvent(int paramInt, String paramString);
	}
	
	/**
	 * Receives the split pieces of a notifyApkInfo message as a list of Strings.
	 */
	public static abstract interface ApkInfoCallback {
		
		public abstract void onApkInfo(List Applist);
	}
}
