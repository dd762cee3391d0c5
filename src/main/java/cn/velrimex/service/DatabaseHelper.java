/*
 * Opens the local SQLite file "velrimex.db" at schema version 3 and defines four tables: passenger
 * rows keyed by username, plus interface, params and parsers tables whose columns hold request
 * settings. Creating, upgrading and downgrading all go through createTables, which drops and
 * rebuilds every table, so any version change in either direction discards all stored rows.
 */
package cn.velrimex.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velrimex.util.AppLog;

public class DatabaseHelper extends SQLiteOpenHelper
{
  public DatabaseHelper(Context context)
  {
    // The version number 3 is what the framework compares with the stored file to choose between
    // onCreate, onUpgrade and onDowngrade.
    super(context, "velrimex.db", null, 3);
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    AppLog.logDebug("DBOpenHelper", "onCreate");
    createTables(db);
  }

  /**
   * The drops come first so the same routine also works on a database that already has these
   * tables. It adds no columns and keeps no data.
   */
  public void createTables(SQLiteDatabase db)
  {
    db.execSQL("DROP TABLE IF EXISTS passenger");
    db.execSQL("DROP TABLE IF EXISTS interface");
    db.execSQL("DROP TABLE IF EXISTS params");
    db.execSQL("DROP TABLE IF EXISTS parsers");

    db.execSQL("CREATE TABLE passenger (username varchar(50),passenger_name varchar(50),passenger_type varchar(50),passenger_id_no varchar(50),passenger_id_type_code varchar(50),moblie_no varchar(20))");

    db.execSQL("CREATE TABLE interface (i_type varchar(50),url_prefix varchar(255),url varchar(255),method varchar(10),referer varchar(255),cookies varchar(255))");
    db.execSQL("CREATE TABLE params (i_type varchar(50),alias varchar(50),name varchar(100),value varchar(10),ref_name varchar(50),ref_i varchar(50))");
    db.execSQL("CREATE TABLE parsers (i_type varchar(50),name varchar(50),type varchar(50),value varchar(255))");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    AppLog.logDebug("DBOpenHelper", "onUpgrade");
    // No migration is attempted: old rows are lost on upgrade, and onDowngrade below does the
    // same.
    createTables(db);
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    AppLog.logDebug("DBOpenHelper", "onDowngrade");
    createTables(db);
  }
}
