/*
 * Opens an existing SQLite database file in the app's files directory and provides close helpers
 * that accept null and ignore any exception thrown while closing. open opens the file only when it
 * already exists; otherwise it logs the expected path and returns null, so callers must null-check
 * the result before use and can pass it to closeDatabase when done.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrelia.smartmedic.VLog;

import java.io.File;

import der.DerParser;

public final class DatabaseManager1
{
  private static final String DB_NAME_SUFFIX = "/smartmedic1.db";

  /**
   * Null is a no-op, and any exception from close is swallowed so cleanup code never throws.
   */
  public static void closeCursor(Cursor paramCursor) {
	    if (paramCursor != null)
	      try
	      {
	        paramCursor.close();
	      }
	      catch (Exception localException)
	      {
	      }
	  }

  public static void closeCursorQuietly(Cursor paramCursor) {
	    closeCursor(paramCursor);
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
   * Flags 0 opens read-write without the create flag, which is why existence is checked first
   * rather than letting openDatabase fail.
   */
  public static SQLiteDatabase open(Context paramContext) {
    String dbPath = paramContext.getFilesDir().getAbsolutePath() + "/smartmedic1.db";
    
    File dbFile = new File(dbPath);

    if (dbFile.exists()) {
      return SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, 0);
    }
    // The log message is the full expected path followed by a decoded suffix; the caller only sees
    // the null return.
    VLog.log("mvaccine", paramContext.getFilesDir().getAbsolutePath() + "/smartmedic1.db" +  DerParser.decode(""));

    return null;
  }
}
