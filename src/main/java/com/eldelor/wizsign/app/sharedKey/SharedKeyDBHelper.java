/*
 * Stores one row of key-exchange values per service name in a local SQLite table. A
 * SharedKeyDBHelper opens a writable database in its constructor, serves get, getAll, insert,
 * update and delete on that handle, and must be closed with cleanup. ShareManager opens a fresh
 * helper for each lookup or store. DBOpenHelper creates the table on first open and drops and
 * recreates it when DB_VERSION changes.
 */
package com.eldelor.wizsign.app.sharedKey;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SharedKeyDBHelper {

  /**
   * Holds the five column values as strings; ShareManager.storeKey fills wa, wb and z with hex
   * text.
   */
  public static class SharedKeyTuple {

    public static final String DEFAULT_IDENTITY_IMAGE = "default";

    public String serviceName;
    public String sharedKey;
    public String wa;
    public String wb;
    public String z;

    public SharedKeyTuple(String serviceName, String sharedKey, String wa, String wb, String z) {
      this.serviceName = serviceName;
      this.sharedKey = sharedKey;
      this.wa = wa;
      this.wb = wb;
      this.z = z;
    }
  }


  public static class DBOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "ShareKeyDBHelper.DBOpenHelper";
    /**
     * service_name is the primary key, so each name has at most one row; NOT NULL on the other
     * columns rejects a null field on insert.
     */
    private static final String DB_CREATE = "CREATE TABLE " + DB_TABLE + " " +
        "(service_name TEXT PRIMARY KEY, shared_key TEXT NOT NULL, wa TEXT NOT NULL, wb TEXT NOT NULL, z TEXT NOT NULL" 
        + ");";

    public DBOpenHelper(Context context, String path, int version) {
      // A higher DB_VERSION triggers onUpgrade on the next open.
      super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      try {
        db.execSQL(DB_CREATE);
      } catch (SQLException ex) {}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
      // Upgrading discards every stored row before the table is recreated.
      db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
      onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
      super.onOpen(db);
    }
  }

  /**
   * Order matters: get and getAll read cursor columns 0 to 4, and insert and update index COLS by
   * the same positions.
   */
  private static final String[] COLS = new String[]{"service_name", "shared_key", "wa", "wb", "z"};

  private static final String CLASSNAME = "SharedKeyDBHelper";
  public static final int DB_VERSION = 3;
  public static final String DB_NAME = "smart_sign_app_secret";
  public static final String DB_TABLE = "sharedkeys";
  private final DBOpenHelper dbOpenHelper;
  private SQLiteDatabase db;

  public SharedKeyDBHelper(Context context) {
    dbOpenHelper = new DBOpenHelper(context, "", 1);
    establishDb();
  }

  private void establishDb() {
    if (db == null) {
      db = dbOpenHelper.getWritableDatabase();
    }
  }

  public void cleanup() {
    // After cleanup db is null, so the helper can't be used again; the other methods would throw
    // NullPointerException.
    if (db != null) {
      db.close();
      db = null;
    }
  }

  public void delete(String serviceName) {
    // String.valueOf turns a null name into the text "null".
    db.delete(DB_TABLE, "service_name" + "=?", new String[]{String.valueOf(serviceName)});
  }

  public SharedKeyTuple get(String serviceName) {
    SharedKeyTuple sharedKeyTuple = null;
    Cursor cursor = null;

    try {
      // The primary key allows at most one match, so the first row is the only row.
      cursor = db.query(true, DB_TABLE, COLS, "service_name" +
          "=?", new String[]{String.valueOf(serviceName)}, null, null, null, null);

      // Returns null when no row matches or the query throws SQLException.
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        sharedKeyTuple = new SharedKeyTuple(
            cursor.getString(0),
            cursor.getString(1),
            cursor.getString(2),
            cursor.getString(3),
            cursor.getString(4));
      }
    } catch (SQLException ex) {
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }

    return (sharedKeyTuple);
  }

  public ArrayList<SharedKeyTuple> getAll() {
    ArrayList<SharedKeyTuple> sharedKeyTuples = new ArrayList<SharedKeyTuple>();
    Cursor cursor = null;
    try {
      cursor = db.query(DB_TABLE, COLS, null, null, null, null, null);
      int numRows = cursor.getCount();
      // On an empty table moveToFirst fails, but the loop runs zero times, giving an empty list.
      cursor.moveToFirst();
      for (int i = 0; i < numRows; i++) {
        SharedKeyTuple SharedKeyTuple = new SharedKeyTuple(
            cursor.getString(0),
            cursor.getString(1),
            cursor.getString(2),
            cursor.getString(3),
            cursor.getString(4));
        SharedKeyTuple.serviceName = cursor.getString(0);
        SharedKeyTuple.sharedKey = cursor.getString(1);
        SharedKeyTuple.wa = cursor.getString(2);
        SharedKeyTuple.wb = cursor.getString(3);
        SharedKeyTuple.z = cursor.getString(4);

        sharedKeyTuples.add(SharedKeyTuple);
        cursor.moveToNext();
      }
    } catch (SQLException ex) {
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    return sharedKeyTuples;
  }

  public long insert(SharedKeyTuple sharedKeyTuple) {
    ContentValues cv = new ContentValues();
    cv.put(COLS[0], sharedKeyTuple.serviceName);
    cv.put(COLS[1], sharedKeyTuple.sharedKey);
    cv.put(COLS[2], sharedKeyTuple.wa);
    cv.put(COLS[3], sharedKeyTuple.wb);
    cv.put(COLS[4], sharedKeyTuple.z);
    // Throws SQLException on a duplicate service name or a null column value.
    return db.insertOrThrow(DB_TABLE, null, cv);
  }

  public void update(SharedKeyTuple sharedKeyTuple) {
    ContentValues args = new ContentValues();
    // Only non-null fields are written, so null keeps the stored value; if all four are null, args
    // is empty and update throws IllegalArgumentException.
    if (sharedKeyTuple.sharedKey != null) {
      args.put(COLS[1], sharedKeyTuple.sharedKey);
    }
    if (sharedKeyTuple.wa != null) {
      args.put(COLS[2], sharedKeyTuple.wa);
    }
    if (sharedKeyTuple.wb != null) {
      args.put(COLS[3], sharedKeyTuple.wb);
    }
    if (sharedKeyTuple.z != null) {
      args.put(COLS[4], sharedKeyTuple.z);
    }

    // The row is matched by serviceName, which is never changed; with no match, nothing is
    // updated.
    db.update(DB_TABLE, args, COLS[0] + "=?",
        new String[]{String.valueOf(sharedKeyTuple.serviceName)});
  }

}
