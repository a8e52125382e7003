/*
 * Keeps one process-wide helper for projects.db at version 1, separate from the catalogue helper,
 * and hands name and version to DatabaseHelper.
 */
package com.jalvanor.identikolor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class EUROProjectsDatabaseHelper extends DatabaseHelper {

  public static final String DB_NAME = "projects.db";
  private static final int DB_VERSION = 1;

  private static EUROProjectsDatabaseHelper _instance;

  private EUROProjectsDatabaseHelper(Context context) {
    super(context, DB_NAME, DB_VERSION);
  }

  /**
   * Only the first call's context builds the instance; every later call returns that same object
   * whatever context it passes.
   */
  public static EUROProjectsDatabaseHelper getInstance(Context ctx) {
    if (_instance == null) {
      _instance = new EUROProjectsDatabaseHelper(ctx);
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
