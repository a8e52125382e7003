/*
 * Reads decorative categories and their products from the catalogue database in the language that
 * LanguageDataSource.getLanguage resolves. Each category query first gets that language id and
 * puts it into the SQL. It then walks the cursor and maps each row through
 * buildDecorativeCategoryEntity, which reads columns by position. Product lookups are handed to
 * ProductDataSource.
 */
package com.jalvanor.identikolor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvanor.identikolor.entities.DecorativeCategory;
import com.jalvanor.identikolor.entities.Language;
import com.jalvanor.identikolor.entities.Product;

import java.util.ArrayList;
import java.util.List;

public class DecorativeDataSource extends EURODataSource {
	
	public DecorativeDataSource(Context context) {
		super(context);
	}

	/**
	 * Returns only rows with visible = 1 in the current language, sorted by rec_order. An empty
	 * table yields an empty list, not null.
	 */
	public List<DecorativeCategory> getAllCategories() {
		List<DecorativeCategory> decorativeCategories = new ArrayList<DecorativeCategory>();
		
		LanguageDataSource languageDataSource = new LanguageDataSource(context);
		Language lang = languageDataSource.getLanguage();
		int langId = lang.getId();
		
		String selectQuery = "select id, name, rec_order from category "
				+ " where visible = 1 and fklanguage = " + langId + " order by rec_order asc";
		
        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        
        while (cursor.moveToNext()) {
        	DecorativeCategory decorativeCategory = buildDecorativeCategoryEntity(cursor);
        	
        	decorativeCategories.add(decorativeCategory);
        }
        
        cursor.close();
		
		return decorativeCategories;
	}
	
	/**
	 * Keeps a category only if at least one product in the same language has flag_decorativo = 1
	 * and points to it. Unlike getAllCategories, it applies no visible filter to the categories
	 * themselves.
	 */
	public List<DecorativeCategory> getAllDecorativeCategoriesWithProducts() {
		List<DecorativeCategory> decorativeCategories = new ArrayList<DecorativeCategory>();
		
		LanguageDataSource languageDataSource = new LanguageDataSource(context);
		Language lang = languageDataSource.getLanguage();
		int langId = lang.getId();
		
		String selectQuery = "select id, name, rec_order from category "
				+ " where id in (select DISTINCT c.id from category c join product p on c.id=p.fkcategory where p.flag_decorativo = 1 and p.fklanguage=" + langId + " and c.fklanguage=" + langId + ")"
				+ " and fklanguage = " + langId + " order by rec_order asc";
	
        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        
        while (cursor.moveToNext()) {
        	DecorativeCategory decorativeCategory = buildDecorativeCategoryEntity(cursor);
        	
        	decorativeCategories.add(decorativeCategory);
        }
        
        cursor.close();
		
		return decorativeCategories;
	}
	
	public List<Product> getProductsByCategory(DecorativeCategory category) {
		List<Product> products = new ArrayList<Product>();
		
		ProductDataSource productDataSource = new ProductDataSource(context);
		// Passes true, so only the category's decorative products come back; the list created
		// above is replaced by this result.
		products = productDataSource.getByCategory(category.getId(), true);
		
		return products;
	}
	
	private DecorativeCategory buildDecorativeCategoryEntity(Cursor cursor) {
		DecorativeCategory category = new DecorativeCategory();
		
		// Positions 0, 1 and 2 follow the select order id, name, rec_order used by both queries,
		// so either select list must keep that order.
		category.setId(cursor.getInt(0));
    	category.setName(cursor.getString(1));
    	category.setRecOrder(cursor.getInt(2));
		
		return category;
	}

}
