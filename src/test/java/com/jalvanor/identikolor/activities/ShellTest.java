/*
 * Robolectric tests of the frame MainActivity puts around the app's screens: the legal notice on a
 * new install, what each drawer item opens, the language, stay-awake and area-unit settings,
 * downloading the test catalogue, logout, unpacking the bundled files, and the loading overlay.
 * setUp reuses AccountTest.setUp, so both classes start from the same fresh app with the camera
 * granted. changeSettings carries the shared settings flow: it opens SettingsActivity from the
 * drawer, lets a test edit its preference fragment, closes it and returns RESULT_CANCELED to
 * MainActivity, which must then act on the stored preferences alone.
 */
package com.jalvanor.identikolor.activities;

import static com.jalvanor.identikolor.TestSupport.await;
import static com.jalvanor.identikolor.TestSupport.navigate;
import static com.jalvanor.identikolor.TestSupport.startMain;
import static com.jalvanor.identikolor.activities.AccountTest.drawerUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.contentproviders.InternalFilesProvider;
import com.jalvanor.identikolor.db.ColorGridDataSource;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.fragments.ProjectSelectionFragment;
import com.jalvanor.identikolor.fragments.ProjectTabbedFragment;
import com.jalvanor.identikolor.fragments.ShopLocatorFragment;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.utils.FileUtils;
import com.jalvanor.identikolor.utils.LoadingOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** App shell: first start and legal notice, drawer, settings, logout, bundled files. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Application context, set after the shared setUp and used for preference, string and file
     * checks.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        new AccountTest().setUp();
        context = RuntimeEnvironment.getApplication();
    }

    private Fragment screen(MainActivity main) {
        // The fragment now in content_frame, or null when none is there.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void newInstallShowsTheLegalNoticeAndAcceptingStoresIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Looked up by its fragment tag; the cast fails if another fragment type holds that tag.
        DialogFragment notice = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("legal_notice_fragment");
        assertTrue(notice.getDialog().isShowing());

        notice.getDialog().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The preference defaults to false here, so a missing key fails the check just like a
        // stored false.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.legal_notice_accept_key), false));
        // After confirming, the notice fragment is gone and a ProjectTabbedFragment fills the
        // content.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("legal_notice_fragment"));
        assertTrue(screen(main) instanceof ProjectTabbedFragment);
    }

    @Test
    public void drawerOpensEachScreen() {
        MainActivity main = startMain().get();
        navigate(main, R.id.nav_projects);
        assertTrue(screen(main) instanceof ProjectSelectionFragment);
        navigate(main, R.id.nav_shop_locator);
        assertTrue(screen(main) instanceof ShopLocatorFragment);
        navigate(main, R.id.nav_new_project);
        assertTrue(screen(main) instanceof ProjectTabbedFragment);

        navigate(main, R.id.nav_settings);
        // Settings and register start activities for a result instead of swapping fragments;
        // settings is checked against the literal request code 555, the Launcher against
        // MainActivity.LAUNCHER_ACTIVITY.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(555, settings.requestCode);
        navigate(main, R.id.nav_register);
        ShadowActivity.IntentForResult launcher = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Launcher.class.getName(), launcher.intent.getComponent().getClassName());
        assertEquals(MainActivity.LAUNCHER_ACTIVITY, launcher.requestCode);
    }

    /** Opens the settings from the drawer, lets the user change them there, and comes back to MainActivity. */
    private MainActivity changeSettings(ActivityController<MainActivity> main, Consumer<SettingsActivity.Prefs> user) {
        navigate(main.get(), R.id.nav_settings);
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        // Pauses MainActivity while settings are in front.
        main.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup();
        // The preference fragment sits in android.R.id.content of the platform fragment manager,
        // not the support one.
        user.accept((SettingsActivity.Prefs) settings.get().getFragmentManager().findFragmentById(android.R.id.content));
        // Runs whatever the preference changes queued on the main looper before settings close.
        shadowOf(Looper.getMainLooper()).idle();
        settings.get().finish();
        // Drives settings through the rest of its lifecycle, so it is destroyed before
        // MainActivity resumes.
        settings.pause().stop().destroy();

        // The answer is always RESULT_CANCELED with no data, so MainActivity's reaction can come
        // only from the stored preferences.
        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        main.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Read after resume, since MainActivity may have recreated itself and main.get() then
        // returns the new instance.
        return main.get();
    }

    @Test
    public void settingsChangeTheLanguageAndMainActivityRecreates() {
        ActivityController<MainActivity> main = startMain();
        MainActivity before = main.get();
        MainActivity after = changeSettings(main, prefs -> {
            ListPreference language = (ListPreference) prefs.findPreference(context.getString(R.string.language_key));
            assertTrue(java.util.Arrays.asList(language.getEntryValues()).contains("it"));
            language.setValue("it");
        });
        // A different instance shows MainActivity recreated itself after the language change.
        assertTrue(before != after);
        assertEquals("it", after.getResources().getConfiguration().getLocales().get(0).getLanguage());
        MenuItem item = ((NavigationView) after.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings);
        // The Italian title for the settings item shows the new locale reached the drawer's
        // resources.
        assertEquals("Impostazioni", item.getTitle().toString());
        // the flag is cleared once it has been acted on
        assertNull(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.modified_settings_key), null));
    }

    @Test
    public void stayAwakeKeepsTheScreenOnAndTheQuantityPromptShowsTheAreaUnit() {
        MainActivity main = changeSettings(startMain(), prefs -> {
            ((CheckBoxPreference) prefs.findPreference(context.getString(R.string.stay_awake_key))).setChecked(true);
            ((ListPreference) prefs.findPreference(context.getString(R.string.sup_um_key))).setValue(context.getString(R.string.yd2));
        });
        // The FLAG_KEEP_SCREEN_ON bit must be set in the window's flags after stay-awake is turned
        // on.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Dispatches the event named show_paint_calculato with a new Color and an empty
        // WeakReference; the latest dialog's um label must then show the yd2 unit chosen in
        // settings.
        main.onEventDispatch(new EventDelegate("show_paint_calculato", null, new Object[]{new Color(), new WeakReference<>(null)}));
        assertEquals(context.getString(R.string.yd2), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.um)).getText().toString());
    }

    @Test
    public void testCatalogueItemDownloadsAndInstallsTheCatalogue() throws Exception {
        MainActivity main = startMain().get();
        // The store starts with no color grids, so the count after download comes from the test
        // catalogue alone.
        assertTrue(new ColorGridDataSource(context).getAllColorGrids().isEmpty());
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_download_test_db));
        await(Duration.ofMillis(50), () -> context.getString(R.string.update_successfully_msg).equals(ShadowToast.getTextOfLatestToast()));
        // The downloaded test catalogue installs exactly two color grids.
        assertEquals(2, new ColorGridDataSource(context).getAllColorGrids().size());
    }

    @Test
    public void logoutClearsTheStoredUser() {
        UserInformation user = new UserInformation();
        user.setFirstName("Ada");
        user.setLastName("Rossi");
        user.setEmail("ada@mail.example");
        // Stored before MainActivity starts, so the drawer shows the user as soon as the activity
        // is set up.
        new UserInformationDataSource(context).create(user);
        MainActivity main = startMain().get();
        assertEquals("Ada Rossi", drawerUser(main));

        main.findViewById(R.id.logout_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(new UserInformationDataSource(context).isInformazionsPresent());
        assertNull(drawerUser(main));
        // After logout the register item is visible again.
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_register).isVisible());
    }

    @Test
    public void bundleIsExtractedOnceAndAgainWhenItsVersionChanges() throws Exception {
        // Runs AsyncTasks inline on the calling thread, so the extraction has finished by the time
        // startMain returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startMain();
        File shop = new File(context.getFilesDir(), "img/shop.svg");
        File version = new File(context.getFilesDir(), "version.xml");
        assertTrue(shop.exists());
        assertTrue(new File(context.getFilesDir(), "doc/product_sheet.html").exists());
        assertTrue(version.exists());

        assertTrue(shop.delete());
        startMain();
        // While version.xml is unchanged, a new start does not extract again, so the deleted file
        // stays gone.
        assertFalse(shop.exists());

        // Writing bundle_version 0 makes the next start extract again, which restores the deleted
        // file.
        Files.writeString(version.toPath(), "<bundle><bundle_version>0</bundle_version></bundle>");
        startMain();
        assertTrue(shop.exists());

        // a zip that names its files' folders in no entry of their own
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("vid/tour/clip.txt"));
            zip.write('x');
        }
        // The zip holds only the file entry, so extractAllFile must create vid and vid/tour
        // itself; the empty lambda ignores its callback.
        FileUtils.extractAllFile(new ByteArrayInputStream(bytes.toByteArray()), context.getFilesDir().getPath(), n -> { });
        assertTrue(new File(context.getFilesDir(), "vid/tour/clip.txt").exists());
        // the shared files are offered with their media types
        assertEquals("image/jpeg", context.getContentResolver().getType(
                Uri.parse("content://" + InternalFilesProvider.AUTHORITY + "/images/shop.jpg")));
    }

    @Test
    public void theLoadingOverlayShowsAgainAfterItsDialogWasClosedWithoutIt() {
        MainActivity main = startMain().get();
        LoadingOverlay.getInstance().show(main);
        // Hiding the dialog directly closes it without the overlay's own dismiss.
        ShadowDialog.getLatestDialog().hide();
        LoadingOverlay.getInstance().dismiss();
        // A second show must bring a dialog up again even though the first was closed behind the
        // overlay's back.
        LoadingOverlay.getInstance().show(main);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed at the end, so the singleton overlay leaves no showing dialog behind for later
        // tests.
        LoadingOverlay.getInstance().dismiss();
    }
}
