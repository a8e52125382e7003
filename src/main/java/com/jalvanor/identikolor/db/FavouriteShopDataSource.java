/*
 * Reads and writes the favourite shop id held in the favourite_shop table of the projects
 * database.
 */
package com.jalvanor.identikolor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FavouriteShopDataSource extends EUROProjectsDataSource {

  public FavouriteShopDataSource(Context context) {
    super(context);
  }

  public String getFavouriteShopId() {
    String selectQuery = "select favourite_shop_id from favourite_shop";

    SQLiteDatabase db = getDatabase();

    Cursor cursor = db.rawQuery(selectQuery, null);

    // Only the first row is read; with no row at all the string "0" is returned instead of null.
    if (cursor.moveToNext()) {
      String favouriteShopId = cursor.getString(0);
      cursor.close();
      return favouriteShopId;
    }

    cursor.close();
    return "0";
  }

  public void updateFavouriteShopId(String favouriteShopId) {
    ContentValues values = new ContentValues();
    values.put("favourite_shop_id", favouriteShopId);

    // There is no where clause, so every row gets the new id; if the table has no row, nothing is
    // stored.
    getDatabase().update("favourite_shop", values, null, null);
  }

}
