package app.database;

import android.content.Context;
import android.util.Log;

import app.config.DatabaseConfig;

/** Log lines of the configured database, tagged with its name. */
public final class DatabaseLog {
    public final String tag;

    public DatabaseLog(Context context, DatabaseConfig config) {
        tag = config.name;
    }

    public void log(String message) {
        Log.v(tag, message);
    }
}
