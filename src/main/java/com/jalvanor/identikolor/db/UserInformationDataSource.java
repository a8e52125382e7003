/*
 * Keeps one user profile as row id 1 of user_informations and the user's in-app purchases in the
 * purchases table. Each purchase's product, receipt and status are encrypted with IAPSecurity,
 * using the user's email. create and update write the profile, move the password hash into shared
 * preferences and store the user's products as verified, all in one transaction. getInformations
 * reads the row back and attaches the verified products. storePurchase,
 * getNotVerifiedPurchaseToken and deleteNotVerifiedPurchase read the stored email first, so row 1
 * must exist before they are called.
 */
package com.jalvanor.identikolor.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.Launcher;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.inapp_purchases.IAPSecurity;
import com.jalvanor.identikolor.inapp_purchases.IAPUtils;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class UserInformationDataSource extends EUROProjectsDataSource
{
	public UserInformationDataSource(Context context) {
		super(context);

	}

	/**
	 * Only row id 1 is checked; an empty table gives false.
	 */
	public boolean isInformazionsPresent()
	{
		boolean result = false;
		Cursor c = getDatabase().rawQuery("select * from user_informations where id=?", new String[] { "1" });
		if (c.moveToNext()) {
			result = true;
		}
		c.close();
		return result;
	}

	/**
	 * Builds a guest profile in memory without touching the database.
	 */
	public UserInformation getGuestUser()
	{
		UserInformation ui = new UserInformation();
		ui.setEmail("guest@paintstore.example");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The database name comes from the guest_user_db_name preference and defaults to "0" when
		// that preference is missing.
		ui.setDbName(prefs.getString("guest_user_db_name", "0"));

		// The password hash is the SHA-1 of a fixed string. If the digest or encoding is
		// unavailable, the error is only printed and the profile is returned without a hash.
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update("guestguest".getBytes("UTF-8"));
			byte[] digest = md.digest();
			ui.setPasswordSHA1(Launcher.byteArrayToString(digest));
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return ui;
	}

	/**
	 * Returns null when row id 1 is missing. Columns are read by position from 1, skipping the id
	 * column, so the setters must follow the table's column order; adding or moving a column
	 * shifts every later field.
	 */
	public UserInformation getInformations()
	{
		UserInformation ui = null;
		Cursor c = getDatabase().rawQuery("select * from user_informations where id=?", new String[]{"1"});
		if (c.moveToNext()) {
			ui = new UserInformation();
			int c_pointer = 1;
			ui.setFirstName(c.getString(c_pointer++));
			ui.setLastName(c.getString(c_pointer++));
			ui.setStreetAddress(c.getString(c_pointer++));
			ui.setCity(c.getString(c_pointer++));
			ui.setZipCode(c.getString(c_pointer++));
			ui.setState(c.getString(c_pointer++));
			ui.setPhone(c.getString(c_pointer++));
			ui.setEmail(c.getString(c_pointer++));
			ui.setFidelityCard(c.getString(c_pointer++));
			ui.setPointsBalance(c.getInt(c_pointer++));
			ui.setConsumerUser(c.getInt(c_pointer++) != 0);

			// corporate_name and vat may be null. Then the setter is skipped, but the pointer
			// still advances so later columns stay aligned.
			if (c.isNull(c_pointer) == false)ui.setCorporateName(c.getString(c_pointer++));
			else c_pointer++;

			if (c.isNull(c_pointer) == false)ui.setVat(c.getString(c_pointer++));
			else c_pointer++;

			// login_type holds the int from LoginType.getValue(), and valueOf maps it back.
			ui.setLoginType(UserInformation.LoginType.valueOf(c.getInt(c_pointer++)));
			ui.setToken(c.getString(c_pointer++));
			ui.setDbName(c.getString(c_pointer++));
			ui.setMarketingAccept(c.getInt(c_pointer++) != 0);
			ui.setProfilingAccept(c.getInt(c_pointer++) != 0);

			// The picture is the PNG blob written by create or update; a null blob leaves the
			// picture unset.
			byte[] profileImageBlob = c.getBlob(c_pointer++);
			if (profileImageBlob != null) ui.setPicture(BitmapFactory.decodeByteArray(profileImageBlob, 0, profileImageBlob.length));

			ui.setSocialToken(c.getString(c_pointer++));

			// Passwords come from shared preferences, not the table. create and update remove the
			// plain password entry, so after them the password reads as the empty default.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			ui.setPassword(prefs.getString(context.getString(R.string.password_key), ""));
			ui.setPasswordSHA1(prefs.getString(context.getString(R.string.password_sha1_key), ""));

			// Retrieving purchased products
			ui.setProducts(getVerifiedProducts(ui.getEmail()));
		}

		c.close();
		return ui;
	}

	/**
	 * Inserts the profile as row id 1 and the user's products as verified purchases, in one
	 * transaction. If row 1 already exists, SQLiteDatabase.insert returns -1 without throwing, and
	 * the purchases are still stored.
	 */
	public void create(UserInformation uInfo)
	{
		getDatabase().beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put("first_name", uInfo.getFirstName() );
		cv.put("last_name", uInfo.getLastName());
		cv.put("street_address", uInfo.getStreetAddress() );
		cv.put("city", uInfo.getCity());
		cv.put("zipcode", uInfo.getZipCode());
		cv.put("state", uInfo.getState() );
		cv.put("phone", uInfo.getPhone() );
		cv.put("email", uInfo.getEmail() );
		cv.put("fidelity_card", uInfo.getFidelityCard() );
		cv.put("id", "1" );
		cv.put("is_consumer_user", uInfo.isConsumerUser());
		cv.put("corporate_name", uInfo.getCorporateName());
		cv.put("vat", uInfo.getVat());
		cv.put("login_type", uInfo.getLoginType().getValue());
		cv.put("token", uInfo.getToken());
		cv.put("db_name", uInfo.getDbName());
		cv.put("marketing_accept", uInfo.isMarketingAccept());
		cv.put("profiling_accept", uInfo.isProfilingAccept());
		cv.put("social_token", uInfo.getSocialToken());
		if (uInfo.getPicture() != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 is ignored.
			uInfo.getPicture().compress(Bitmap.CompressFormat.PNG, 0, bos);
			cv.put("picture", bos.toByteArray());
		}

		// The hash goes to shared preferences, not the table. commit writes synchronously, so the
		// preference is on disk before the insert.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(context.getString(R.string.password_key));
		editor.putString(context.getString(R.string.password_sha1_key), uInfo.getPasswordSHA1());
		editor.commit();

		getDatabase().insert("user_informations", null, cv);

		// Storing purchases
		storePurchases(uInfo);

		// Without setTransactionSuccessful, endTransaction would roll back the profile insert and
		// the purchases together.
		getDatabase().setTransactionSuccessful();
		getDatabase().endTransaction();
	}

	/**
	 * Rewrites row id 1 in place. Purchases whose status decrypts as verified are deleted, then
	 * the user's current product list is stored as verified, so pending purchases survive an
	 * update.
	 */
	public void update(UserInformation uInfo)
	{
		getDatabase().beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put("first_name", uInfo.getFirstName() );
		cv.put("last_name", uInfo.getLastName());
		cv.put("street_address", uInfo.getStreetAddress() );
		cv.put("city", uInfo.getCity());
		cv.put("zipcode", uInfo.getZipCode());
		cv.put("state", uInfo.getState() );
		cv.put("phone", uInfo.getPhone() );
		cv.put("email", uInfo.getEmail() );
		cv.put("fidelity_card", uInfo.getFidelityCard() );
		cv.put("id", "1" );
		cv.put("is_consumer_user", uInfo.isConsumerUser());
		cv.put("corporate_name", uInfo.getCorporateName());
		cv.put("vat", uInfo.getVat());
		cv.put("login_type", uInfo.getLoginType().getValue());
		cv.put("token", uInfo.getToken());
		cv.put("db_name", uInfo.getDbName());
		cv.put("marketing_accept", uInfo.isMarketingAccept());
		cv.put("profiling_accept", uInfo.isProfilingAccept());
		cv.put("social_token", uInfo.getSocialToken());
		if (uInfo.getPicture() != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			uInfo.getPicture().compress(Bitmap.CompressFormat.PNG, 0, bos);
			cv.put("picture", bos.toByteArray());
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(context.getString(R.string.password_key));
		editor.putString(context.getString(R.string.password_sha1_key), uInfo.getPasswordSHA1());
		editor.commit();

		getDatabase().update("user_informations", cv, "id=?", new String[]{"1"});

		// Deleting verified purchases
		deleteVerifiedPurchases(uInfo);

		// Storing purchases
		storePurchases(uInfo);

		getDatabase().setTransactionSuccessful();
		getDatabase().endTransaction();
	}

	/**
	 * Returns the decrypted receipt of the first matching product row that is not verified online,
	 * or null when none matches. The email is read without checking moveToNext, so row 1 must
	 * exist.
	 */
	public String getNotVerifiedPurchaseToken(String purchase)
	{
		Cursor ucs = getDatabase().rawQuery("SELECT email FROM user_informations WHERE id=?", new String[] { "1" } );
		ucs.moveToNext();
		String email = ucs.getString(0);
		ucs.close();

		Cursor pCursor  = getDatabase().rawQuery("select * from purchases", null);

		while(pCursor.moveToNext()) {
			// Only a status equal to PurchaseVerifiedOnline is skipped; any other decrypted status
			// counts as not verified here.
			if (IAPSecurity.decryptData(email, pCursor.getBlob(pCursor.getColumnIndex("is_verified"))).equals("PurchaseVerifiedOnline")) continue;
			else {
				String product = IAPSecurity.decryptData(email, pCursor.getBlob(pCursor.getColumnIndex("product")));
				if (product.equals(purchase)) {
					String token = IAPSecurity.decryptData(email, pCursor.getBlob(pCursor.getColumnIndex("receipt")));
					return token;
				}
			}
		}

		return null;
	}

	/**
	 * Collects the still-encrypted product blobs of verified rows and deletes them only after the
	 * cursor is closed. Rows whose status is empty or PurchaseNotVerifiedOnline are kept.
	 */
	public void deleteVerifiedPurchases(UserInformation uInfo)
	{
		Cursor pCursor = getDatabase().rawQuery("select * from purchases", null);

		List<byte[]> verifiedPurchases = new ArrayList<byte[]>();
		while(pCursor.moveToNext()) {
			byte[] encryptedVerified = pCursor.getBlob(pCursor.getColumnIndex("is_verified"));
			String verified = IAPSecurity.decryptData(uInfo.getEmail(), encryptedVerified);

			// Not considering verification byte arrays that can't be decrypted
			// or not-verified products
			if (verified.equals("") || verified.equals("PurchaseNotVerifiedOnline")) continue;
			else {
				byte[] encryptedProduct = pCursor.getBlob(pCursor.getColumnIndex("product"));
				verifiedPurchases.add(encryptedProduct);
			}
		}
		pCursor.close();

		for (byte[] product : verifiedPurchases) {
			// delete takes only string arguments, so rows are matched through SQLite's hex(),
			// which returns upper-case text. The Java hex is upper-cased to match: a blob {0x0a,
			// 0xff} must compare as "0AFF". Every row with an equal product blob is removed.
			getDatabase().delete("purchases", "hex(product)=?", new String[]{ IAPUtils.byteArrayToHex(product).toUpperCase() });
		}
	}

	/**
	 * Removes pending rows for one product, so storePurchase can replace them with a verified row.
	 * Rows whose status is empty or already verified are kept.
	 */
	private void deleteNotVerifiedPurchase(String purchase)
	{
		Cursor ucs = getDatabase().rawQuery("SELECT email FROM user_informations WHERE id=?", new String[] { "1" } );
		ucs.moveToNext();
		String email = ucs.getString(0);
		ucs.close();

		Cursor pCursor = getDatabase().rawQuery("select * from purchases", null);

		while(pCursor.moveToNext()) {
			String verified = IAPSecurity.decryptData(email, pCursor.getBlob(pCursor.getColumnIndex("is_verified")));
			// Not considering verification byte arrays that can't be decrypted
			// or verified products
			if (verified.equals("") || verified.equals("PurchaseVerifiedOnline")) continue;
			else {
				byte[] encryptedProduct = pCursor.getBlob(pCursor.getColumnIndex("product"));
				String product = IAPSecurity.decryptData(email, encryptedProduct);
				if (product.equals(purchase)) getDatabase().delete("purchases", "hex(product)=?", new String[]{ IAPUtils.byteArrayToHex(encryptedProduct) });
			}
		}
		pCursor.close();
	}

	/**
	 * Returns, decrypted with the given email, the product of every row whose status is anything
	 * other than PurchaseNotVerifiedOnline.
	 */
	private String[] getVerifiedProducts(String email)
	{
		ArrayList<String> products = new ArrayList<String>();

		Cursor pCursor = getDatabase().rawQuery("select * from purchases", null);
		while(pCursor.moveToNext()) {
			if (IAPSecurity.decryptData(email, pCursor.getBlob(pCursor.getColumnIndex("is_verified"))).equals("PurchaseNotVerifiedOnline")) continue;
			else {
				products.add(IAPSecurity.decryptData(email, pCursor.getBlob(pCursor.getColumnIndex("product"))));
			}
		}
		pCursor.close();

		// An empty purchases table gives an empty array, not null.
		String[] productsArray = new String[products.size()];
		System.arraycopy(products.toArray(), 0, productsArray, 0, productsArray.length);

		return productsArray;
	}

	/**
	 * Each product becomes a new row with no receipt. Existing rows are not checked, so calling
	 * this again without deleting first adds duplicate rows.
	 */
	private void storePurchases(UserInformation uInfo)
	{
		for (String product : uInfo.getPurchasedProducts()) {
			// Purchases coming with the user information are stored as verified
			byte[] encrypted = IAPSecurity.encryptData(uInfo.getEmail(), product);
			byte[] encryptedVerified = IAPSecurity.encryptData(uInfo.getEmail(), "PurchaseVerifiedOnline");
			ContentValues pCV = new ContentValues();
			pCV.put("product", encrypted);
			pCV.put("is_verified", encryptedVerified);
			getDatabase().insert("purchases", null, pCV);
		}
	}

	/**
	 * Records one purchase under the stored email, with network stored as its status. When network
	 * is PurchaseVerifiedOnline, pending rows for the same product are removed first, so only the
	 * verified row remains. A null token leaves receipt unset.
	 */
	public void storePurchase(String purchase, String token, String network)
	{
		Cursor ucs = getDatabase().rawQuery("SELECT email FROM user_informations WHERE id=?", new String[] { "1" } );
		ucs.moveToNext();
		String email = ucs.getString(0);
		ucs.close();

		ContentValues pCV = new ContentValues();

		if (network.equals("PurchaseVerifiedOnline")) deleteNotVerifiedPurchase(purchase);

		pCV.put("product", IAPSecurity.encryptData(email, purchase));
		if (token != null) pCV.put("receipt",IAPSecurity.encryptData(email, token));
		pCV.put("is_verified", IAPSecurity.encryptData(email, network));
		getDatabase().insert("purchases", null, pCV);
	}

	/**
	 * Clears the whole purchases table, whatever the rows' status.
	 */
	public void deletePurchases() { getDatabase().delete("purchases", null, null); }

	/**
	 * Removes row id 1 whatever uInfo holds, then every purchase row. Unlike create and update,
	 * this runs outside a transaction.
	 */
	public void delete(UserInformation uInfo)
	{
		getDatabase().delete("user_informations", "id=?", new String[]{"1"});

		// All IAPs are deleted without distinguishing verified from not verified ones
		deletePurchases();
	}
}
