/*
 * Opens the app's SQLite file in its private files directory and provides close helpers that
 * ignore null and swallow any exception thrown by close.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public final class DatabaseManager {
    private static final String DB_FILE_NAME = "/smartmedic.db";

    /**
     * Builds the path from filesDir plus "/smartmedic.db", giving <filesDir>/smartmedic.db. Flag 0
     * is OPEN_READWRITE without CREATE_IF_NECESSARY, so the open throws if the file does not exist
     * yet. Each call returns a new handle that the caller must close.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        return SQLiteDatabase.openDatabase(new File(new StringBuilder().insert(0,
                context.getFilesDir().getAbsolutePath()).
                append(DB_FILE_NAME).
                toString()).
                getAbsolutePath(), null, 0);
    }

    /**
     * A null cursor is skipped, and an exception from close is discarded, so this can run in
     * finally blocks without hiding the original error.
     */
    public static void closeCursorQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Same null and exception handling as closeCursorQuietly, applied to a database handle.
     */
    public static void closeDatabaseQuietly(SQLiteDatabase database) {
        if (database != null) {
            try {
                database.close();
            } catch (Exception e) {
            }
        }
    }

    // Same as closeCursorQuietly.
    public static void closeCursor(Cursor cursor) {
        closeCursorQuietly(cursor);
    }

    // Same as closeDatabaseQuietly.
    public static void closeDatabase(SQLiteDatabase database) {
        closeDatabaseQuietly(database);
    }
}
