/*
 * Opens a private SharedPreferences file named after the database with a _store suffix, so a
 * database named app keeps its settings in app_store.
 */
package app.database;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.DatabaseConfig;

/** Small key/value settings kept beside the configured database. */
public final class DatabaseStore {
    public final SharedPreferences preferences;

    public DatabaseStore(Context context, DatabaseConfig config) {
        preferences = context.getSharedPreferences(config.name + "_store", Context.MODE_PRIVATE);
    }
}
