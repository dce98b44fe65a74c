/*
 * Reads and writes rows of the app's SQLite database through DatabaseManager2. Each method opens
 * the database, runs one statement whose SQL text comes from a decode helper, binds the caller's
 * arguments, and hands the cursor and database to DatabaseManager2's close helpers in a finally
 * block. Queries copy chosen cursor columns into HashMaps keyed by decoded names: multi-row reads
 * return a list, and single-row reads return one map, or null when nothing matches. Any exception
 * is printed and rethrown, and no state is kept between calls.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import asn1.RsaKeyParser;
import asn1.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppDao {
    /**
     * Runs a query with str as its only bound argument and builds one three-entry map per result
     * row; when no row matches, the list comes back empty rather than null.
     */
    public List queryRowsByArg(Context context, String str) {
        ArrayList arrayList = new ArrayList();
        SQLiteDatabase database = null;
        Cursor rawQuery = null;
        try {
            database = DatabaseManager2.getDatabase(context);
            rawQuery = database.rawQuery(StringDecoder.decodeString(""), new String[]{str});

            while (rawQuery.moveToNext()) {
                HashMap hashMap = new HashMap();
                // getColumnIndex returns -1 for a column the result does not have, and getString
                // then throws, so a renamed column fails the whole call instead of yielding a null
                // entry.
                hashMap.put(RsaKeyParser.decodeText(""), rawQuery.getString(rawQuery.getColumnIndex(StringDecoder.decodeString(""))));
                hashMap.put(RsaKeyParser.decodeText(""), rawQuery.getString(rawQuery.getColumnIndex(StringDecoder.decodeString(""))));
                hashMap.put(RsaKeyParser.decodeText(""), rawQuery.getString(rawQuery.getColumnIndex(StringDecoder.decodeString(""))));
                arrayList.add(hashMap);
            }
            // The return happens inside try, but the finally block still closes the cursor and
            // database before the caller gets the list.
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing after printing keeps the failure visible to the caller; finally runs
            // first, so nothing is left open on the error path.
            throw e;
        } finally {
            DatabaseManager2.closeCursorQuietly(rawQuery);
            DatabaseManager2.closeDatabaseQuietly(database);
        }
    }

    /**
     * Reads only the first row of the result and maps seven of its columns; any further rows are
     * ignored.
     */
    public Map queryFirstRowByArg(Context context, String str) {

        // Stays null unless moveToNext finds a row, so callers must null-check the result to tell
        // "no match" apart from a row of null columns.
        HashMap hashMap = null;
        SQLiteDatabase database = null;
        Cursor rawQuery = null;
        try {
            database = DatabaseManager2.getDatabase(context);
            rawQuery = database.rawQuery(StringDecoder.decodeString(""), new String[]{str});

            if (rawQuery.moveToNext()) {
                hashMap = new HashMap();

                hashMap.put(RsaKeyParser.decodeText(""), rawQuery.getString(rawQuery.getColumnIndex(StringDecoder.decodeString(""))));
                hashMap.put(RsaKeyParser.decodeText(""), rawQuery.getString(rawQuery.getColumnIndex(StringDecoder.decodeString(""))));
                hashMap.put(RsaKeyParser.decodeText(""), rawQuery.getString(rawQuery.getColumnIndex(StringDecoder.decodeString(""))));
                hashMap.put(RsaKeyParser.decodeText(""), rawQuery.getString(rawQuery.getColumnIndex(StringDecoder.decodeString(""))));
                hashMap.put(RsaKeyParser.decodeText(""), rawQuery.getString(rawQuery.getColumnIndex(StringDecoder.decodeString(""))));
                hashMap.put(RsaKeyParser.decodeText(""), rawQuery.getString(rawQuery.getColumnIndex(StringDecoder.decodeString(""))));
                hashMap.put(RsaKeyParser.decodeText(""), rawQuery.getString(rawQuery.getColumnIndex(StringDecoder.decodeString(""))));
            }
            return hashMap;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            DatabaseManager2.closeCursorQuietly(rawQuery);
            DatabaseManager2.closeDatabaseQuietly(database);
        }
    }

    /**
     * Runs two statements in turn, both bound to the same str. They are not wrapped in a
     * transaction, so if the second throws, the first one's change stays in the database.
     */
    public void deleteByArg(Context context, String str) {
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager2.getDatabase(context);
            database.execSQL(StringDecoder.decodeString(""), new Object[]{str});
            database.execSQL(RsaKeyParser.decodeText(""), new Object[]{str});
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            DatabaseManager2.closeDatabaseQuietly(database);
        }
    }

    /**
     * Binds str, str2 and str3 positionally, so their order must match the placeholder order of
     * the decoded SQL.
     */
    public void insertRow(Context context, String str, String str2, String str3) {
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager2.getDatabase(context);
            database.execSQL(RsaKeyParser.decodeText(""), new Object[]{str, str2, str3});
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            DatabaseManager2.closeDatabaseQuietly(database);
        }
    }

    /**
     * Pulls twenty values out of map, alternating keys from the two decode helpers, and binds them
     * positionally; a key missing from map gives null, which execSQL binds as SQL NULL instead of
     * failing.
     */
    public void insertRowFromMap(Context context, Map map) {
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager2.getDatabase(context);
            String decodeText = RsaKeyParser.decodeText("");
            // The array order is the column order of the insert: swapping two entries silently
            // stores values in the wrong columns.
            Object[] objArr = new Object[]{map.get(StringDecoder.decodeString("")), map.get(RsaKeyParser.decodeText("")), map.get(StringDecoder.decodeString("")), map.get(RsaKeyParser.decodeText("")), map.get(StringDecoder.decodeString("")), map.get(RsaKeyParser.decodeText("")), map.get(StringDecoder.decodeString("")), map.get(RsaKeyParser.decodeText("")), map.get(StringDecoder.decodeString("")), map.get(RsaKeyParser.decodeText("")), map.get(StringDecoder.decodeString("")), map.get(RsaKeyParser.decodeText("")), map.get(StringDecoder.decodeString("")), map.get(RsaKeyParser.decodeText("")), map.get(StringDecoder.decodeString("")), map.get(RsaKeyParser.decodeText("")), map.get(StringDecoder.decodeString("")), map.get(RsaKeyParser.decodeText("")), map.get(StringDecoder.decodeString("")), map.get(RsaKeyParser.decodeText(""))};
            database.execSQL(decodeText, objArr);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            DatabaseManager2.closeDatabaseQuietly(database);
        }
    }

    /**
     * Runs a query with no bind arguments and turns every row it returns into a four-entry map; an
     * empty result gives an empty list.
     */
    public List queryAllRows(Context context, String str) {
        ArrayList arrayList = new ArrayList();
        SQLiteDatabase database = null;
        Cursor rawQuery = null;
        try {
            database = DatabaseManager2.getDatabase(context);
            rawQuery = database.rawQuery(RsaKeyParser.decodeText(""), null);

            while (rawQuery.moveToNext()) {
                HashMap hashMap = new HashMap();
                hashMap.put(StringDecoder.decodeString(""), rawQuery.getString(rawQuery.getColumnIndex(RsaKeyParser.decodeText(""))));
                hashMap.put(StringDecoder.decodeString(""), rawQuery.getString(rawQuery.getColumnIndex(RsaKeyParser.decodeText(""))));
                hashMap.put(StringDecoder.decodeString(""), rawQuery.getString(rawQuery.getColumnIndex(RsaKeyParser.decodeText(""))));
                hashMap.put(StringDecoder.decodeString(""), rawQuery.getString(rawQuery.getColumnIndex(RsaKeyParser.decodeText(""))));
                arrayList.add(hashMap);
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            DatabaseManager2.closeCursorQuietly(rawQuery);
            DatabaseManager2.closeDatabaseQuietly(database);
        }
    }

    /**
     * Like queryFirstRowByArg, but maps only two columns of the first row and returns null when no
     * row matches.
     */
    public Map queryRow(Context context, String str) {

        HashMap hashMap = null;
        SQLiteDatabase database = null;
        Cursor rawQuery = null;
        try {
            database = DatabaseManager2.getDatabase(context);
            rawQuery = database.rawQuery(StringDecoder.decodeString(""), new String[]{str});

            if (rawQuery.moveToNext()) {
                hashMap = new HashMap();

                hashMap.put(RsaKeyParser.decodeText(""), rawQuery.getString(rawQuery.getColumnIndex(StringDecoder.decodeString(""))));
                hashMap.put(RsaKeyParser.decodeText(""), rawQuery.getString(rawQuery.getColumnIndex(StringDecoder.decodeString(""))));
            }
            return hashMap;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            DatabaseManager2.closeCursorQuietly(rawQuery);
            DatabaseManager2.closeDatabaseQuietly(database);
        }
    }
}
