package com.jalvanor.identikolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.jalvanor.identikolor.activities.MainActivity;
import com.jalvanor.identikolor.db.EURODatabaseHelper;
import com.jalvanor.identikolor.db.EUROProjectsDatabaseHelper;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.server.RestServer;
import com.jalvanor.identikolor.services.FileType;
import com.jalvanor.identikolor.services.RestServices;
import com.jalvanor.identikolor.services.RunnableBlock;
import com.jalvanor.identikolor.services.response.LoginServiceResponse;
import com.jalvanor.identikolor.utils.LoadingOverlay;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

/**
 * What several tests share: fresh singletons, the REST stand-in, the guest user, waiting on the main
 * looper, the started program and a gallery.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Collects what a RunnableBlock receives. */
    public static class Block extends RunnableBlock {
        public volatile Object[] args;

        @Override
        public void run(Object... objects) {
            args = objects;
        }
    }

    /** The singletons outlive a test while each test has fresh files: forgets them. */
    public static void resetSingletons(Class<?>... singletons) throws Exception {
        for (Class<?> c : singletons) {
            Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Fresh databases, kart and overlay, with the REST stand-in running. */
    public static void freshApp() throws Exception {
        resetSingletons(EURODatabaseHelper.class, EUROProjectsDatabaseHelper.class, KartModel.class, LoadingOverlay.class);
        RestServer.start();
    }

    /** Runs the main looper until the condition holds (20 s at most); the server answers on its own threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(Duration.ZERO, condition);
    }

    /** The same, the looper's clock advancing by step each round. */
    public static void await(Duration step, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(5);
        }
    }

    /** Waits until one of the blocks has run; returns success's single argument. */
    public static Object answer(Block success, Block error) throws InterruptedException {
        await(() -> success.args != null || error.args != null);
        assertNotNull("no answer from the server", success.args);
        return success.args.length == 1 ? success.args[0] : null;
    }

    /** Stores the server's guest account as the registered user (projects are saved per user). */
    /** A test step that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs the step, then fails if any thread died of an uncaught exception meanwhile. */
    public static void withoutCrashes(Step step) throws Exception {
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            step.run();
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    public static void storeUser() {
        Context context = RuntimeEnvironment.getApplication();
        UserInformation user = new UserInformationDataSource(context).getGuestUser();
        user.setLoginType(UserInformation.LoginType.LOGIN_TYPE_REGISTRATION);
        new UserInformationDataSource(context).create(user);
    }

    /** Logs the user in and downloads and installs the server's catalogue, as the first start does. */
    public static void installCatalogue(Context context, UserInformation user) throws Exception {
        Block ok = new Block(), ko = new Block();
        RestServices.authorizeService(ok, ko, user.getEmail(), user.getPasswordSHA1(), user.getToken(), 0, null);
        user.readDataFromLoginResponse((LoginServiceResponse) answer(ok, ko));
        ok = new Block();
        ko = new Block();
        RestServices.getResource(ok, ko, user.getToken(), user.getDbName(), FileType.DB.toString());
        // The zip holds jalvanor.db alone; updateDatabase reads the entry and closes the stream.
        ZipInputStream zip = new ZipInputStream(((ResponseBody) answer(ok, ko)).byteStream());
        assertEquals("jalvanor.db", zip.getNextEntry().getName());
        EURODatabaseHelper.getInstance(context).updateDatabase(zip);
    }

    /** Starts the app as after its first run: legal notice accepted, catalogue installed. */
    public static ActivityController<MainActivity> startMain() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.legal_notice_accept_key), true)
                .putString(context.getString(R.string.first_time_app_key), "-")
                .commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    /** Picks a drawer item. */
    public static void navigate(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Clicks the button showing exactly that text in the latest dialog. */
    public static void clickDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue("no button " + text, click(dialog.getWindow().getDecorView(), text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean click(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The gallery: one photo, a file in the app's cache, whose path (orientation 0) it gives as MediaStore does. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = "_data".equals(projection[i]) ? path : 0;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Saves the photo in the app's cache as a PNG and serves it as the gallery at content://authority/. */
    public static void gallery(String authority, String name, Bitmap photo) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = file.getPath();
        Robolectric.setupContentProvider(Gallery.class, authority);
    }
}
