package com.solrelia.smartmedic;

import org.junit.rules.ExternalResource;

import app.config.ServerSetting;
import standin.StandInServers;

/** After each test, puts the stand-in servers' settings (served folder, server address) back as they were. */
public final class StandInSettings extends ExternalResource {
    private final String docRoot = System.getProperty(StandInServers.DOC_ROOT);
    private final String server = System.getProperty(ServerSetting.PROPERTY);

    @Override
    protected void after() {
        restore(StandInServers.DOC_ROOT, docRoot);
        restore(ServerSetting.PROPERTY, server);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
