/*
 * Shares one writable SQLite handle across the app through a lazily created singleton.
 * openSQLiteDatabase swaps in a fresh handle from the project's open helper. The four data methods
 * pass straight through to that handle and return the platform's results. closeSQLiteDatabase
 * shuts the handle but keeps the reference, so a later data call needs another openSQLiteDatabase
 * first.
 */
package com.pridenor.easyrent.Utils.DBUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridenor.easyrent.SQLite.SQLiteOpenHelper.ISQLiteOpenHelper.ISQLiteOpenHelper;

public class DBUtils {

    private static DBUtils sharedInstance;
    private SQLiteDatabase iSQLiteDatabase;

    public static DBUtils getSharedInstance() {
        // The class lock stops two threads from each building an instance on first use.
        synchronized (DBUtils.class) {
            if (sharedInstance == null) {
                sharedInstance = new DBUtils();
            }
        }
        return sharedInstance;
    }

    /**
     * Must run before insert, rawQuery, update or delete, which otherwise hit a null handle. Each
     * call closes the held database, if still open, and opens a new helper in its place.
     */
    public void openSQLiteDatabase(Context context) {
        closeSQLiteDatabase();
        ISQLiteOpenHelper iSQLiteOpenHelper = new ISQLiteOpenHelper(context);
        iSQLiteDatabase = iSQLiteOpenHelper.getWritableDatabase();
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return iSQLiteDatabase.insert(table, nullColumnHack, values);
    }

    /**
     * The returned Cursor belongs to the caller, who must close it.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return iSQLiteDatabase.rawQuery(sql, selectionArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return iSQLiteDatabase.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return iSQLiteDatabase.delete(table, whereClause, whereArgs);
    }

    public void closeSQLiteDatabase() {
        // These checks let close run before any open, or twice in a row, without error.
        if (iSQLiteDatabase != null && iSQLiteDatabase.isOpen()) {
            iSQLiteDatabase.close();
        }
    }
}
