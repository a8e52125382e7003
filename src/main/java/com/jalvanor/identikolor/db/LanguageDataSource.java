/*
 * Resolves which language the app shows and loads language rows from the catalogue database.
 * getLanguage reads the stored preference and falls back to getDefaultLanguage, which tries the
 * device locale, then id 4, then the row with flag_app = 1. The iso and locale lookups and the
 * list are limited to the ids in langIds. Every row is mapped by buildEntity, which lowercases the
 * iso code.
 */
package com.jalvanor.identikolor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.entities.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageDataSource extends EURODataSource {

  private final String TABLE_NAME = "language";
  private final String[] COLUMNS = { "id", "iso", "long_name" };
  /**
   * This SQL fragment is appended after "in"; changing it changes which languages the iso and
   * locale lookups and getLanguageList can return.
   */
  private String langIds = "(1,4,5,10,20,6,2,8)";

  public LanguageDataSource(Context context) {
    super(context);
    langIds = "(1,4,5,10,20,6,2,8)";
  }

  /**
   * The data sources in this package call this at the start of their queries, so each call reads
   * the preference and queries the database again. The result is null only if getDefaultLanguage
   * finds nothing.
   */
  public Language getLanguage() {
    //Obtenemos el preference del idioma
    String language = PreferenceManager.getDefaultSharedPreferences(context).getString(
        context.getString(R.string.language_key), null);

    Language lang = null;

    //Si no está establecido, devolvemos el idioma correspondiente al iso del lenguage del pais
    if (language == null) {
      lang = getDefaultLanguage();
    } else {
      //Si está establecido obtenemos el idioma
      lang = getLanguageByIso(language);

      //Si el idioma extraido es null, establecemos el lenguaje por defecto
      if (lang == null) {
        lang = getDefaultLanguage();
      }

    }

    return lang;
  }

  public Language getLanguageByIso(String iso) {

    SQLiteDatabase db = getDatabase();

    // Both sides are lowercased, so "EN" and "en" match the same row; an iso whose id is outside
    // langIds gives null.
    Cursor cursor = db.query(TABLE_NAME, COLUMNS, "lower(iso)=? and id in " + langIds,
                             new String[] { iso.toLowerCase() }, null, null, null);
    Language lang = null;

    if (cursor.moveToNext()) {
      lang = buildEntity(cursor);
    }
    cursor.close();

    return lang;
  }

  public Language getLanguageById(int idLang) {
    SQLiteDatabase db = getDatabase();

    // There is no langIds filter here, so any stored language id can be returned.
    Cursor cursor = db.query(TABLE_NAME, COLUMNS, "id=?", new String[] { String.valueOf(idLang) },
                             null, null, null);
    Language lang = null;

    if (cursor.moveToNext()) {
      lang = buildEntity(cursor);
    }
    cursor.close();

    return lang;
  }

  public Language getDefaultLanguage() {
    //Obtenemos el iso del idioma del locale por defecto
    String iso = Locale.getDefault().getLanguage().toUpperCase();

    SQLiteDatabase db = getDatabase();

    Cursor cursor = db.query(TABLE_NAME, COLUMNS, "iso=? and id in" + langIds,
                             new String[] { iso }, null, null, null);
    Language lang = null;

    if (cursor.moveToNext()) {
      lang = buildEntity(cursor);
    }
    cursor.close();

    if (lang == null) {
      //Si no existe ninguna fila en esta consulta, asignamos el inglés
      lang = getEnglishLanguage();
    }

    //Si sigue siendo null, asignamos el idioma marcado con flag_app
    if (lang == null) {
      lang = getFirstLanguage();
    }

    return lang;
  }

  public Language getEnglishLanguage() {
    SQLiteDatabase db = getDatabase();

    // Looks up id 4 without the langIds filter; the result is null if that row is absent.
    Cursor cursor = db.query(TABLE_NAME, COLUMNS, "id=?", new String[] { "4" }, null, null, null);
    Language lang = null;

    if (cursor.moveToNext()) {
      lang = buildEntity(cursor);
    }
    cursor.close();

    return lang;
  }

  public Language getFirstLanguage() {
    SQLiteDatabase db = getDatabase();

    // Takes the first row with flag_app = 1, with no order by; the result is null if no row
    // carries the flag.
    Cursor cursor =
        db.query(TABLE_NAME, COLUMNS, "flag_app=?", new String[] { "1" }, null, null, null);

    Language lang = null;

    if (cursor.moveToNext()) {
      lang = buildEntity(cursor);
    }

    cursor.close();

    return lang;
  }

  public List<Language> getLanguageList() {
    SQLiteDatabase db = getDatabase();

    // There is no order by, so the list follows whatever order SQLite returns the rows in.
    Cursor cursor =
        db.query(TABLE_NAME, COLUMNS, "id in " + langIds, null, null, null, null);
    List<Language> langs = new ArrayList<Language>();

    while (cursor.moveToNext()) {
      langs.add(buildEntity(cursor));
    }

    cursor.close();

    return langs;
  }

  private Language buildEntity(Cursor cursor) {
    Language lang = new Language();

    lang.setId(cursor.getInt(0));
    // The column order id, iso, long_name comes from COLUMNS; the entity always holds the iso in
    // lowercase, whatever its case in the table.
    lang.setIso(cursor.getString(1).toLowerCase());
    lang.setName(cursor.getString(2));

    return lang;
  }
}
