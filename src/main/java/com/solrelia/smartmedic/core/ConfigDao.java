/*
 * Keeps a key/value configuration table in sync with a static Properties cache shared by all
 * instances. loadProperties clears the cache and refills it from every row of a query, storing a
 * null value as an empty string. saveProperty writes one value to the database and then to the
 * cache. Both open the database through DatabaseManager1 and skip the work when it returns null.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import asn1.RsaKeyParser;

import java.util.Properties;

import decoding.DerParser;

public final class ConfigDao {
    public static Properties properties = new Properties();

    public Properties loadProperties(Context context) {
        // Clearing first drops keys no longer in the table; if the query then throws, the cache is
        // left partly filled.
        properties.clear();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String sql = DerParser.decodeName("");
        try {
            database = DatabaseManager1.open(context);
            if (database != null) {
                cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    String value = cursor.getString(cursor.getColumnIndex(RsaKeyParser.decodeText("")));
                    if (value == null) {
                        value = "";
                    }
                    // Properties rejects a null key with NullPointerException, so a row with a
                    // null key column aborts the whole load.
                    properties.setProperty(cursor.getString(cursor.getColumnIndex(DerParser.decodeName(""))), value);
                }
            }
            // Returns the shared static object itself, so later loads or saves change what earlier
            // callers hold.
            return properties;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            DatabaseManager1.closeCursorQuietly(cursor);
            DatabaseManager1.closeDatabaseQuietly(database);
        }
    }

    public void saveProperty(Context context, String key, String value) {
        SQLiteDatabase database = null;
        try {
            String decodeText = RsaKeyParser.decodeText("");
            database = DatabaseManager1.open(context);
            if (database != null) {
                // value is bound before key to match the statement's placeholder order. The cache
                // is updated only after execSQL succeeds, and a null value passes the database
                // write but then throws in setProperty.
                database.execSQL(decodeText, new Object[]{value, key});
                properties.setProperty(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        finally {
            DatabaseManager1.closeDatabaseQuietly(database);
        }
    }
}
