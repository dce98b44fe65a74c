package com.solrelia.smartmedic;

import java.util.ArrayList;

// Gets the list of detected apps when a scan screen is done.
public interface ScanResultListener {
    void onScanComplete(ArrayList list);
}
