/*
 * Base for data sources on the catalogue database: each instance keeps its Context and the shared
 * EURODatabaseHelper, and subclasses reach the database through getDatabase.
 */
package com.jalvanor.identikolor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class EURODataSource {
  protected EURODatabaseHelper dbHelper;
  protected Context context;

  public EURODataSource(Context context) {
    this.context = context;
    dbHelper = EURODatabaseHelper.getInstance(context);
  }

  protected SQLiteDatabase getDatabase() {
    return dbHelper.getDatabase();
  }
}
