/*
 * Runs MainActivity's project screens end to end under Robolectric after freshApp resets the app
 * state for each test. Helpers start the activity and wait for the project tabs, switch screens
 * through the navigation drawer, create projects directly in the projects database, count their
 * rows and read the names a list shows; host also serves other screens' tests. Most tests change
 * the KartModel singleton before or after start, then check it, the database and the shown views.
 * Several depend on the REST server: the first-start download, the catalogue version it publishes,
 * and, in the last test, its absence.
 */
package com.jalvanor.identikolor.fragments;

import static com.jalvanor.identikolor.TestSupport.await;
import static com.jalvanor.identikolor.TestSupport.clickDialogButton;
import static com.jalvanor.identikolor.TestSupport.freshApp;
import static com.jalvanor.identikolor.TestSupport.storeUser;
import static com.jalvanor.identikolor.TestSupport.withoutCrashes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.MainActivity;
import com.jalvanor.identikolor.db.ColorDataSource;
import com.jalvanor.identikolor.db.ColorGridDataSource;
import com.jalvanor.identikolor.db.EUROProjectsDatabaseHelper;
import com.jalvanor.identikolor.db.ProductDataSource;
import com.jalvanor.identikolor.db.ProjectDataSource;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.entities.Project;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.server.RestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The project screen: first-run catalogue, colour list, share, save / open / search / delete projects. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    /** Hosts one fragment in a plain activity (used by other screens' tests). */
    static ProjectTestHost host(Fragment fragment) {
        // setup takes the activity through create, start and resume, so its container exists
        // before the fragment is added.
        ProjectTestHost host = Robolectric.buildActivity(ProjectTestHost.class).setup().get();
        // commitNow adds the fragment synchronously, so its views can be found as soon as host
        // returns.
        host.getSupportFragmentManager().beginTransaction().replace(ProjectTestHost.CONTAINER, fragment).commitNow();
        // Idling runs the work the fragment posted while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** Starts the program and waits for the project screen's tabs (after the first-run download). */
    private static ActivityController<MainActivity> start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The ViewPager gets its adapter only after the first-run catalogue download, so this poll
        // also waits for that download.
        await(() -> main.findViewById(R.id.project_tabs_fragments) != null
                && ((ViewPager) main.findViewById(R.id.project_tabs_fragments)).getAdapter() != null);
        return controller;
    }

    private static void drawer(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The menu item is passed straight to onNavigationItemSelected without opening the drawer;
        // idling then runs the fragment change it starts.
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the project list from the drawer and waits for it to load. */
    private static ListView projectList(MainActivity main) throws Exception {
        drawer(main, R.id.nav_projects);
        ListView list = main.findViewById(R.id.project_list);
        await(() -> list.getAdapter() != null);
        return list;
    }

    private static Project project(String name, long date, int... colorIds) {
        Project p = new Project();
        p.setName(name);
        p.setDate(new Date(date));
        List<Color> colors = new ArrayList<>();
        // Each colour carries only its id, which is enough for a row in projects_rows.
        for (int id : colorIds) {
            Color c = new Color();
            c.setId(id);
            colors.add(c);
        }
        p.setColors(colors);
        // Returns the created project with its assigned id, which count and the assertions use.
        return new ProjectDataSource(RuntimeEnvironment.getApplication()).create(p);
    }

    private static int count(String table, Project p) {
        // The projects table is keyed by id and the child tables by projects_id, so the column is
        // picked by table name.
        try (Cursor c = EUROProjectsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("select count(*) from " + table + " where " + (table.equals("projects") ? "id" : "projects_id") + "=?",
                        new String[]{String.valueOf(p.getId())})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<>();
        // The adapter's items are read as Project objects in display order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Project) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void firstStartDownloadsAndInstallsTheCatalogueAndANewerOneShowsTheBanner() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();

        // After the first install the first-time preference holds "-"; the no-server test shows it
        // stays empty when nothing is installed.
        assertEquals("-", PreferenceManager.getDefaultSharedPreferences(main).getString(main.getString(R.string.first_time_app_key), ""));
        assertFalse(new ColorGridDataSource(main).getAllColorGrids().isEmpty());
        assertEquals(3, ((TabLayout) main.findViewById(R.id.project_tabs)).getTabCount());
        // Of the three tabs, the one at index 1 is shown first.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.project_tabs_fragments)).getCurrentItem());
        View banner = main.findViewById(R.id.update_message);
        assertEquals(View.GONE, banner.getVisibility());

        // a newer catalogue on the server shows the update banner when the screen comes back
        try {
            // A catalogue version later than the installed one makes the resumed screen show the
            // update banner. The finally block publishes the previous version again, so later
            // tests see their catalogue as current.
            RestServer.publishCatalogue("20991231");
            controller.pause().resume();
            await(() -> banner.getVisibility() == View.VISIBLE);
        } finally {
            RestServer.publishCatalogue("20261201");
        }
    }

    @Test
    public void aColourNamedAndGivenAQuantityIsSavedInANewProjectThatOpensAgain() throws Exception {
        storeUser();
        MainActivity main = start().get();
        // The project screen is the fragment in content_frame; its child fragments include the
        // colours tab.
        Fragment projectScreen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ColorFragment colours = null;
        // The colours fragment is kept because the save dialog is added to its child fragment
        // manager.
        for (Fragment f : projectScreen.getChildFragmentManager().getFragments()) {
            if (f instanceof ColorFragment) colours = (ColorFragment) f;
        }

        // a catalogue colour with its product joins the project, as the catalogue screens add it
        Color sky = new ColorDataSource(main).getByKey(5);
        sky.setSelectedProduct(new ProductDataSource(main).getByKey(1));
        KartModel.getInstance().addColor(sky);
        ListView list = main.findViewById(R.id.list_item);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();

        // named in the name dialog
        list.getChildAt(0).findViewById(R.id.color_name_area).performClick();
        DialogFragment name = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("name_dialog");
        ((EditText) name.getView().findViewById(R.id.color_name)).setText("Living room");
        name.getView().findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Living room", ((TextView) list.getChildAt(0).findViewById(R.id.color_name)).getText().toString());

        // given a quantity in the quantity prompt (25 m² at 10 m² a litre)
        list.getChildAt(0).findViewById(R.id.card).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.sup_qta)).setText("25");
        // The positive button applies the 25 m2, which with product 1's yield of 10 m2 per litre
        // shows as 2.50 lt.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2.50 lt", ((TextView) list.getChildAt(0).findViewById(R.id.color_qta)).getText().toString());

        // saved in a new project
        shadowOf(main).clickMenuItem(R.id.menu_save_project);
        DialogFragment save = (DialogFragment) colours.getChildFragmentManager().findFragmentByTag("save_project_dialog");
        ((EditText) save.getView().findViewById(R.id.color_name)).setText("Flat");
        save.getView().findViewById(R.id.save_button).performClick();
        // The save finishes asynchronously; a current project with a kart that is no longer dirty
        // marks its end.
        await(() -> KartModel.getInstance().getCurrentProject() != null && !KartModel.getInstance().isDirty());

        // a new project empties the kart; the saved one opens again from the list
        drawer(main, R.id.nav_new_project);
        assertTrue(KartModel.getInstance().isEmpty());
        ListView projects = projectList(main);
        assertEquals(Collections.singletonList("Flat"), shownNames(projects));
        projects.performItemClick(projects.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Flat", KartModel.getInstance().getCurrentProject().getName());
        assertEquals(1, KartModel.getInstance().getColorsList().size());
        Color reopened = KartModel.getInstance().getColorsList().get(0);
        // Colour 5 of the catalogue has the code I105; its description, quantity and product must
        // survive the save and reopen.
        assertEquals("I105", reopened.getCode());
        assertEquals("Living room", reopened.getUserDescription());
        assertEquals(25.0, reopened.getSupQta(), 0);
        assertEquals(1, reopened.getSelectedProduct().getId());
    }

    @Test
    public void searchListsOnlyMatchingProjectsAndOpensTheOneTapped() throws Exception {
        storeUser();
        MainActivity main = start().get();
        // Dates of 3000, 2000 and 1000 ms put the projects in that order. The query "KI" matches
        // "Kids room" and "Kitchen" but not "Garage", and they keep their order by date.
        project("Garage", 3000);
        Project kids = project("Kids room", 2000);
        project("Kitchen", 1000);
        ListView list = projectList(main);
        assertEquals(3, list.getAdapter().getCount());

        Toolbar bar = main.findViewById(R.id.toolbar);
        bar.getMenu().findItem(R.id.action_search).expandActionView();
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("KI", false);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Kids room", "Kitchen"), shownNames(list));

        // the first row shown after the search is the one opened
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(kids.getId(), KartModel.getInstance().getCurrentProject().getId());
    }

    @Test
    public void deletingAProjectRemovesItAndItsRows() throws Exception {
        storeUser();
        MainActivity main = start().get();
        Project kept = project("Hall", 2000, 7);
        // The doomed project has two colour rows and the kept one has one; afterwards only the
        // kept row may remain.
        Project doomed = project("Bathroom", 1000, 5, 6);
        assertEquals(2, count("projects_rows", doomed));
        // The doomed project is also the kart's current project, so deleting it must clear the
        // current project.
        KartModel.getInstance().setCurrentProject(doomed);
        ListView list = projectList(main);

        // after a search, a long press starts the contextual mode; its delete removes the checked project shown
        Toolbar bar = main.findViewById(R.id.toolbar);
        bar.getMenu().findItem(R.id.action_search).expandActionView();
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("bath", false);
        await(() -> list.getAdapter().getCount() == 1);
        // Checking an item starts the contextual mode whose menu holds menu_delete.
        list.setItemChecked(0, true);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.menu_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), shownNames(list));

        // An empty query shows the full list again, which now holds only Hall.
        search.setQuery("", false);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(Collections.singletonList("Hall"), shownNames(list));
        assertEquals(0, count("projects", doomed));
        assertEquals(0, count("projects_rows", doomed));
        assertEquals(1, count("projects_rows", kept));
        assertNull(KartModel.getInstance().getCurrentProject());
    }

    @Test
    public void theColourListsContextualDeleteRemovesTheCheckedColours() throws Exception {
        // The kart holds colours 5, 6 and 7 before the activity starts, so the list shows three
        // rows.
        for (int id : new int[]{5, 6, 7}) {
            Color c = new Color();
            c.setId(id);
            KartModel.getInstance().addColor(c);
        }
        MainActivity main = start().get();
        ListView list = main.findViewById(R.id.list_item);

        // Checking rows 0 and 2 and deleting leaves colour 6, and marks the kart dirty.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.menu_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, KartModel.getInstance().getColorsList().size());
        assertEquals(6, KartModel.getInstance().getColorsList().get(0).getId());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(KartModel.getInstance().isDirty());
    }

    @Test
    public void aRowReusedFromADecorativeColourShowsNoTexture() throws Exception {
        // A decorative product with a texture makes the first row show the texture view.
        Product stucco = new Product();
        stucco.setDecorativo(true);
        stucco.setResa(10);
        stucco.setTexture(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Color decorated = new Color();
        decorated.setSelectedProduct(stucco);
        KartModel.getInstance().addColor(decorated);
        KartModel.getInstance().addColor(new Color());
        MainActivity main = start().get();
        ListView list = main.findViewById(R.id.list_item);

        View row = list.getAdapter().getView(0, null, list);
        // Row 0's view is passed as the convertView for row 1, a colour without a product, so the
        // reused view must hide the texture by setting its alpha to 0.
        View reused = list.getAdapter().getView(1, row, list);
        assertEquals(0f, reused.findViewById(R.id.decorative_texture).getAlpha(), 0f);
    }

    @Test
    public void shareWritesThePngAndSendsAnImageIntent() throws Exception {
        Color red = new Color();
        red.setId(5);
        // Only an id and an opaque colour are set; no product is needed to share the list.
        red.setDefaultColor(0xFFC0392B);
        KartModel.getInstance().addColor(red);
        MainActivity main = start().get();
        ListView list = main.findViewById(R.id.list_item);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(main).clickMenuItem(R.id.share);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(main.getString(R.string.file_provider_authority), uri.getAuthority());
        // The shared image is written to docs/share.png in the files folder, with the size of the
        // list view, since it is an image of that list.
        Bitmap shared = BitmapFactory.decodeFile(new File(new File(main.getFilesDir(), "docs"), "share.png").getPath());
        assertEquals(list.getWidth(), shared.getWidth());
        assertEquals(list.getHeight(), shared.getHeight());
    }

    /** Opens the save dialog from the colours tab's menu and saves under the given name. */
    private static DialogFragment save(MainActivity main, String name) {
        shadowOf(main).clickMenuItem(R.id.menu_save_project);
        Fragment projectScreen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The dialog belongs to one of the project screen's child fragments, so each one's child
        // manager is searched for its tag.
        for (Fragment f : projectScreen.getChildFragmentManager().getFragments()) {
            Fragment dialog = f.getChildFragmentManager().findFragmentByTag("save_project_dialog");
            if (dialog != null) {
                EditText text = dialog.getView().findViewById(R.id.color_name);
                // A null name keeps whatever name the dialog already shows.
                if (name != null) text.setText(name);
                dialog.getView().findViewById(R.id.save_button).performClick();
                return (DialogFragment) dialog;
            }
        }
        // Reaching here means no child fragment held the save dialog.
        throw new AssertionError("no save dialog");
    }

    @Test
    public void saveRefusesAnEmptyNameAndUpdatesTheProjectSavedAgainUnderItsName() throws Exception {
        storeUser();
        MainActivity main = start().get();
        ProjectDataSource projects = new ProjectDataSource(main);
        UserInformation user = new UserInformationDataSource(main).getInformations();
        KartModel.getInstance().addColor(new ColorDataSource(main).getByKey(5));

        // An empty name must be refused: the error is set asynchronously, the dialog stays open
        // and no project is stored.
        DialogFragment refused = save(main, "");
        await(() -> ((TextInputLayout) refused.getView().findViewById(R.id.name_text_layout)).getError() != null
                && ((TextInputLayout) refused.getView().findViewById(R.id.name_text_layout)).getError().length() > 0);
        assertEquals(main.getString(R.string.required_field_msg),
                ((TextInputLayout) refused.getView().findViewById(R.id.name_text_layout)).getError().toString());
        assertTrue(refused.getDialog().isShowing());
        assertTrue(projects.getAll(user).isEmpty());

        ((EditText) refused.getView().findViewById(R.id.color_name)).setText("Flat");
        refused.getView().findViewById(R.id.save_button).performClick();
        await(() -> KartModel.getInstance().getCurrentProject() != null && !KartModel.getInstance().isDirty());
        Project saved = KartModel.getInstance().getCurrentProject();

        // saved again under the name it shows: the same project, now with both colours
        KartModel.getInstance().addColor(new ColorDataSource(main).getByKey(6));
        // Saved again without changing the shown name, the project must be updated in place: still
        // one project with the same id, now with two colour rows.
        save(main, null);
        await(() -> !KartModel.getInstance().isDirty());
        assertEquals(1, projects.getAll(user).size());
        assertEquals(saved.getId(), KartModel.getInstance().getCurrentProject().getId());
        assertEquals(2, count("projects_rows", saved));
    }

    @Test
    public void aSaveStillRunningWhenTheScreenIsRecreatedSavesAndCrashesNothing() throws Exception {
        // withoutCrashes makes the test fail if the code under test crashes while the screen is
        // recreated.
        withoutCrashes(() -> {
            storeUser();
            ActivityController<MainActivity> main = start();
            KartModel.getInstance().addColor(new ColorDataSource(main.get()).getByKey(5));
            save(main.get(), "Turned");
            // turned while saving: the save ends for the dialog that was closed
            main.recreate();
            await(() -> KartModel.getInstance().getCurrentProject() != null && !KartModel.getInstance().isDirty());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Turned", KartModel.getInstance().getCurrentProject().getName());
        });
    }

    @Test
    public void newProjectWithUnsavedColoursSavesThemThenShowsTheNewEmptyProject() throws Exception {
        storeUser();
        MainActivity main = start().get();
        KartModel.getInstance().addColor(new ColorDataSource(main).getByKey(5));

        drawer(main, R.id.nav_new_project);
        // The button is found by its label in upper case.
        clickDialogButton(main.getString(R.string.yes_save).toUpperCase());
        // Here the save dialog is found in the activity's fragment manager.
        DialogFragment save = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("save_project_dialog");
        ((EditText) save.getView().findViewById(R.id.color_name)).setText("Flat");
        save.getView().findViewById(R.id.save_button).performClick();

        // The new colour list appears once the save is done and the new project is shown.
        await(() -> main.findViewById(R.id.list_item) != null
                && ((ListView) main.findViewById(R.id.list_item)).getAdapter().getCount() == 0);
        assertTrue(KartModel.getInstance().isEmpty());
        Project saved = new ProjectDataSource(main).getAll(new UserInformationDataSource(main).getInformations()).get(0);
        assertEquals("Flat", saved.getName());
        assertEquals(1, count("projects_rows", saved));
    }

    @Test
    public void aFirstStartWithoutTheServerLeavesNothingCoveringTheScreenAndInstallsNothing() throws Exception {
        // Port 1 on the local host refuses connections, so the first-run download fails.
        System.setProperty(RestServer.URL_PROPERTY, "http://127.0.0.1:1/api/public/");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The latest dialog is the download progress dialog, which must close after the
            // failure.
            ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
            await(() -> !download.isShowing());
            // No progress dialog may stay shown over the screen.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                assertFalse(shown instanceof ProgressDialog && shown.isShowing());
            }
            // The first-time preference stays empty and no colour grid is installed, so a later
            // start downloads again.
            assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString(main.getString(R.string.first_time_app_key), ""));
            assertTrue(new ColorGridDataSource(main).getAllColorGrids().isEmpty());
        } finally {
            // The server is started again in finally, even when an assertion fails.
            RestServer.start();
        }
    }
}
