/* Stand-in for a Google Play services client-library type (Play services are not available here): a call's status code and message. */
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status implements api.Result {
    public final int versionCode;
    public final int statusCode;
    public final String statusMessage;
    public final PendingIntent resolution;

    public Status(int versionCode, int statusCode, String statusMessage, PendingIntent resolution) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + statusMessage + "}";
    }
}
