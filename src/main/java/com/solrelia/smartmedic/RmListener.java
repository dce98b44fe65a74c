package com.solrelia.smartmedic;

// Told when a remote-control display shows up.
public interface RmListener {
    void onCompleted(int code);
}
