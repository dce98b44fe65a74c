/*
 * Reports whether the active network is connected and keeps the update and auto-connect switches
 * in the private "smartmedic_update" preferences file. Updates count as enabled until a value is
 * stored. Writes use apply, so they reach disk asynchronously.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Network state and the automatic-update switches of the updater (kept in shared preferences).
public final class AutoConnections {
    private final Context context;
    private final SharedPreferences prefs;

    public AutoConnections(Context context) {
        // The application context is held when there is one, so a long-lived instance keeps no
        // Activity alive; a context without one is used as given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = this.context.getSharedPreferences("smartmedic_update", Context.MODE_PRIVATE);
    }

    // String decoder: the strings stay hidden, so the argument passes through unchanged.
    public static String anyValidIdentifierName(String str) {
        return str;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the device counts as offline instead of failing.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isUpdateEnabled() {
        // An absent key means enabled, so updates stay on until setUpdateEnabled(false) is stored.
        return prefs.getBoolean("update_enabled", true);
    }

    public void setUpdateEnabled(boolean enabled) {
        prefs.edit().putBoolean("update_enabled", enabled).apply();
    }

    public void setAutoConnect(boolean auto) {
        prefs.edit().putBoolean("auto_connect", auto).apply();
    }
}
