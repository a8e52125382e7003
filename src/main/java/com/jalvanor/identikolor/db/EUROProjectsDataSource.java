/*
 * Counterpart of EURODataSource for the projects database: subclasses share the single
 * EUROProjectsDatabaseHelper and obtain the database through getDatabase.
 */
package com.jalvanor.identikolor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class EUROProjectsDataSource {
  protected EUROProjectsDatabaseHelper dbHelper;
  protected Context context;

  public EUROProjectsDataSource(Context context) {
    this.context = context;
    dbHelper = EUROProjectsDatabaseHelper.getInstance(context);
  }

  protected SQLiteDatabase getDatabase() {
    return dbHelper.getDatabase();
  }
}
