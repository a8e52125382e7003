/*
 * Exercises the database data sources under Robolectric against the catalogue and projects
 * databases that the helpers open in the app's data folder. setUp resets both helper singletons
 * before each test, so every test reopens the databases in its fresh folder. tearDown restores the
 * default locale, which the language test changes. The tests cover a project's full save, list,
 * open and delete cycle with its colour rows and preview photos, a catalogue replacement that
 * fails partway, user and purchase storage, and the order in which the current language is chosen.
 */
package com.jalvanor.identikolor.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.TestSupport;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.ColorGrid;
import com.jalvanor.identikolor.entities.Mood;
import com.jalvanor.identikolor.entities.Project;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The data sources on the databases shipped as assets (copied on first use).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataSourcesTest {

    /**
     * Application context from Robolectric, taken anew in each setUp so the data sources and
     * helpers work on that test's databases.
     */
    private Context context;
    /**
     * Default locale captured before each test; the language test calls Locale.setDefault, and
     * later tests would otherwise run under its last locale.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        locale = Locale.getDefault();
        // The helpers are singletons; each test has a fresh data folder, so start them anew.
        TestSupport.resetSingletons(EURODatabaseHelper.class, EUROProjectsDatabaseHelper.class);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Builds a Google-login user with fixed names, token and database name. products is varargs,
     * so a call with no products passes an empty array to setProducts.
     */
    private UserInformation user(String email, String... products) {
        UserInformation u = new UserInformation();
        u.setFirstName("Ada");
        u.setLastName("Rossi");
        u.setEmail(email);
        u.setToken("tok");
        u.setDbName("db1");
        u.setLoginType(UserInformation.LoginType.LOGIN_TYPE_GOOGLE);
        u.setProducts(products);
        return u;
    }

    @Test
    public void projectIsSavedListedOpenedAndDeletedWithRowsAndPhotos() {
        UserInformationDataSource users = new UserInformationDataSource(context);
        // A stored user is needed because the project list and presence checks below are asked for
        // the user read back from this data source.
        users.create(user("ada@example.com"));
        // The shipped catalogue has no colours: add one, with a product of the current language.
        EURODatabaseHelper.getInstance(context).getDatabase().execSQL(
                "insert into color (id, code, name, lab_l, lab_a, lab_b, fkgrid, colorcard) values (?,?,?,?,?,?,?,?)",
                new Object[]{7, "R-07", "Rosso", 50.0, 60.0, 40.0, 0, 3});
        // The product's fkcolcard 3 matches the colour's colorcard 3, and its fklanguage 4 is the
        // language id that the language test expects for English.
        EURODatabaseHelper.getInstance(context).getDatabase().execSQL(
                "insert into product (id, name, fkcolcard, fklanguage) values (?,?,?,?)",
                new Object[]{11, "Smalto", 3, 4});
        // a mood named in two languages (Italian first); English is the current one
        EURODatabaseHelper.getInstance(context).getDatabase().execSQL(
                "insert into mood (id, name, fklanguage) values (2, 'Calmo', 1), (2, 'Calm', 4)");

        ColorDataSource colors = new ColorDataSource(context);
        // The colour is read through the data source, so the equality check after reopening
        // compares two colours built from catalogue rows.
        Color red = colors.getByKey(7);
        red.setUserDescription("kitchen");
        red.setSupQta(12.5);
        red.setSelectedProduct(new ProductDataSource(context).getByKey(11));
        // picked from a grid that a later catalogue no longer has
        ColorGrid gone = new ColorGrid();
        // Grid 999 is not in the catalogue, so the row saved with it reopens with a null grid, as
        // asserted further down.
        gone.setId(999);
        red.setRelatedColorGrid(gone);
        Mood calm = new Mood();
        calm.setId(2);
        PaintScenePreviewsModel photo = new PaintScenePreviewsModel();
        photo.setId("photo-1");
        // Both bitmaps are 4 by 3; the width and height checked after reopening show that the
        // images were stored and read back rather than dropped.
        photo.setOriginalBitmap(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        photo.setLastUserLoadedPhotoColorized(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        // The overlay alpha of 80 is checked again on the reopened photo.
        photo.setOverlayAlpha(80);

        Project p = new Project();
        p.setName("Home");
        p.setDate(new Date(1000));
        p.setColors(Collections.singletonList(red));
        p.setUserPreviewPhotos(Collections.singletonList(photo));
        p.setMood(calm);
        ProjectDataSource projects = new ProjectDataSource(context);
        // create returns the project with its assigned id, which is then used to reopen and delete
        // it.
        int id = projects.create(p).getId();

        UserInformation me = users.getInformations();
        List<Project> listed = projects.getAll(me);
        assertEquals(1, listed.size());
        assertEquals("Home", listed.get(0).getName());
        assertTrue(projects.isProjectsPresents(me));

        // sentDate and shop were never set on the saved project, so both must come back null.
        Project opened = projects.getByKey(id);
        assertNull(opened.getSentDate());
        assertNull(opened.getShop());
        Color row = opened.getColors().get(0);
        assertEquals(red, row);
        assertEquals("Smalto", row.getSelectedProduct().getName());
        assertNull(row.getRelatedColorGrid());
        // The mood was saved with only its id. Its name is looked up in the current language, so
        // the English row "Calm" is used rather than the Italian row that shares id 2.
        assertEquals("Calm", opened.getMood().getName());
        PaintScenePreviewsModel loaded = opened.getUserPreviewPhotos().get(0);
        assertEquals("photo-1", loaded.getId());
        assertEquals(80, loaded.getOverlayAlpha());
        assertEquals(4, loaded.getOriginalBitmap().getWidth());
        assertEquals(3, loaded.getBitmap().getHeight());
        // This is the only project of the user, so the one getByDate returns must be it.
        assertEquals(id, projects.getByDate(me).getId());

        projects.delete(opened);
        assertNull(projects.getByKey(id));
        assertFalse(projects.isProjectsPresents(me));
        // One query adds the row counts of both child tables, so a result of 0 means that deleting
        // the project left neither a colour row nor a photo row.
        Cursor c = EUROProjectsDatabaseHelper.getInstance(context).getDatabase().rawQuery(
                "select (select count(*) from projects_rows) + (select count(*) from projects_userpreviewphotos)", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }

    @Test
    public void aCatalogueCopyThatBreaksOffKeepsTheOldCatalogueAndIsReported() throws Exception {
        // The clear-database listener registered here must stay silent when the copy fails.
        EURODatabaseHelper helper = EURODatabaseHelper.getInstance(context);
        boolean[] told = {false};
        helper.addClearDBListener(() -> told[0] = true);
        // The stream yields the first 4096 bytes of the shipped database and then throws
        // IOException on the next read, so updateDatabase fails partway through its copy.
        InputStream broken = new SequenceInputStream(
                new ByteArrayInputStream(context.getAssets().open("database.db").readNBytes(4096)), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        });
        assertThrows(IOException.class, () -> helper.updateDatabase(broken));
        assertFalse(told[0]);
        // Language 1 still reads back as "it", which shows that the catalogue in use before the
        // failed update is still in place.
        assertEquals("it", new LanguageDataSource(context).getLanguageById(1).getIso());
    }

    @Test
    public void userIsCreatedAndUpdatedWithVerifiedPurchases() {
        UserInformationDataSource users = new UserInformationDataSource(context);
        // Before create, no user row exists.
        assertFalse(users.isInformazionsPresent());
        // order_cube is stored as an already purchased product.
        users.create(user("ada@example.com", "order_cube"));
        // A purchase awaiting its online check is kept beside the verified ones.
        users.storePurchase("pending_sku", "receipt-1", "PurchaseNotVerifiedOnline");

        UserInformation u = users.getInformations();
        assertEquals(UserInformation.LoginType.LOGIN_TYPE_GOOGLE, u.getLoginType());
        assertEquals("db1", u.getDbName());
        assertEquals(Collections.singletonList("order_cube"), u.getPurchasedProducts());
        assertEquals("receipt-1", users.getNotVerifiedPurchaseToken("pending_sku"));

        u.setCity("Torino");
        u.setProducts(new String[]{"order_cube", "extra"});
        // Updating the user replaces the product list but must leave the pending purchase row and
        // its token untouched.
        users.update(u);
        UserInformation back = users.getInformations();
        assertEquals("Torino", back.getCity());
        assertEquals(Arrays.asList("order_cube", "extra"), back.getPurchasedProducts());
        assertEquals("receipt-1", users.getNotVerifiedPurchaseToken("pending_sku"));

        // Once verified, the pending row is replaced by a verified one.
        users.storePurchase("pending_sku", "receipt-1", "PurchaseVerifiedOnline");
        // Storing the same SKU as verified removes the pending token lookup result and adds the
        // SKU to the purchased products.
        assertNull(users.getNotVerifiedPurchaseToken("pending_sku"));
        assertTrue(users.getInformations().getPurchasedProducts().contains("pending_sku"));

        // Stored encrypted under the user's e-mail: no plain SKU in the table.
        Cursor c = EUROProjectsDatabaseHelper.getInstance(context).getDatabase().rawQuery(
                "select product from purchases", null);
        while (c.moveToNext()) {
            // ISO_8859_1 maps every byte to one character, so an arbitrary encrypted blob can be
            // searched for the plain SKU text without decoding errors.
            String raw = new String(c.getBlob(0), StandardCharsets.ISO_8859_1);
            assertFalse(raw.contains("order_cube") || raw.contains("pending_sku") || raw.contains("extra"));
        }
        c.close();
    }

    @Test
    public void languageComesFromThePreferenceThenTheDeviceThenEnglish() {
        LanguageDataSource languages = new LanguageDataSource(context);
        // Preference key under which the chosen language ISO code is stored.
        String key = context.getString(R.string.language_key);

        // commit writes synchronously, so getLanguage sees the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, "it").commit();
        assertEquals("it", languages.getLanguage().getIso());
        assertEquals(1, languages.getLanguage().getId());

        // An unknown choice falls back to the device language...
        Locale.setDefault(Locale.GERMANY);
        // "xx" matches no catalogue language, so the German device locale is used.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, "xx").commit();
        assertEquals("de", languages.getLanguage().getIso());

        // ...and a device language the catalogue lacks to English.
        Locale.setDefault(Locale.JAPAN);
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
        // With no stored choice and a Japanese device locale, getLanguage returns id 4, the
        // English row.
        assertEquals(4, languages.getLanguage().getId());
    }
}
