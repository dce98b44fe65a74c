/*
 * Keeps scan results in SQLite through one cached helper per database name. vlist holds one row
 * per detected path, and applist holds one row per collected app. Reads go through query, which
 * turns every row into a map from column name to string value, so callers use the KEY_ constants
 * as map keys. renewalVList takes such a list, completes each row from the package manager and
 * deletes rows whose package is gone.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * SQLite store of the scan: the detection list (vlist) and the installed-app list (applist).
 * Rows come back as maps keyed by the column names below.
 */
public final class DBManager extends SQLiteOpenHelper {
	/**
	 * These keys are column names, and also keys for the extra values that renewalVList adds
	 * (label, source_dir, size), which are not columns.
	 */
	public static final String KEY_PACKAGE = "package";
	public static final String KEY_PATH = "path";
	public static final String KEY_DETECTED = "detected";
	public static final String KEY_KIND = "kind";
	public static final String KEY_LABEL = "label";
	public static final String KEY_SOURCE_DIR = "source_dir";
	public static final String KEY_SIZE = "size";
	public static final String KEY_SIGN = "sign";
	public static final String KEY_VERSION = "version";
	public static final String KEY_EXTRA = "extra";

	/**
	 * Kept as a constant because both onCreate and createAppListTable run it.
	 */
	private static final String CREATE_APPLIST = "CREATE TABLE IF NOT EXISTS applist (sign TEXT, version TEXT, package TEXT, extra TEXT)";

	/**
	 * One helper per name; a null name is stored under the same key as a blank one.
	 */
	private static final Map<String, DBManager> instances = new HashMap<>();

	private DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// a blank name gives a database kept in memory
		super(context, name == null || name.isEmpty() ? null : name, factory, version);
	}

	/**
	 * The first call for a name decides its factory and version; later calls with that name get
	 * the same helper back, and their other arguments are ignored.
	 */
	public static synchronized DBManager getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		String key = name == null ? "" : name;
		DBManager db = instances.get(key);
		if (db == null) {
			// The helper holds the application context, so the cached instance does not keep an
			// activity alive.
			db = new DBManager(context.getApplicationContext(), name, factory, version);
			instances.put(key, db);
		}
		return db;
	}

	public static DBManager open(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		return getInstance(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// path is the primary key, so each file or package appears once in vlist.
		db.execSQL("CREATE TABLE IF NOT EXISTS vlist (package TEXT, path TEXT PRIMARY KEY, detected TEXT, kind TEXT)");
		db.execSQL(CREATE_APPLIST);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards both tables and their rows instead of migrating them.
		db.execSQL("DROP TABLE IF EXISTS vlist");
		db.execSQL("DROP TABLE IF EXISTS applist");
		onCreate(db);
	}

	public void deleteVList() {
		getWritableDatabase().delete("vlist", null, null);
	}

	/**
	 * True if a row with exactly this path exists.
	 */
	public boolean checkVList(String path) {
		try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM vlist WHERE path = ?", new String[]{String.valueOf(path)})) {
			return c.moveToFirst();
		}
	}

	public void insertVList(String packageName, String path, String detected, String kind) {
		ContentValues v = new ContentValues();
		v.put(KEY_PACKAGE, packageName);
		v.put(KEY_PATH, path);
		v.put(KEY_DETECTED, detected);
		v.put(KEY_KIND, kind);
		// With CONFLICT_REPLACE, inserting a path already present replaces the old row, so
		// detecting a file again updates its name and kind instead of failing.
		getWritableDatabase().insertWithOnConflict("vlist", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public ArrayList getVList() {
		return query("SELECT * FROM vlist", null);
	}

	// detections that carry a name
	public ArrayList getMalwareList() {
		// Rows whose detected value is NULL or blank are left out.
		return query("SELECT * FROM vlist WHERE detected IS NOT NULL AND detected <> ?", new String[]{""});
	}

	// Brings each detection up to date: drops what is no longer installed or on disk, adds label, APK path and size.
	public ArrayList renewalVList(PackageManager pm, ArrayList list) {
		// Only rows that resolve are added here; the input maps are changed in place, and the same
		// map objects are returned.
		ArrayList result = new ArrayList();
		for (Object o : list) {
			Map item = (Map) o;
			String pkg = (String) item.get(KEY_PACKAGE);
			String path = (String) item.get(KEY_PATH);
			ApplicationInfo ai = null;
			try {
				// A non-empty package name is looked up among installed apps first.
				if (pkg != null && !pkg.isEmpty()) {
					ai = pm.getApplicationInfo(pkg, 0);
				} else if (path != null && !path.startsWith("/")) {
					// A path without a leading slash is also taken as a package name.
					ai = pm.getApplicationInfo(path, 0);
				} else if (path != null && new File(path).isFile()) {
					// An absolute path to an existing file is read as an APK archive. A file that
					// is not one stays in the list anyway, with its file name as label and its
					// byte count as size.
					PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
					if (pi == null) {
						item.put(KEY_LABEL, new File(path).getName());
						item.put(KEY_SOURCE_DIR, path);
						item.put(KEY_SIZE, String.valueOf(new File(path).length()));
						result.add(item);
						continue;
					}
					// The archive's info is pointed at the file so that loadLabel and the size
					// below use it.
					ai = pi.applicationInfo;
					ai.sourceDir = path;
					ai.publicSourceDir = path;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// A package that is no longer installed is removed both from vlist and from the
				// result.
				deleteVListItem(path);
				continue;
			}
			// An absolute path whose file is gone leaves ai null; that row is dropped from the
			// result but stays in the table.
			if (ai == null) {
				continue;
			}
			item.put(KEY_PACKAGE, ai.packageName);
			item.put(KEY_LABEL, ai.loadLabel(pm).toString());
			item.put(KEY_SOURCE_DIR, ai.sourceDir);
			// The size is the APK's length in bytes as text, or "0" when there is no source path.
			item.put(KEY_SIZE, String.valueOf(ai.sourceDir == null ? 0 : new File(ai.sourceDir).length()));
			result.add(item);
		}
		return result;
	}

	private void deleteVListItem(String path) {
		getWritableDatabase().delete("vlist", "path = ?", new String[]{String.valueOf(path)});
	}

	public void closeDatabase() {
		close();
	}

	public void createAppListTable() {
		getWritableDatabase().execSQL(CREATE_APPLIST);
	}

	public void deleteAppList() {
		getWritableDatabase().delete("applist", null, null);
	}

	public void insertAppList(String sign, String versionName, String packageName, String extra) {
		ContentValues v = new ContentValues();
		v.put(KEY_SIGN, sign);
		v.put(KEY_VERSION, versionName);
		v.put(KEY_PACKAGE, packageName);
		v.put(KEY_EXTRA, extra);
		// This is a plain insert, and applist has no key, so adding the same package twice stores
		// two rows.
		getWritableDatabase().insert("applist", null, v);
	}

	public ArrayList getAppList() {
		return query("SELECT * FROM applist", null);
	}

	/**
	 * Every value is read with getString, so numbers come back as text and NULL columns as null
	 * map values.
	 */
	private ArrayList query(String sql, String[] args) {
		ArrayList list = new ArrayList();
		try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
			while (c.moveToNext()) {
				Map<String, String> row = new HashMap<>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.put(c.getColumnName(i), c.getString(i));
				}
				list.add(row);
			}
		}
		return list;
	}
}
