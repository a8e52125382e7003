/*
 * Reads the row and column spans of one color grid from colorgrid_span, one ColorGridSpan per row,
 * in the order SQLite returns them, since the query has no sort.
 */
package com.jalvanor.identikolor.db;

import android.content.Context;
import android.database.Cursor;

import com.jalvanor.identikolor.entities.ColorGrid;
import com.jalvanor.identikolor.entities.ColorGridSpan;

import java.util.ArrayList;
import java.util.List;

public class ColorGridSpanDataSource extends EURODataSource{
    public ColorGridSpanDataSource(Context context) {
        super(context);
    }

    public List<ColorGridSpan> getColorGridSpansByColorGrid(ColorGrid a_colGrid){
        List<ColorGridSpan> colorGridSpans = new ArrayList<ColorGridSpan>();
        StringBuilder query;
        Cursor cursor;

        int colGridId = a_colGrid.getId();

        query = new StringBuilder();
        query.append("select row_or_col, row_or_col_index, row_or_col_span from colorgrid_span where fkcolorgrid = ");
        query.append(colGridId);

        cursor = getDatabase().rawQuery(query.toString(), null);

        while (cursor.moveToNext()) {
            colorGridSpans.add(buildEntity(cursor));
        }
        cursor.close();

        return colorGridSpans;
    }

    private ColorGridSpan buildEntity(Cursor cursor) {
        ColorGridSpan colorGridSpan = new ColorGridSpan();
        // Only the exact lowercase value r marks a row span; every other value is treated as a
        // column span.
        colorGridSpan.setOnRowOnCol(cursor.getString(0).equals("r") ? ColorGridSpan.ON_ROW : ColorGridSpan.ON_COL);
        colorGridSpan.setIndex(cursor.getInt(1));
        colorGridSpan.setSpan(cursor.getInt(2));

        return colorGridSpan;
    }
}
