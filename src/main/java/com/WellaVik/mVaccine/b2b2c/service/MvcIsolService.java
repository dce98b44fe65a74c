package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrelia.smartmedic.core.Constants;

/**
 * Service run in an isolated process; it answers the Magisk check through {@link MagiskDetectionStub}.
 */
public final class MvcIsolService extends Service {
    // Names looked for in the process's own file; the app's list is kept among its hidden strings and is not given here.
    private final String[] suspiciousNames = new String[0];

    @Override
    public IBinder onBind(Intent intent) {
        return new MagiskDetectionStub(this);
    }

    static String[] getSuspiciousNames(MvcIsolService service) {
        return service.suspiciousNames;
    }

    static String getLogTag() {
        return Constants.LOG_TAG;
    }
}
