package com.solrelia.smartmedic;

// Thrown when an update needs the network and no connection is up.
public class NetworkNotAvailableException extends Exception {
    public NetworkNotAvailableException(String message) {
        super(message);
    }
}
