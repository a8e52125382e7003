package com.jalvanor.identikolor.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

/** Installs the REST stand-in's catalogue as the app does on first start, for the guest user. */
final class CatalogueData {

    private CatalogueData() {
    }

    static class Block extends RunnableBlock {
        volatile Object[] args;

        @Override
        public void run(Object... objects) {
            args = objects;
        }
    }

    /**
     * Runs the main looper, its clock advancing frame by frame, and lets workers run until the
     * condition holds (20 s at most).
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static Object call(Block ok, Block ko) throws InterruptedException {
        await(() -> ok.args != null || ko.args != null);
        assertNotNull("no answer from the server", ok.args);
        return ok.args[0];
    }

    static void install(Context context) throws Exception {
        // the singletons outlive a test; each test has fresh files
        for (Class<?> helper : new Class<?>[]{EURODatabaseHelper.class, EUROProjectsDatabaseHelper.class,
                KartModel.class, LoadingOverlay.class}) {
            Field f = helper.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        RestServer.start();
        UserInformation guest = new UserInformationDataSource(context).getGuestUser();
        Block ok = new Block(), ko = new Block();
        RestServices.authorizeService(ok, ko, guest.getEmail(), guest.getPasswordSHA1(), guest.getToken(), 0, null);
        guest.readDataFromLoginResponse((LoginServiceResponse) call(ok, ko));

        ok = new Block();
        ko = new Block();
        RestServices.getResource(ok, ko, guest.getToken(), guest.getDbName(), FileType.DB.toString());
        // The zip holds jalvanor.db alone; updateDatabase reads the entry and closes the stream.
        ZipInputStream zip = new ZipInputStream(((ResponseBody) call(ok, ko)).byteStream());
        ZipEntry entry = zip.getNextEntry();
        assertEquals("jalvanor.db", entry.getName());
        EURODatabaseHelper.getInstance(context).updateDatabase(zip);
    }
}
