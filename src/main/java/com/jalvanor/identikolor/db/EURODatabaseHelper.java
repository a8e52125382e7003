/*
 * Keeps one process-wide helper for the file database.db at version 2, handing both values to
 * DatabaseHelper.
 */
package com.jalvanor.identikolor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class EURODatabaseHelper extends DatabaseHelper {

  public static final String DB_NAME = "database.db";
  private static final int DB_VERSION = 2;

  private static EURODatabaseHelper _instance;

  private EURODatabaseHelper(Context context) {
    super(context, DB_NAME, DB_VERSION);
  }

  /**
   * Builds the helper on the first call with that call's context; later calls return the same
   * object and ignore their argument.
   */
  public static EURODatabaseHelper getInstance(Context ctx) {
    if (_instance == null) {
      _instance = new EURODatabaseHelper(ctx);
    }
    return _instance;
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

  }

  @Override
  public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {

  }

}
