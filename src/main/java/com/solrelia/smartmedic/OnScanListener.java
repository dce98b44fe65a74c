package com.solrelia.smartmedic;

// Progress and results of a scan.
public interface OnScanListener {
    void onScanStart(String path, int total);

    void onScanProgress(String path, float percent);

    void onScanItem(String file, String detected);

    void onStatus(boolean running);

    void onScanFinished(String path);

    // Result of the second engine; reported like any scanned item.
    default void onScanResult(String file, String detected) {
        onScanItem(file, detected);
    }
}
