/*
 * Holds static database state: the certificate directory, the database file name and the open
 * SQLite handle.
 */
package com.eldelor.wizsign.sdk.ksigncmpmanager;

import android.database.sqlite.SQLiteDatabase;

public class EldeLorDB {
	public static String Cert_dir = "";
	public static		String DB_NAME = "fido.db";
	public static SQLiteDatabase db;
}
