/*
 * Wraps one of three back ends chosen by the constructor and recorded in flag: 0 builds components
 * from the application context, 1 sets up an in-memory dependency graph with a list store, and 2
 * opens a named SQLite database. The four fields are untyped and cast at each use, so each method
 * works only with the mode that stored the matching type. The SQL methods and close need mode 2,
 * and addNode and visit need mode 1's CompactMap. getInstance keeps a single mode-0 instance.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.collection.CompactMap
import app.config.DatabaseConfig
import app.store.ListStore
import app.store.SimpleListStore

@Suppress("DEPRECATION")
class DatabaseWrapper {
    @JvmField
    var logTag: Any? = null
    @JvmField
    var helper: Any? = null
    @JvmField
    var store: Any? = null
    @JvmField
    var extra: Any? = null

    @JvmField
    val flag: Int

    companion object {
        /**
         * getInstance is synchronized, so two threads cannot both build an instance; calls after
         * the first return it and ignore their context and config.
         */
        lateinit var instance: DatabaseWrapper
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, config: DatabaseConfig): DatabaseWrapper {
            if (!::instance.isInitialized) {
                instance = DatabaseWrapper(context, config)
            }
            return instance
        }
    }

    @Suppress("UNCHECKED_CAST")
    constructor() {
        flag = 1
        helper = SimpleListStore<Any>(10)
        store = CompactMap<Any, Any?>()
        extra = ArrayList<Any>()
        logTag = HashSet<Any>()
    }

    constructor(
        context: Context,
        config: DatabaseConfig
    ) {
        flag = 0
        val applicationContext = context.applicationContext
        helper = DatabaseHelper(applicationContext, config)
        store = DatabaseStore(applicationContext, config)
        extra = DatabaseExtras(applicationContext, config)
        logTag = DatabaseLog(applicationContext, config)
    }

    constructor(
        context: Context,
        databaseName: String
    ) {
        flag = 2
        helper = context
        extra = databaseName
        logTag = "SqliteWapper"
        // Opens immediately without a transaction; helper holds the Context and extra the database
        // name that open reads.
        open(false)
    }

    /**
     * Only mode 2 owns a database to release, and here it does what close does.
     */
    fun finalize() {
        when(flag) {
            2 -> {
                if (store != null) {
                    if ((store as SQLiteDatabase?)!!.inTransaction()) {
                        (store as SQLiteDatabase?)!!.endTransaction()
                    }
                    (store as SQLiteDatabase?)!!.close()
                    store = null
                }
            }
            // Object.finalize() has nothing to run
            else -> {}
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun addNode(e: Any) {
        // Adds the node with no dependency list only when it is absent, so an existing node keeps
        // its edges.
        if ((store as CompactMap<Any, Any?>)
                .indexOfKey(e) < 0) {
            (store as CompactMap<Any, Any?>).put(e, null)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun visit(
        e: Any,
        result: ArrayList<Any>,
        visited: HashSet<Any>) {
        if (result.contains(e)) {
            return
        } else if (visited.contains(e)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        } else {
            visited.add(e)
        }
        ((store as CompactMap<Any, Any?>)
            .getOrDefault(e, null) as ArrayList<Any>?)?.let {
            for (i in it.indices) {
                visit(it[i], result, visited)
            }
        }
        // Leaving the path here lets a node reached by two routes be accepted rather than taken as
        // a cycle.
        visited.remove(e)
        result.add(e)
    }

    /**
     * Null values become empty strings; returns the new row id, or -1 as SQLiteDatabase.insert
     * does on failure.
     */
    fun insert(tableName: String, map1: Map<String, String>): Long {
        val cv = ContentValues()
        val set = map1.keys
        val iterator = set.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val value = map1[key] ?: ""
            cv.put(key, value)
        }
        return (store as SQLiteDatabase).insert(tableName, null, cv)
    }

    fun query(
        sqlQuery: String,
        selectionArgs: Array<String>?,
        selection: Array<String>?,
        groupBy: Array<String>?
    ): ArrayList<HashMap<String, String>> {
        val result = ArrayList<HashMap<String, String>>()
        val cursor: Cursor = (store as SQLiteDatabase)
            .rawQuery(sqlQuery, selectionArgs)
        try {
        // On an empty result moveToFirst fails and isAfterLast is already true, so an empty list
        // is returned.
        cursor.moveToFirst()
        val columnCount = cursor.columnCount
        while (!cursor.isAfterLast) {
            val row = HashMap<String, String>()
            if (columnCount > 0) {
                for (i in 0 until columnCount) {
                    // Every column is read as text, with null as an empty string; a repeated
                    // column name keeps the last value.
                    val value: String = cursor.getString(i) ?: ""
                    val key: String = cursor.getColumnName(i)
                    row[key] = value
                }
            }
            result.add(row)
            cursor.moveToNext()
        }
        } finally {
            cursor.close()
        }
        return result
    }

    fun update(
        tableName: String,
        expr: String?,
        selections: Array<String>?,
        map1: Map<String, String>
    ): Long {
        // Stays -1 when building or running the update throws; otherwise it is the count of
        // changed rows.
        var update: Long = -1
        try {
            val cv = ContentValues()
            val set = map1.keys
            val iterator = set.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = map1[key] ?: ""
                cv.put(key, value)
            }
            update = (store as SQLiteDatabase)
                .update(tableName, cv, expr, selections).toLong()
        } catch (e: Exception) {
            val tag = logTag as String?
            Log.v(tag, tag + "Exception")
        }
        return update
    }

    @Suppress("UNCHECKED_CAST")
    fun getItems(): ArrayList<Any> {
        return (helper as ListStore).items() as ArrayList<Any>? ?: ArrayList()
    }

    fun open(isTransaction: Boolean) {
        store = (helper as Context).openOrCreateDatabase(
            extra as String, SQLiteDatabase.OPEN_READWRITE, null
        )
        // With isTransaction, later writes stay in one transaction until close, which ends it
        // without marking it successful, so they roll back.
        if (store != null && isTransaction) (store as SQLiteDatabase).beginTransaction()
    }

    @Suppress("UNCHECKED_CAST")
    fun reload(result: ArrayList<Any>) {
        result.clear()
        (helper as ListStore).save(result)
    }

    fun delete(
        tableName: String,
        expr: String?,
        selections: Array<String>?
    ): Long {
        var delete: Long = -1
        try {
            delete = (store as SQLiteDatabase).delete(tableName, expr, selections).toLong()
        } catch (e: Exception) {
            val tag = logTag as String?
            Log.v(tag, tag + "Exception")
        }
        return delete
    }

    fun close() {
        if (store != null) {
            if ((store as SQLiteDatabase?)!!.inTransaction()) {
                (store as SQLiteDatabase?)!!.endTransaction()
            }
            (store as SQLiteDatabase?)!!.close()
            // Clearing store makes a second close, or finalize after close, do nothing.
            store = null
        }
    }
}
