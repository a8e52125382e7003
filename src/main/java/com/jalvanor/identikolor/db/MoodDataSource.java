/*
 * Loads moods from the catalogue database in the language returned by
 * LanguageDataSource.getLanguage. getAll lists the visible moods in rec_order, and getById fetches
 * one. Both map rows through buildEntity by column position.
 */
package com.jalvanor.identikolor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvanor.identikolor.entities.Language;
import com.jalvanor.identikolor.entities.Mood;

import java.util.ArrayList;
import java.util.List;

public class MoodDataSource extends EURODataSource {
	
	public MoodDataSource(Context context) {
		super(context);
	}

	public List<Mood> getAll() {
		List<Mood> moods = new ArrayList<Mood>();
		
		LanguageDataSource languageDataSource = new LanguageDataSource(context);
		Language lang = languageDataSource.getLanguage();
		int langId = lang.getId();
		
		// Only visible = 1 rows are listed and rec_order sets their order; an empty result gives
		// an empty list.
		String selectQuery = "select id, name from mood "
				+ " where fklanguage = " + langId + " and visible = 1 order by rec_order asc";
		
        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        
        while (cursor.moveToNext()) {
        	Mood mood = buildEntity(cursor);
        	
        	moods.add(mood);
        }
        
        cursor.close();
		
		return moods;
	}
	
	public Mood getById(int id) {
		LanguageDataSource languageDataSource = new LanguageDataSource(context);
		Language lang = languageDataSource.getLanguage();
		int langId = lang.getId();
		
		// Filters on id and the current language, with no visibility condition; null is returned
		// when none matches.
		String selectQuery = "select id, name from mood "
				+ " where id = " + id + " and fklanguage = ?";
		
        SQLiteDatabase db = getDatabase();

        // The language id goes in as a bound argument, while the int id is already written into
        // the SQL text.
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(langId) });
        
        Mood mood = null;
        
        if (cursor.moveToNext()) {
        	mood = buildEntity(cursor);
        }
        
        cursor.close();
		
		return mood;
	}
	
	private Mood buildEntity(Cursor cursor) {
    	Mood mood = new Mood();
    	
    	// Positions 0 and 1 match the select list id, name shared by both queries.
    	mood.setId(cursor.getInt(0));
    	mood.setName(cursor.getString(1));
    	
    	return mood;
    }

}
