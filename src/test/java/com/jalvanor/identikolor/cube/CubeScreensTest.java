/*
 * Drives the cube screens of MainActivity under Robolectric against StandInCube, whose GATT
 * traffic runs through the StandInCubeGatt shadow. setUp grants location, enables the GPS
 * provider, resets the app and adds a three-colour grid in the current language, so a cube reading
 * has known nearest colours. Each test starts StandInCube, sets through system properties the
 * reading or silence it uses before start, then opens the cube screen or the cube settings.
 * tearDown removes the screen, which disconnects the cube, then stops the cube and clears those
 * properties, so each test must assign both cube and host.
 */
package com.jalvanor.identikolor.cube;

import static com.jalvanor.identikolor.TestSupport.await;
import static com.jalvanor.identikolor.TestSupport.freshApp;
import static com.jalvanor.identikolor.TestSupport.navigate;
import static com.jalvanor.identikolor.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.MainActivity;
import com.jalvanor.identikolor.adapters.PaintSceneColorsAdapter;
import com.jalvanor.identikolor.db.EURODatabaseHelper;
import com.jalvanor.identikolor.db.LanguageDataSource;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.fragments.AcquireFromCubeFragment;
import com.jalvanor.identikolor.fragments.SettingsFragment;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.utils.CubeManager;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.time.Duration;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cube.StandInCube;
import standin.cube.StandInCubeGatt;

/** The cube screens as MainActivity opens them, against the stand-in cube and the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCubeGatt.class)
public class CubeScreensTest {

    private Application app;
    private StandInCube cube;
    /**
     * Set by openAcquireFromCube or by the test itself, and read by screen and tearDown.
     */
    private MainActivity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        freshApp();
        // one grid of the current language with three colours, nearest to the reading first
        int language = new LanguageDataSource(app).getLanguage().getId();
        SQLiteDatabase db = EURODatabaseHelper.getInstance(app).getDatabase();
        db.execSQL("insert into colorgrid (id, name, rows, cols, row_height, col_width, fklanguage, flag_stato) values (901, 'Cube grid', 1, 3, 10, 10, ?, 1)",
                new Object[]{language});
        // Each row is id, code, then Lab L, a and b, and the code also serves as the name. For the
        // reading 61.5, -12.25, 30 used below, CG-NEAR is within one unit on every axis, CG-MID is
        // 6.5 to 12.25 off, and CG-FAR 41.5 or more, which is the order the picker is asserted to
        // show.
        Object[][] colours = {{9011, "CG-FAR", 20.0, 40.0, -30.0}, {9012, "CG-NEAR", 62.0, -12.0, 29.0}, {9013, "CG-MID", 55.0, 0.0, 20.0}};
        for (Object[] c : colours) {
            db.execSQL("insert into color (id, code, name, lab_l, lab_a, lab_b, rgb_r, rgb_g, rgb_b, fkgrid, colorcard) values (?, ?, ?, ?, ?, ?, 100, 100, 100, 901, 1)",
                    new Object[]{c[0], c[1], c[1], c[2], c[3], c[4]});
        }
    }

    /** The cube screen, opened as the starting screen and the colour list open it. */
    private Fragment openAcquireFromCube() {
        host = startMain().get();
        // This test instance is passed as the event's sender; one second of looper time lets the
        // screen start and connect.
        host.onEventDispatch(new EventDelegate("Acquire_from_cube", this, null));
        run(Duration.ofSeconds(1));
        return screen();
    }

    private Fragment screen() {
        return host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @After
    public void tearDown() {
        // leaving the screen disconnects the cube
        host.getSupportFragmentManager().beginTransaction().remove(screen()).commitNow();
        run(Duration.ofMillis(200));
        // Restores the timeout that aDeviceThatNeverAnswersEndsInTheTimeoutFailure lowers to 1,
        // since CubeManager is shared by all tests.
        CubeManager.getInstance().setTimeout(300);
        cube.stop();
        // Cleared after the cube stops, so the next StandInCube.start does not read this test's
        // settings.
        System.clearProperty(StandInCube.SILENT_SETTING);
        System.clearProperty(StandInCube.LAB_SETTING);
    }

    private static void run(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static void click(Fragment parent, String dialogTag) {
        // Dialogs are looked up by tag in the screen's child fragment manager; a missing dialog
        // fails with its tag as the message.
        DialogFragment dialog = (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(dialogTag);
        assertNotNull(dialogTag, dialog);
        dialog.getView().findViewById(R.id.start_button).performClick();
        run(Duration.ofMillis(100));
    }

    @Test
    public void pairingConnectsShowsTheBatteryAndCalibrationStoresItsTime() {
        cube = StandInCube.start(app);
        Fragment screen = openAcquireFromCube();
        assertTrue(screen instanceof AcquireFromCubeFragment);
        assertTrue(CubeManager.getInstance().isConnected());
        // Once connected, the screen shows the battery level the cube reports and hides the
        // disconnect message.
        assertEquals("87%", ((TextView) host.findViewById(R.id.battery_level)).getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.battery_panel).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.message_disconnect).getVisibility());

        // never calibrated: the screen offers calibration at once
        long before = System.currentTimeMillis();
        click(screen, "Calibrating_dialog");
        run(Duration.ofSeconds(2));
        assertEquals(1, cube.getCalibrations());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong(app.getString(R.string.last_calibration_time_key), 0) >= before);
        assertEquals(app.getString(R.string.cube_calibrated_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReadingListsTheNearestColoursAndSaveColourChoosesOne() throws InterruptedException {
        System.setProperty(StandInCube.LAB_SETTING, "61.5,-12.25,30");
        cube = StandInCube.start(app);
        openAcquireFromCube();
        // A tap on the cube sends the reading, after which the picker lists all three grid
        // colours, nearest first.
        cube.tap();
        DiscreteScrollView picker = host.findViewById(R.id.picker);
        await(Duration.ofMillis(50), () -> picker.getAdapter() != null && picker.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, host.findViewById(R.id.color_preview).getVisibility());
        PaintSceneColorsAdapter adapter = (PaintSceneColorsAdapter) picker.getAdapter();
        assertEquals("CG-NEAR", adapter.getColorForPosition(0).getCode());
        assertEquals("CG-MID", adapter.getColorForPosition(1).getCode());
        assertEquals("CG-FAR", adapter.getColorForPosition(2).getCode());

        // Save colour adds the colour at the front of the picker, CG-NEAR, as the project's only
        // colour.
        shadowOf(host).clickMenuItem(R.id.save_color);
        run(Duration.ofMillis(500));
        assertEquals(1, KartModel.getInstance().getColorsList().size());
        assertEquals("CG-NEAR", KartModel.getInstance().getColorsList().get(0).getCode());
        assertEquals(app.getString(R.string.color_added_msg), ShadowToast.getTextOfLatestToast());
    }

    /** The cube settings are for a registered user who bought the cube option. */
    private void storeCubeBuyer() {
        UserInformation user = new UserInformation();
        user.setFirstName("Ada");
        user.setEmail("ada@mail.example");
        UserInformationDataSource users = new UserInformationDataSource(app);
        // The user is created first, and the cube purchase is then stored for that user.
        users.create(user);
        users.storePurchase("order_cube", "test-token", "PurchaseVerifiedOnline");
    }

    @Test
    public void settingsPairThroughTheDialogAndEnableCalibration() {
        storeCubeBuyer();
        cube = StandInCube.start(app);
        host = startMain().get();
        navigate(host, R.id.nav_cube_settings);
        Fragment screen = screen();
        assertTrue(screen instanceof SettingsFragment);
        View calibrate = host.findViewById(R.id.calibrate_button);
        // Calibration stays disabled until a cube is paired.
        assertTrue(!calibrate.isEnabled());

        host.findViewById(R.id.pair_button).performClick();
        run(Duration.ofMillis(100));
        click(screen, "Pairing_dialog");
        run(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.cube_connected_msg), ShadowToast.getTextOfLatestToast());
        // After pairing, calibration is enabled and pairing is disabled.
        assertTrue(calibrate.isEnabled());
        assertTrue(!host.findViewById(R.id.pair_button).isEnabled());
    }

    @Test
    public void pairingLeftWhileItRunsConnectsNothingMeanwhileAndCompletesOnReturn() {
        storeCubeBuyer();
        cube = StandInCube.start(app);
        ActivityController<MainActivity> main = startMain();
        host = main.get();
        navigate(host, R.id.nav_cube_settings);
        Fragment screen = screen();
        host.findViewById(R.id.pair_button).performClick();
        run(Duration.ofMillis(100));
        ((DialogFragment) screen.getChildFragmentManager().findFragmentByTag("Pairing_dialog"))
                .getView().findViewById(R.id.start_button).performClick();

        // the user leaves at once: the cube does not connect behind the paused screen
        main.pause();
        run(Duration.ofSeconds(1));
        assertTrue(!CubeManager.getInstance().isConnected());

        // On resume the pairing completes, calibration is enabled and the pairing dialog is no
        // longer showing.
        main.resume();
        run(Duration.ofSeconds(1));
        assertTrue(CubeManager.getInstance().isConnected());
        assertTrue(host.findViewById(R.id.calibrate_button).isEnabled());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDeviceThatNeverAnswersEndsInTheTimeoutFailure() throws InterruptedException {
        // The silent setting must be set before start, so this cube never answers.
        System.setProperty(StandInCube.SILENT_SETTING, "true");
        cube = StandInCube.start(app);
        // With a timeout of 1, the connection gives up almost at once on its own thread; the toast
        // is therefore polled in real time.
        CubeManager.getInstance().setTimeout(1);
        openAcquireFromCube();
        // the connection timer runs on its own thread, in real time
        String failure = app.getString(R.string.cube_disconnected_msg);
        await(Duration.ofMillis(50), () -> failure.equals(ShadowToast.getTextOfLatestToast()));
        // The failure shows the disconnect message and leaves CubeManager unconnected.
        assertEquals(View.VISIBLE, host.findViewById(R.id.message_disconnect).getVisibility());
        assertTrue(!CubeManager.getInstance().isConnected());
    }
}
