/*
 * Loads paint products from the catalogue database in the current language and maps each row to a
 * Product. Every query that builds a Product selects the same 29 columns in the same order, and
 * buildEntity reads them by position, so the select lists and buildEntity must change together.
 * When an image, card or texture blob is null, buildEntity calls getFieldDefaultLanguage to load
 * that blob from the language-1 row of the same product. A single product can therefore cost up to
 * three extra queries.
 */
package com.jalvanor.identikolor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Language;
import com.jalvanor.identikolor.entities.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductDataSource extends EURODataSource {

  public ProductDataSource(Context context) {
    super(context);
  }

  /**
   * Returns visible products in the current language sorted by listing_order. INTERIOR keeps
   * products flagged interior and not exterior, and EXTERIOR is the mirror, so a product flagged
   * for both matches neither.
   */
  public List<Product> getPaintProductsWithFlags(Product.Use use, boolean decorative) {
    List<Product> products = new ArrayList<Product>();

    LanguageDataSource languageDataSource = new LanguageDataSource(context);
    Language lang = languageDataSource.getLanguage();
    int langId = lang.getId();

    StringBuilder selectQueryBuilder = new StringBuilder();
    selectQueryBuilder.append("select id, fkcolcard, category_name, name, code, descr, long_descr, flag_exterior, flag_interior, flag_acqua, flag_solvente, flag_decorativo, resa, resa_unit, avg_price, doc_, doc_amb, doc_sic, doc_bro, doc_tec, doc_tex, url_web, url_video, url_img, img_ext, img_bytes, card_bytes, tex_bytes, listing_order");
    selectQueryBuilder.append(" from product ");
    selectQueryBuilder.append(" where fklanguage = ").append(langId);
    selectQueryBuilder.append(" and visible = 1");
    selectQueryBuilder.append(" and ");

    if (use.equals(Product.Use.INTERIOR)) {
      selectQueryBuilder.append("flag_interior = 1 and flag_exterior = 0");
    } else if (use.equals(Product.Use.EXTERIOR)) {
      selectQueryBuilder.append("flag_exterior = 1 and flag_interior = 0");
    }

    selectQueryBuilder.append(" and flag_decorativo = ");

    // True selects flag_decorativo = 1 and false selects 0, so a call returns one group and never
    // both.
    if (decorative) {
      selectQueryBuilder.append("1");
    } else {
      selectQueryBuilder.append("0");
    }

    selectQueryBuilder.append(" order by listing_order ");

    SQLiteDatabase db = getDatabase();

    Cursor cursor = db.rawQuery(selectQueryBuilder.toString(), null);

    // Images are decoded for every row, so a large result costs one bitmap decode per blob.
    while (cursor.moveToNext()) {
      Product product = buildEntity(cursor, true);

      products.add(product);
    }

    cursor.close();

    return products;
  }

  public List<Product> getPaintProductsForColor(Color color) {
    List<Product> products = new ArrayList<Product>();

    LanguageDataSource languageDataSource = new LanguageDataSource(context);
    Language lang = languageDataSource.getLanguage();
    int langId = lang.getId();
    int colorId = color.getId();

    // Joins product_color to product on fkproduct and requires both rows in the current language.
    // A product appears once for each matching product_color row.
    String selectQuery =
        "select id, fkcolcard, category_name, name, code, descr, long_descr, flag_exterior, flag_interior, flag_acqua, flag_solvente, flag_decorativo, resa, resa_unit, avg_price, doc_, doc_amb, doc_sic, doc_bro, doc_tec, doc_tex, url_web, url_video, url_img, img_ext, img_bytes, card_bytes, tex_bytes, listing_order from product_color c join product p on c.fkproduct = p.id where c.fklanguage = "
            + langId + " and p.fklanguage = " + langId + " and visible = 1"
            + " and fkcolor = " + colorId + " order by listing_order ";

    SQLiteDatabase db = getDatabase();

    Cursor cursor = db.rawQuery(selectQuery, null);

    while (cursor.moveToNext()) {
      Product product = buildEntity(cursor, true);

      products.add(product);
    }

    cursor.close();

    return products;
  }

  /**
   * Uses the same visible, language and listing_order rules as getPaintProductsWithFlags, narrowed
   * to one category id; decorative picks flag_decorativo 1 or 0.
   */
  public List<Product> getByCategory(int categoryId, boolean decorative) {
    List<Product> products = new ArrayList<Product>();

    LanguageDataSource languageDataSource = new LanguageDataSource(context);
    Language lang = languageDataSource.getLanguage();
    int langId = lang.getId();

    StringBuilder selectQueryBuilder = new StringBuilder();
    selectQueryBuilder.append("select id, fkcolcard, category_name, name, code, descr, long_descr, flag_exterior, flag_interior, flag_acqua, flag_solvente, flag_decorativo, resa, resa_unit, avg_price, doc_, doc_amb, doc_sic, doc_bro, doc_tec, doc_tex, url_web, url_video, url_img, img_ext, img_bytes, card_bytes, tex_bytes, listing_order");
    selectQueryBuilder.append(" from product ");
    selectQueryBuilder.append(" where fklanguage = ").append(langId);
    selectQueryBuilder.append(" and visible = 1");
    selectQueryBuilder.append(" and fkcategory = ").append(categoryId);
    if (decorative) {
      selectQueryBuilder.append(" and flag_decorativo = 1");
    } else {
      selectQueryBuilder.append(" and flag_decorativo = 0");
    }
    selectQueryBuilder.append(" order by listing_order ");

    SQLiteDatabase db = getDatabase();

    Cursor cursor = db.rawQuery(selectQueryBuilder.toString(), null);

    while (cursor.moveToNext()) {
      Product product = buildEntity(cursor, true);

      products.add(product);
    }

    cursor.close();

    return products;
  }

  public Product getByKey(int productId) {
    LanguageDataSource languageDataSource = new LanguageDataSource(context);
    Language lang = languageDataSource.getLanguage();
    int langId = lang.getId();

    // There is no visible filter, so a hidden product is still found by id; null is returned when
    // the id has no row in the current language.
    String selectQuery =
        "select id, fkcolcard, category_name, name, code, descr, long_descr, flag_exterior, flag_interior, flag_acqua, flag_solvente, flag_decorativo, resa, resa_unit, avg_price, doc_, doc_amb, doc_sic, doc_bro, doc_tec, doc_tex, url_web, url_video, url_img, img_ext, img_bytes, card_bytes, tex_bytes, listing_order from product "
            + " where fklanguage = " + langId + " and id = " + productId;

    SQLiteDatabase db = getDatabase();

    Cursor cursor = db.rawQuery(selectQuery, null);

    Product product = null;

    if (cursor.moveToNext()) {
      product = buildEntity(cursor, true);
    }

    cursor.close();

    return product;
  }

  public Product getByColCard(int colCardId) {
    LanguageDataSource languageDataSource = new LanguageDataSource(context);
    Language lang = languageDataSource.getLanguage();
    int langId = lang.getId();

    // Several products may share a colour card. Only the first row is returned, and with no order
    // by, which one is not fixed.
    String selectQuery =
        "select id, fkcolcard, category_name, name, code, descr, long_descr, flag_exterior, flag_interior, flag_acqua, flag_solvente, flag_decorativo, resa, resa_unit, avg_price, doc_, doc_amb, doc_sic, doc_bro, doc_tec, doc_tex, url_web, url_video, url_img, img_ext, img_bytes, card_bytes, tex_bytes, listing_order from product "
            + " where fklanguage = " + langId + " and fkcolcard = " + colCardId;

    SQLiteDatabase db = getDatabase();

    Cursor cursor = db.rawQuery(selectQuery, null);

    Product product = null;

    if (cursor.moveToNext()) {
      product = buildEntity(cursor, true);
    }

    cursor.close();

    return product;
  }

  /**
   * The field is placed into the SQL as a column name, and buildEntity passes img_bytes,
   * card_bytes or tex_bytes. It returns null when the language-1 row is missing, its blob is null,
   * or BitmapFactory cannot decode the bytes.
   */
  private Bitmap getFieldDefaultLanguage(String field, int productId) {
    String selectQuery =
        "select " + field + " from product " + " where id = " + productId + " and fklanguage = 1";

    SQLiteDatabase db = getDatabase();

    Cursor cursor = db.rawQuery(selectQuery, null);

    Bitmap img = null;

    if (cursor.moveToNext()) {

      byte[] imgBytes = cursor.getBlob(0);

      if (imgBytes != null) {
        img = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
        cursor.close();

        return img;
      }

    }

    cursor.close();
    return null;
  }

  public List<Product> searchProductsByName(String query) {
    List<Product> products = new ArrayList<Product>();

    LanguageDataSource languageDataSource = new LanguageDataSource(context);
    Language lang = languageDataSource.getLanguage();
    int langId = lang.getId();

    // The search has no visible filter, sorts by name, and ignores ASCII case through NOCASE. The
    // text is wrapped in %, so "mat" matches any name containing it, and a % or _ in the user's
    // text also acts as a wildcard.
    String selectQuery =
        "select id, fkcolcard, category_name, name, code, descr, long_descr, flag_exterior, flag_interior, flag_acqua, flag_solvente, flag_decorativo, resa, resa_unit, +avg_price, doc_, doc_amb, doc_sic, doc_bro, doc_tec, doc_tex, url_web, url_video, url_img, img_ext, img_bytes, card_bytes, tex_bytes, listing_order from product "
            + " where name like(?) COLLATE NOCASE and fklanguage = " + langId + " order by name asc";

    SQLiteDatabase db = getDatabase();

    // The search text is bound as a parameter so quotes in it cannot alter the query
    Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + query + "%" });

    while (cursor.moveToNext()) {
      // False skips bitmap decoding and the fallback queries, so search results carry no images.
      Product product = buildEntity(cursor, false);

      products.add(product);
    }

    cursor.close();

    return products;
  }

  private Product buildEntity(Cursor cursor, boolean withImg) {
    Product product = new Product();

    product.setId(cursor.getInt(0));
    product.setColorCardId(cursor.getInt(1));
    product.setCategoryName(cursor.getString(2));
    product.setName(cursor.getString(3));
    product.setCode(cursor.getString(4));
    product.setDescription(cursor.getString(5));
    product.setLongDescription(cursor.getString(6));
    // A flag becomes true only for the value 1; any other number, including 0, gives false.
    product.setExterior(cursor.getInt(7) == 1);
    product.setInterior(cursor.getInt(8) == 1);
    product.setAcqua(cursor.getInt(9) == 1);
    product.setSolvente(cursor.getInt(10) == 1);
    product.setDecorativo(cursor.getInt(11) == 1);
    product.setResa(cursor.getDouble(12));
    product.setResaUnit(cursor.getString(13));
    product.setAvgPrice(cursor.getDouble(14));
    product.setDoc(cursor.getString(15));
    product.setDocAmb(cursor.getString(16));
    product.setDocSic(cursor.getString(17));
    product.setDocBro(cursor.getString(18));
    product.setDocTec(cursor.getString(19));
    product.setDocTex(cursor.getString(20));
    product.setUrlWeb(cursor.getString(21));
    product.setUrlVideo(cursor.getString(22));
    product.setUrlImg(cursor.getString(23));
    product.setImgExt(cursor.getString(24));

    // The blob is read even when withImg is false; only the decoding and the fallback lookup
    // depend on the flag.
    byte[] imgBytes = cursor.getBlob(25);

    if (withImg) {
      if (imgBytes != null) {
        Bitmap img = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
        product.setImg(img);
      } else {
        // A null blob in the current language is replaced by the same product's image from
        // language 1, which may itself be null.
        product.setImg(getFieldDefaultLanguage("img_bytes", product.getId()));
      }
    }

    byte[] cardImgBytes = cursor.getBlob(26);

    if (withImg) {
      if (cardImgBytes != null) {
        Bitmap cardImg = BitmapFactory.decodeByteArray(cardImgBytes, 0, cardImgBytes.length);
        product.setCardImg(cardImg);
      } else {
        // This is the same fallback as for img_bytes, applied to card_bytes.
        product.setCardImg(getFieldDefaultLanguage("card_bytes", product.getId()));
      }
    }

    byte[] texImgBytes = cursor.getBlob(27);

    if (withImg) {
      if (texImgBytes != null) {
        Bitmap texImg = BitmapFactory.decodeByteArray(texImgBytes, 0, texImgBytes.length);
        product.setTexture(texImg);
      } else {
        // This is the same fallback, applied to tex_bytes.
        product.setTexture(getFieldDefaultLanguage("tex_bytes", product.getId()));
      }
    }

    // Index 28 is the last column, listing_order, which the list queries also sort on.
    product.setListingOrder(cursor.getInt(28));

    return product;
  }
}
