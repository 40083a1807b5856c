/*
 * Defines the app's local SQLite schema of three tables: UserInfo, UserInfoNew (which adds token,
 * token_time and token_time_description), and Prompted. The framework calls onCreate when the
 * database file is first made and onUpgrade when the stored version is lower than the one given to
 * the constructor. Both paths run the same three CREATE TABLE IF NOT EXISTS statements, so an
 * upgrade only adds tables that are missing and leaves existing tables, their columns and their
 * rows unchanged.
 */
package com.pridenor.easyrent.SQLite.SQLiteOpenHelper.ISQLiteOpenHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pridenor.easyrent.Constants.Constants;

public class ISQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising DATABASE_VERSION (now 4) makes existing installs run onUpgrade on their next open.
     */
    public ISQLiteOpenHelper(Context context) {
        // 创建一个"EasyRent.db"数据库
        super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
    }

    /**
     * Lets the caller choose the file name, cursor factory and version; a null factory gives the
     * default cursor.
     */
    public ISQLiteOpenHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("水木易租", "ISQLiteOpenHelper onCreate: ");
        // 创建用户信息表
        createUserInfo(db);
        // 创建用户信息表 升级版
        createUserInfoNew(db);
        // 创建用户是否已经被提示过的
        createPrompted(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The statements are idempotent, so running them again is harmless, but a table that
        // already exists keeps its old column layout.
        Log.i("水木易租", "ISQLiteOpenHelper onUpgrade: " + "\noldVersion: " + oldVersion + "\nnewVersion: " + newVersion);
        // 创建用户信息表
        createUserInfo(db);
        // 创建用户信息表 升级版
        createUserInfoNew(db);
        // 创建用户是否已经被提示过的
        createPrompted(db);
    }

    // 创建用户信息表
    private void createUserInfo(SQLiteDatabase db){
        String createUserInfo = "CREATE TABLE IF NOT EXISTS " + "UserInfo" +
                " (" +
                "primary_key" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "login_status" + " INTEGER, " +
                "cell_number" + " TEXT, " +
                "userid" + " INTEGER, " +
                "username" + " TEXT, " +
                "realname" + " TEXT, " +
                "sorted_key" + " INTEGER" +
                ");";

        // execSQL runs one statement and throws SQLException if it fails, which aborts the create
        // or upgrade.
        db.execSQL(createUserInfo);
        Log.i("水木易租", "UserInfo" + "（表）创建成功");
    }

    // 创建用户信息表 升级版
    private void createUserInfoNew(SQLiteDatabase db){
        String createUserInfo = "CREATE TABLE IF NOT EXISTS " + "UserInfoNew" +
                " (" +
                "primary_key" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "login_status" + " INTEGER, " +
                "cell_number" + " TEXT, " +
                "userid" + " INTEGER, " +
                "username" + " TEXT, " +
                "realname" + " TEXT, " +
                "token" + " TEXT, " +
                "token_time" + " INTEGER, " +
                "token_time_description" + " TEXT, " +
                "sorted_key" + " INTEGER" +
                ");";
        db.execSQL(createUserInfo);
        Log.i("水木易租", "UserInfoNew" + "（表）创建成功");
    }

    // 创建用户是否已经被提示过的
    private void createPrompted(SQLiteDatabase db){
        String createUserInfo = "CREATE TABLE IF NOT EXISTS " + "Prompted" +
                " (" +
                "primary_key" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "is_prompted" + " INTEGER" +
                ");";
        // Prompted has just one data column besides the auto key.
        db.execSQL(createUserInfo);
        Log.i("水木易租", "Prompted" + "（表）创建成功");
    }
}
