/*
 * Reads colors from the color table and turns each row into a Color entity through buildEntity.
 * Every lookup first selects the img_bytes column and, if SQLite throws, runs the same query again
 * without it, so a database lacking that column still loads, just without image bytes. Lookups
 * cover a single id, all colors of a grid or of a color card in row and column order, the colors
 * nearest a given Lab value, and a name search that joins product colors and grid colors. Entity
 * construction depends on the exact column order of each select list.
 */
package com.jalvanor.identikolor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import androidx.core.graphics.ColorUtils;

import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.ColorGrid;

import java.util.ArrayList;
import java.util.List;

public class ColorDataSource extends EURODataSource{
    /**
     * Maximum number of matches returned by the nearest-color search.
     */
    private int LIMIT = 10;

    public ColorDataSource(Context context) {
        super(context);
    }

    /**
     * Returns null when no row has the given id.
     */
    public Color getByKey(int a_id){
        Color result = null;
        Cursor cursor = null;

        StringBuilder query = new StringBuilder();
        query.append("select id, code, name, lab_l, lab_a, lab_b, lch_l, lch_c, lch_h, rgb_r, rgb_g, rgb_b, row_index, col_index, fkgrid, colorcard, img_bytes");
        query.append(" from color ");
        query.append(" where id = ").append(a_id);

        try {
            cursor = getDatabase().rawQuery(query.toString(), null);
            if (cursor.moveToNext()) result = buildEntity(cursor, false);
            cursor.close();
        } catch (SQLiteException e) {
            if (cursor != null) cursor.close();
            query = new StringBuilder();
            query.append("select id, code, name, lab_l, lab_a, lab_b, lch_l, lch_c, lch_h, rgb_r, rgb_g, rgb_b, row_index, col_index, fkgrid, colorcard");
            query.append(" from color ");
            query.append(" where id = ").append(a_id);

            cursor = getDatabase().rawQuery(query.toString(), null);
            if (cursor.moveToNext()) result = buildEntity(cursor, false);
            cursor.close();
        }

        return result;
    }

    /**
     * Ranks the grid's colors by their squared distance in Lab space from a_pattern and returns at
     * most LIMIT of them, nearest first.
     */
    public List<Color> findColorByColorCardOrderByPattern(ColorGrid a_colorGrid, Color a_pattern) {
        List<Color> result = new ArrayList<Color>();
        StringBuilder query;

        Cursor cursor;
        Color color;

        query  = new StringBuilder();
        query.append("select id, code, name, lab_l, lab_a, lab_b, lch_l, lch_c, lch_h, rgb_r, rgb_g, rgb_b, row_index, col_index, fkgrid, colorcard, img_bytes");
        query.append(" from color ");
        query.append(" where fkgrid = ").append(a_colorGrid.getId());
        // Rows whose red value is -1 are left out of the ranking.
        query.append(" and rgb_r <> -1");
        // Squaring without a square root keeps the same order as the true distance. For a pattern
        // of L 50, a 0, b 0, a row at L 53, a 4, b 0 scores 9 + 16 + 0 = 25 and comes before a row
        // at L 50, a 6, b 0 scoring 36.
        query.append(" order by (");
        query.append("(lab_l - ").append(a_pattern.getCieL()).append(")");
        query.append("*");
        query.append("(lab_l - ").append(a_pattern.getCieL()).append(")");
        query.append("+");
        query.append("(lab_a - ").append(a_pattern.getCieA()).append(")");
        query.append("*");
        query.append("(lab_a - ").append(a_pattern.getCieA()).append(")");
        query.append("+");
        query.append("(lab_b - ").append(a_pattern.getCieB()).append(")");
        query.append("*");
        query.append("(lab_b - ").append(a_pattern.getCieB()).append(")");
        query.append(")");
        query.append(" limit ").append(LIMIT);

        try {
            cursor = getDatabase().rawQuery(query.toString(), null);
            while (cursor.moveToNext()) {
                color = buildEntity(cursor, false);
                // Each result is linked to the grid object the caller passed in.
                color.setRelatedColorGrid(a_colorGrid);
                result.add(color);
            }
            cursor.close();
        } catch (SQLiteException e) {
            // Same ranking query without img_bytes, for a database where the first attempt failed.
            query  = new StringBuilder();
            query.append("select id, code, name, lab_l, lab_a, lab_b, lch_l, lch_c, lch_h, rgb_r, rgb_g, rgb_b, row_index, col_index, fkgrid, colorcard");
            query.append(" from color ");
            query.append(" where fkgrid = ").append(a_colorGrid.getId());
            query.append(" and rgb_r <> -1");
            query.append(" order by (");
            query.append("(lab_l - ").append(a_pattern.getCieL()).append(")");
            query.append("*");
            query.append("(lab_l - ").append(a_pattern.getCieL()).append(")");
            query.append("+");
            query.append("(lab_a - ").append(a_pattern.getCieA()).append(")");
            query.append("*");
            query.append("(lab_a - ").append(a_pattern.getCieA()).append(")");
            query.append("+");
            query.append("(lab_b - ").append(a_pattern.getCieB()).append(")");
            query.append("*");
            query.append("(lab_b - ").append(a_pattern.getCieB()).append(")");
            query.append(")");
            query.append(" limit ").append(LIMIT);

            cursor = getDatabase().rawQuery(query.toString(), null);
            while (cursor.moveToNext()) {
                color = buildEntity(cursor, false);
                color.setRelatedColorGrid(a_colorGrid);
                result.add(color);
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Returns every color of the grid, including rows whose red value is -1, sorted by row index
     * and then by column index.
     */
    public List<Color> getColorsByColorGrid(ColorGrid a_colorGrid){
        List<Color> result = new ArrayList<Color>();
        StringBuilder query;

        Cursor cursor;
        Color color;
        LanguageDataSource languageDataSource = new LanguageDataSource(context);
        int language_id = languageDataSource.getLanguage().getId();

        query = new StringBuilder();
        query.append("select id, code, name, lab_l, lab_a, lab_b, lch_l, lch_c, lch_h, rgb_r, rgb_g, rgb_b, row_index, col_index, fkgrid, colorcard, img_bytes");
        query.append(" from color ");
        query.append(" where fkgrid = ").append(a_colorGrid.getId());
        query.append(" order by row_index asc, col_index asc ");

        try {
            cursor = getDatabase().rawQuery(query.toString(), null);
            while (cursor.moveToNext()) {
                color = buildEntity(cursor, false);
                color.setRelatedColorGrid(a_colorGrid);
                result.add(color);
            }
            cursor.close();
        } catch (SQLiteException e) {
            query = new StringBuilder();
            query.append("select id, code, name, lab_l, lab_a, lab_b, lch_l, lch_c, lch_h, rgb_r, rgb_g, rgb_b, row_index, col_index, fkgrid, colorcard");
            query.append(" from color ");
            query.append(" where fkgrid = ").append(a_colorGrid.getId());
            query.append(" order by row_index asc, col_index asc ");

            cursor = getDatabase().rawQuery(query.toString(), null);
            while (cursor.moveToNext()) {
                color = buildEntity(cursor, false);
                color.setRelatedColorGrid(a_colorGrid);
                result.add(color);
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Colors of a color card by its key; unlike the grid lookup, these entities are not linked to
     * a grid object.
     */
    public List<Color> getColorsByColorCardKey(int a_id){
        List<Color> result = new ArrayList<Color>();
        StringBuilder query;

        Cursor cursor;
        Color color;

        query = new StringBuilder();
        query.append("select id, code, name, lab_l, lab_a, lab_b, lch_l, lch_c, lch_h, rgb_r, rgb_g, rgb_b, row_index, col_index, fkgrid, colorcard, img_bytes");
        query.append(" from color ");
        query.append(" where colorcard = ").append(a_id);
        query.append(" order by row_index asc, col_index asc");

        try {
            cursor = getDatabase().rawQuery(query.toString(), null);

            while (cursor.moveToNext()) {
                color = buildEntity(cursor, false);
                result.add(color);
            }

            cursor.close();
        } catch (SQLiteException e) {
            query = new StringBuilder();
            query.append("select id, code, name, lab_l, lab_a, lab_b, lch_l, lch_c, lch_h, rgb_r, rgb_g, rgb_b, row_index, col_index, fkgrid, colorcard");
            query.append(" from color ");
            query.append(" where colorcard = ").append(a_id);
            query.append(" order by row_index asc, col_index asc");

            cursor = getDatabase().rawQuery(query.toString(), null);

            while (cursor.moveToNext()) {
                color = buildEntity(cursor, false);
                result.add(color);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Searches color names in two passes and appends the second to the first: colors whose card
     * has a product in the current language, then colors that belong to a grid. The passes are not
     * merged, so a color that satisfies both is listed once per pass.
     */
    public List<Color> searchColorsByName(String a_text){
        List<Color> result = new ArrayList<Color>();
        StringBuilder query;

        Cursor cursor;
        Color color;

        LanguageDataSource languageDataSource = new LanguageDataSource(context);
        int language_id = languageDataSource.getLanguage().getId();

        // The search text is bound as a parameter instead of being pasted into the SQL
        String[] args = new String[]{String.valueOf(a_text)};

        // String.valueOf turns a null text into the word null, which is then searched for.
        query = new StringBuilder();
        query.append("select c.id, c.code, c.name, c.lab_l, c.lab_a, c.lab_b, c.lch_l, c.lch_c, c.lch_h, c.rgb_r, c.rgb_g, c.rgb_b, c.row_index, c.col_index, c.fkgrid, c.colorcard, p.name as productname, p.id as productid, c.img_bytes");
        query.append(" from color c left join product p on c.colorcard=p.fkcolcard ");
        // The text is wrapped in % wildcards and compared without regard to case, so it matches
        // anywhere in the name; a % or _ inside the text also acts as a wildcard.
        query.append(" where c.name like('%' || ? || '%') COLLATE NOCASE ");
        // Testing p.fklanguage in the where clause keeps only colors whose card has a product in
        // the current language. A color appears once for each such product.
        query.append(" and p.fklanguage=").append(language_id);
        query.append(" order by c.name asc");

        try {
            /*CERCA COLORI DI PRODOTTI*/
            cursor = getDatabase().rawQuery(query.toString(), args);

            while (cursor.moveToNext()) {
                // true selects the product column layout in buildEntity: product name at 16,
                // product id at 17 and image at 18.
                color = buildEntity(cursor, true);
                result.add(color);
            }
            cursor.close();

        } catch (SQLiteException e) {
            query = new StringBuilder();
            query.append("select c.id, c.code, c.name, c.lab_l, c.lab_a, c.lab_b, c.lch_l, c.lch_c, c.lch_h, c.rgb_r, c.rgb_g, c.rgb_b, c.row_index, c.col_index, c.fkgrid, c.colorcard, p.name as productname, p.id as productid");
            query.append(" from color c left join product p on c.colorcard=p.fkcolcard ");
            query.append(" where c.name like('%' || ? || '%') COLLATE NOCASE ");
            query.append(" and p.fklanguage=").append(language_id);
            query.append(" order by c.name asc");

            cursor = getDatabase().rawQuery(query.toString(), args);

            while (cursor.moveToNext()) {
                color = buildEntity(cursor, true);
                result.add(color);
            }
            cursor.close();
        }

        // The grid pass runs whatever the product pass returned, with the same bound text.
        try {
            /*CERCA COLORI DI GRIGLIA*/
            query = new StringBuilder();
            query.append("select c.id, c.code, c.name, c.lab_l, c.lab_a, c.lab_b, c.lch_l, c.lch_c, c.lch_h, c.rgb_r, c.rgb_g, c.rgb_b, c.row_index, c.col_index, c.fkgrid, c.colorcard, c.img_bytes");
            query.append(" from color c ");
            query.append(" where c.name like('%' || ? || '%') COLLATE NOCASE ");
            // Only colors attached to a grid are returned here, and they carry no product name.
            query.append(" and fkgrid is not null ");
            query.append(" order by c.name asc");

            cursor = getDatabase().rawQuery(query.toString(), args);

            while (cursor.moveToNext()) {
                color = buildEntity(cursor, false);
                result.add(color);
            }
            cursor.close();
        } catch (SQLiteException e) {
            query = new StringBuilder();
            query.append("select c.id, c.code, c.name, c.lab_l, c.lab_a, c.lab_b, c.lch_l, c.lch_c, c.lch_h, c.rgb_r, c.rgb_g, c.rgb_b, c.row_index, c.col_index, c.fkgrid, c.colorcard");
            query.append(" from color c ");
            query.append(" where c.name like('%' || ? || '%') COLLATE NOCASE ");
            query.append(" and fkgrid is not null ");
            query.append(" order by c.name asc");

            cursor = getDatabase().rawQuery(query.toString(), args);

            while (cursor.moveToNext()) {
                color = buildEntity(cursor, false);
                result.add(color);
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Maps one row to a Color by column position, so every select list must begin with the same
     * sixteen columns in the same order. setProductName says whether product name and id follow at
     * 16 and 17, which moves the image column from 16 to 18.
     */
    private Color buildEntity(Cursor a_cursor, boolean setProductName) {
        Color result;

        result = new Color();

        result.setId(a_cursor.getInt(0));
        result.setCode(a_cursor.getString(1));
        result.setName(a_cursor.getString(2));
        result.setCieL(a_cursor.getDouble(3));
        result.setCieA(a_cursor.getDouble(4));
        result.setCieB(a_cursor.getDouble(5));
        result.setLchL(a_cursor.getDouble(6));
        result.setLchC(a_cursor.getDouble(7));
        result.setLchH(a_cursor.getDouble(8));
        result.setRgbR(a_cursor.getInt(9));
        result.setRgbG(a_cursor.getInt(10));
        result.setRgbB(a_cursor.getInt(11));
        result.setRowIndex(a_cursor.getInt(12));
        result.setColIndex(a_cursor.getInt(13));
        // The display color is computed from the Lab values with ColorUtils, not read from the rgb
        // columns.
        result.setDefaultColor(ColorUtils.LABToColor(result.getCieL(), result.getCieA(), result.getCieB()));

        if (setProductName){
            result.setFkgrid(a_cursor.getInt(14));
            result.setFkcolorcard(a_cursor.getInt(15));
            result.setJoinProductName(a_cursor.getString(16));
            result.setJoinProductId(a_cursor.getInt(17));

            try{
                // Fallback queries have no image column, so this read fails; the error is
                // swallowed and the image stays unset.
                result.setImgBytes(a_cursor.getBlob(18));
            } catch (Exception e){
                Log.d("", "");
            }
        } else{
            // INDEX A 14 PER QUERY DI ACCESSO A DATABASE IN CUI NON VIENE PASSATA LA JOIN product
            result.setFkgrid(a_cursor.getInt(14));
            result.setFkcolorcard(a_cursor.getInt(15));

            try{
                result.setImgBytes(a_cursor.getBlob(16));
            } catch (Exception e){
                Log.d("", "");
            }
        }

        return result;
    }
}
