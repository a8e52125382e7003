/*
 * Loads color grids, each with its layout settings and its row and column spans. getAllColorGrids
 * lists the active grids of the current language, and getByKey fetches one grid by id. Both map
 * the row through buildEntity and then fill the spans through ColorGridSpanDataSource.
 */
package com.jalvanor.identikolor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvanor.identikolor.entities.ColorGrid;

import java.util.ArrayList;
import java.util.List;

public class ColorGridDataSource extends EURODataSource{
    public ColorGridDataSource(Context context) {
        super(context);
    }

    public List<ColorGrid> getAllColorGrids(){
        List<ColorGrid> colorGrids = new ArrayList<ColorGrid>();

        LanguageDataSource languageDataSource = new LanguageDataSource(context);
        int language_id = languageDataSource.getLanguage().getId();

        StringBuilder query = new StringBuilder();
        // Only grids in the current language whose flag_stato is 1 are listed.
        query.append("select id, name, flag_exterior, flag_interior, flag_acqua, flag_solvente, flag_decorativo, rows, cols, row_span, col_span, row_height, col_width, cell_border_width, flag_zoomable, flag_image_inside from colorgrid where fklanguage = "+language_id + " and flag_stato = 1");
        Cursor cursor = getDatabase().rawQuery(query.toString(), null);
        ColorGridSpanDataSource colorGridSpanDataSource = new ColorGridSpanDataSource(context);

        while (cursor.moveToNext()) {
            ColorGrid colorGrid = buildEntity(cursor);
            // Spans come from one more query per grid, run while the grid cursor is still open.
            colorGrid.setGridSpans(colorGridSpanDataSource.getColorGridSpansByColorGrid(colorGrid));
            colorGrids.add(colorGrid);
        }
        cursor.close();

        return colorGrids;
    }

    public ColorGrid getByKey(int a_id){
        ColorGrid colorGrid = null;

        LanguageDataSource languageDataSource = new LanguageDataSource(context);
        int language_id = languageDataSource.getLanguage().getId();

        SQLiteDatabase database = getDatabase();
        // Looks up by id alone, with no language or status test, so grids with any flag_stato are
        // found.
        Cursor cursor = database.rawQuery("select id, name, flag_exterior, flag_interior, flag_acqua, flag_solvente, flag_decorativo, rows, cols, row_span, col_span, row_height, col_width, cell_border_width, flag_zoomable, flag_image_inside from colorgrid where id = "+a_id, null);
        if (cursor.moveToNext()) {
            colorGrid = buildEntity(cursor);
        }

        ColorGridSpanDataSource colorGridSpanDataSource = new ColorGridSpanDataSource(context);
        // Spans are fetched only when a row was found; an unknown id returns null.
        if (colorGrid != null) colorGrid.setGridSpans(colorGridSpanDataSource.getColorGridSpansByColorGrid(colorGrid));

        cursor.close();

        return colorGrid;
    }

    private ColorGrid buildEntity(Cursor cursor) {
        ColorGrid colorGrid = new ColorGrid();
        colorGrid.setId(cursor.getInt(0));
        colorGrid.setName(cursor.getString(1));
        // Flag columns count as true only when they hold exactly 1; any other value gives false.
        colorGrid.setExterior(cursor.getInt(2) == 1);
        colorGrid.setInterior(cursor.getInt(3) == 1);
        colorGrid.setAcqua(cursor.getInt(4) == 1);
        colorGrid.setSolvente(cursor.getInt(5) == 1);
        colorGrid.setDecorativo(cursor.getInt(6) == 1);
        colorGrid.setRows(cursor.getInt(7));
        colorGrid.setCols(cursor.getInt(8));
        colorGrid.setRowSpan(cursor.getInt(9));
        colorGrid.setColSpan(cursor.getInt(10));
        colorGrid.setRowHeight(cursor.getInt(11));
        colorGrid.setColWidth(cursor.getInt(12));
        colorGrid.setCellBorderWidth(cursor.getInt(13));
        colorGrid.setZoomable(cursor.getInt(14) == 1);
        colorGrid.setImageInside(cursor.getInt(15) == 1);

        return colorGrid;
    }
}
