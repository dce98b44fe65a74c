/*
 * Opens the SQLite database named in the config at the config's version; the create and upgrade
 * hooks add no tables, so the database's users make the schema.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.config.DatabaseConfig;

/** Opens the configured database; the schema is made by its users. */
public final class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, DatabaseConfig config) {
        super(context, config.name, null, config.version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * A version rise only records the new version number here; existing tables are left as they
     * were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
