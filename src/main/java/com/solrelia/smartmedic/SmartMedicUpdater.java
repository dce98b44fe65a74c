/*
 * Declares the contract for checking, downloading and applying updates, with status strings,
 * progress callbacks through OnUpdateListener and an Android Handler. Many default methods are
 * aliases that forward to one abstract method. getUpdateVersion and getVersionText return
 * getLocalVersion, resetUpdate calls clearUpdateInfo, and setAutoUpdate calls setAutoConnections.
 * setUpdateHandler and setUiHandler both call setProgressHandler, setUpdateMessage calls
 * setStatusMessage, and checkUpdate and refreshCertificate call checkAndUpdate. An implementer
 * therefore only has to supply the abstract methods.
 */
package com.solrelia.smartmedic;

import android.os.Handler;

public interface SmartMedicUpdater {
	/**
	 * Callbacks for one update run: start names the package, progress pairs a status with an
	 * integer, failure carries a result string, and finish carries the package name.
	 */
	public interface OnUpdateListener {
		public void onUpdateStart(String pkgName);
		public void onUpdateProgress(String updateStatus, int progress);
		public void onUpdateFail(String updateStatus, String result);
		public void onUpdateFinish(String updateStatus, String pkgName);
	}
	
	public static final String DEFAULT_UPDATE_URL = "";
	public static final String DEFAULT_UPDATE_DIR = "";
	public static final String UPDATE_FILE_NAME = "";
	public static final String VERSION_FILE_NAME = "";
	public static final String STATUS_READY = "";
	public static final String STATUS_RUNNING = "";
	public static final String STATUS_DONE = "";
	public static final String STATUS_FAILED = "";
	public static final String PREFS_NAME = "";
	/**
	 * A forward slash fixed in the interface, independent of the platform's File.separator.
	 */
	public static final String PATH_SEPARATOR = "/";
	
	public String loadUpdateInfo() throws NetworkNotAvailableException;
	public boolean isUpdateInfoLoaded() throws NetworkNotAvailableException;
	
	public String getUpdateUrl() throws NetworkNotAvailableException;
	public void setUpdateUrl(String updateUrl);
	public void setUpdateEnabled(boolean enabled);
	public boolean isUpdateEnabled();
	
	public String getUpdateDir();
	public String getUpdateFile();
	public default String getUpdateVersion() {
		return getLocalVersion();
	}
	public boolean isUpdateFileReady();
	
	public String getUpdateStatus();
	public void setUpdateStatus(String status);
	
	public boolean isUpdateRunning();
	public void setUpdateFinished(boolean finished);
	public void finishUpdate();
	public default void resetUpdate() {
		clearUpdateInfo();
	}
	
	public boolean isUpdateAvailable() throws NetworkNotAvailableException;
	public boolean isUpdateComplete() throws NetworkNotAvailableException;
	
	public void startUpdate() throws NetworkNotAvailableException;
	public default void setAutoUpdate(boolean auto) {
		setAutoConnections(auto);
	}
	
	public OnUpdateListener getUpdateListener();
	public void setUpdateListener(OnUpdateListener o);
	
	/**
	 * Handlers given here or through setUiHandler end up in the same setProgressHandler call, so
	 * the last one set wins.
	 */
	public default void setUpdateHandler(Handler handler) {
		setProgressHandler(handler);
	}
	public String getLocalVersion();
	public void clearUpdateInfo();
	public void setServerUrlType(int type);
	public void setProgressHandler(Handler handler);
	public void setStatusMessage(String message);
	public void setAutoConnections(boolean state);
	public boolean checkAndUpdate();

	public default boolean checkUpdate() {
		return checkAndUpdate();
	}
	/**
	 * Declares NetworkNotAvailableException, yet the default body only calls checkAndUpdate, which
	 * declares none, and discards its boolean result.
	 */
	public default void refreshCertificate() throws NetworkNotAvailableException {
		checkAndUpdate();
	}
	public default void setUiHandler(Handler handler) {
		setProgressHandler(handler);
	}
	public default void setUpdateMessage(String message) {
		setStatusMessage(message);
	}
	public default String getVersionText() {
		return getLocalVersion();
	}
}
