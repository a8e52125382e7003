/*
 * Reads shops from the customers table and maps each row to a Shop. The shop whose id matches the
 * favourite id from FavouriteShopDataSource is marked as bookmarked. getAll, getById and
 * findShopByBook differ only in their filter, and all of them build rows through buildEntity.
 */
package com.jalvanor.identikolor.db;

import android.content.Context;
import android.database.Cursor;

import com.jalvanor.identikolor.entities.Shop;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class ShopDataSource extends EURODataSource {

    private final String TABLENAME = "customers";
    /**
     * The order here fixes the indexes that buildEntity reads, so both must change together.
     */
    private final String[] COLUMNS = new String[]{
            "id",
            "cliente",
            "ragsoc",
            "indirizzo",
            "località",
            "cap",
            "provincia",
            "nazione",
            "tel",
            "email",
            "latitude",
            "longitude",
            "book"};

    public ShopDataSource(Context context) {
        super(context);
    }

    public List<Shop> getAll(){
        List<Shop> shops = new ArrayList<Shop>();
        // Returns only customers whose upper-cased company equals NOV and whose classificazione is
        // one of the three listed values, sorted by ragsoc, which becomes the shop name.
        Cursor cursor = getDatabase().query(TABLENAME, COLUMNS, "upper(company)=? and (classificazione=? or classificazione=? or classificazione=?)",  new String[]{"NOV", "RIV", "RIVE", "FERRAMENTA"}, null, null, "ragsoc");
        // Favourite
        String favId = new FavouriteShopDataSource(this.context).getFavouriteShopId();

        // The favourite id is fetched once before the loop and passed to buildEntity for every
        // row.
        while (cursor.moveToNext()) {
            Shop shop = buildEntity(cursor, favId);
            shops.add(shop);
        }
        cursor.close();
        return shops;
    }
    public Shop getById(String id){
        Cursor cursor = getDatabase().query(TABLENAME, COLUMNS, "id=?",  new String[]{id}, null, null, null);

        // Favourite
        String favId = new FavouriteShopDataSource(this.context).getFavouriteShopId();

        Shop shop = null;
        // Returns null when no customer has this id; ProjectDataSource.buildEntity sets that
        // result on the project unchanged.
        while (cursor.moveToNext()) {
            shop = buildEntity(cursor, favId);
            break;
        }
        cursor.close();
        return shop;
    }
    public List<Shop> findShopByBook(){
        List<Shop> shops = new ArrayList<Shop>();
        // Selects customers whose book column is "1", without getAll's company or classification
        // filter and in no set order.
        Cursor cursor = getDatabase().query(TABLENAME, COLUMNS, "book=?",  new String[]{"1"}, null, null, null);

        String favId = new FavouriteShopDataSource(this.context).getFavouriteShopId();
        while (cursor.moveToNext()) {
            Shop shop = buildEntity(cursor, favId);
            shops.add(shop);
        }
        cursor.close();
        return shops;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // buid entity
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private Shop buildEntity(Cursor cursor, String favouriteShopId) {
        Shop shop = new Shop();
        shop.setId(cursor.getString(0));
        shop.setCode(cursor.getString(1));
        shop.setName(cursor.getString(2));
        shop.setAddress(cursor.getString(3));
        shop.setCity(cursor.getString(4));
        shop.setZipcode(cursor.getString(5));
        shop.setProvince(cursor.getString(6));
        shop.setCountry(cursor.getString(7));
        shop.setPhone(cursor.getString(8));
        shop.setEmail(cursor.getString(9));
        shop.setLatitude(cursor.getDouble(10));
        shop.setLongitude(cursor.getDouble(11));
        shop.setBookmark(cursor.getInt(12)==1 ? true : false);

        // The bookmark flag ends up reflecting only whether this shop is the stored favourite,
        // replacing the value just read from book.
        if (shop.getId().equals(favouriteShopId))
            shop.setBookmark(true);
        else
            shop.setBookmark(false);

        shop.setImage(null);
        return shop;
    }
}
