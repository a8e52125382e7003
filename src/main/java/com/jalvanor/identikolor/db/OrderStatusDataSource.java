/*
 * Looks up an order state by its numeric value in the current language and turns its stored hex
 * colour into an Android colour int.
 */
package com.jalvanor.identikolor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.jalvanor.identikolor.entities.Language;
import com.jalvanor.identikolor.entities.OrderStatus;

public class OrderStatusDataSource extends EURODataSource {

    public OrderStatusDataSource(Context context) {
        super(context);
    }

    public OrderStatus getOrderStatusByValue(int value) {
        LanguageDataSource languageDataSource = new LanguageDataSource(context);
        Language lang = languageDataSource.getLanguage();
        int langId = lang.getId();

        String selectQuery = "select value, name, color from order_state "
                + " where fklanguage = " + langId + " and value = " + value;

        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        OrderStatus orderStatus = null;

        // Only the first matching row is used; null is returned when the value has no row in this
        // language.
        if (cursor.moveToNext()) {
            orderStatus = buildEntity(cursor);
        }

        cursor.close();

        return orderStatus;
    }

    private OrderStatus buildEntity(Cursor cursor) {
        int value = cursor.getInt(0);
        String name = cursor.getString(1);
        String colorHex = cursor.getString(2);
        int color = Color.BLACK;
        // The code expects the stored hex without "#" and adds it, so "FF0000" becomes "#FF0000".
        // A null colour falls back to black, while text Color.parseColor cannot read makes it
        // throw IllegalArgumentException.
        if (colorHex != null) color = Color.parseColor("#" + colorHex);

        return new OrderStatus(value, name, color);
    }
}
