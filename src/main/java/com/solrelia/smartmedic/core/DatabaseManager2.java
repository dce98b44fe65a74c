/*
 * Opens the app-private smartmedic2.db SQLite file read-write and provides close helpers that
 * tolerate null and swallow exceptions from close. open does not check whether the file exists,
 * and flags 0 carry no create flag, so a missing file makes openDatabase throw instead of
 * returning null.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public final class DatabaseManager2
{
  private static final String DB_NAME_SUFFIX = "/smartmedic2.db";

  /**
   * Both names run the same code: closeCursor forwards to closeCursorQuietly, and closeDatabase
   * forwards to closeDatabaseQuietly.
   */
  public static void closeCursor(Cursor paramCursor) {
    closeCursorQuietly(paramCursor);
  }

  public static void closeCursorQuietly(Cursor paramCursor) {
    if (paramCursor != null)
      try
      {
        paramCursor.close();
      }
      catch (Exception localException)
      {
      }
  }

  public static void closeDatabase(SQLiteDatabase paramSQLiteDatabase) {
    closeDatabaseQuietly(paramSQLiteDatabase);
  }

  public static void closeDatabaseQuietly(SQLiteDatabase paramSQLiteDatabase) {
    if (paramSQLiteDatabase != null)
      try
      {
        paramSQLiteDatabase.close();
      }
      catch (Exception localException)
      {
      }
  }


  /**
   * Alias for open; it takes no lock, keeps no cache and returns a new handle on each call.
   */
  public static SQLiteDatabase getDatabase(Context paramContext) {
    return open(paramContext);
  }

  public static SQLiteDatabase open(Context paramContext) {
    String dbPath = paramContext.getFilesDir().getAbsolutePath() + "/smartmedic2.db";
    File dbFile = new File(dbPath);
    return SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, 0);
  }
}
