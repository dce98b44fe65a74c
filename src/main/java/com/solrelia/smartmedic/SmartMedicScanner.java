/*
 * Declares the contract for a package scan: listener management, a lifecycle of prepare, start,
 * stop, finish and clear with matching state queries, lookups by key or package, and loading of
 * stored scan data.
 */
package com.solrelia.smartmedic;

public interface SmartMedicScanner {
	public static final String KEY_PACKAGE = "";
	public static final String KEY_NAME = "";
	public static final String KEY_DATA = "";	
	public static final String KEY_SOURCE = "";
	public static final String KEY_STATUS = "";
	/**
	 * Only two numeric states exist; stopped, finished and cleared are exposed as boolean queries
	 * instead.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_SCANNING = 1;
	
	public OnScanListener getScanListener();
	public String getScanResult();
	public String getScanData(String keyOrPackage);
	public String getScanData(boolean clearData);
	public String getScanData(boolean clearData, String[] keys);
	public void resetListener();
	public void setScanListener(OnScanListener listener);
	public void setResult(String result);
	public void setScanEnabled(boolean status);
	public boolean isScanEnabled();
	public boolean hasKey(String keyOrPackage);
	
	public void setFinished(boolean bool);
	public boolean isFinished();
	public void finishScan();
	
	public void clearScan();
	public boolean isCleared();
	
	public void prepareScan();
	public boolean isStopped();
	public void startScan();
	public boolean isScanning();
	public void stopScan();
	
	public void loadScanData();
	public boolean isDataLoaded();
	public String findPackage(String keyOrName);
	public boolean isPackageScanned(String packageName);
}
