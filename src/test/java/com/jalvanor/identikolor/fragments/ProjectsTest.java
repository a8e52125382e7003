package com.jalvanor.identikolor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.db.EURODatabaseHelper;
import com.jalvanor.identikolor.db.EUROProjectsDatabaseHelper;
import com.jalvanor.identikolor.db.ProjectDataSource;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Project;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.server.RestServer;
import com.jalvanor.identikolor.utils.LoadingOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The project screens: save, list, search, open and delete projects. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

    @Before
    public void setUp() throws Exception {
        // the singletons outlive a test; each test has fresh files
        for (Class<?> c : new Class<?>[]{EURODatabaseHelper.class, EUROProjectsDatabaseHelper.class,
                KartModel.class, LoadingOverlay.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Stores the server's guest account as the registered user (projects are saved per user). */
    static void storeUser() {
        UserInformation user = new UserInformation();
        user.setEmail(RestServer.GUEST_EMAIL);
        user.setPasswordSHA1(RestServer.sha1("guestguest"));
        user.setLoginType(UserInformation.LoginType.LOGIN_TYPE_REGISTRATION);
        new UserInformationDataSource(RuntimeEnvironment.getApplication()).create(user);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    static ProjectTestHost host(Fragment fragment) {
        ProjectTestHost host = Robolectric.buildActivity(ProjectTestHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(ProjectTestHost.CONTAINER, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static Project project(String name, long date, int... colorIds) {
        Project p = new Project();
        p.setName(name);
        p.setDate(new Date(date));
        List<Color> colors = new ArrayList<>();
        for (int id : colorIds) {
            Color c = new Color();
            c.setId(id);
            colors.add(c);
        }
        p.setColors(colors);
        return new ProjectDataSource(RuntimeEnvironment.getApplication()).create(p);
    }

    private static int count(String table, Project p) {
        try (Cursor c = EUROProjectsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("select count(*) from " + table + " where " + (table.equals("projects") ? "id" : "projects_id") + "=?",
                        new String[]{String.valueOf(p.getId())})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Project) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void searchListsOnlyMatchingProjectsAndOpensTheOneTapped() throws Exception {
        storeUser();
        project("Garage", 3000);
        Project kids = project("Kids room", 2000);
        project("Kitchen", 1000);
        ProjectTestHost host = host(new ProjectSelectionFragment());
        ListView list = host.findViewById(R.id.project_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        Toolbar bar = host.findViewById(R.id.action_bar);
        bar.getMenu().findItem(R.id.action_search).expandActionView();
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("KI", false);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(java.util.Arrays.asList("Kids room", "Kitchen"), shownNames(list));

        // the first row shown after the search is the one opened
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(kids.getId(), KartModel.getInstance().getCurrentProject().getId());
        assertEquals("on_project_selected", host.events.get(0).getEventName());
    }

    @Test
    public void deletingAProjectRemovesItAndItsRows() throws Exception {
        storeUser();
        Project kept = project("Hall", 2000, 7);
        Project doomed = project("Bathroom", 1000, 5, 6);
        KartModel.getInstance().setCurrentProject(doomed);
        assertEquals(2, count("projects_rows", doomed));
        ProjectTestHost host = host(new ProjectSelectionFragment());
        ListView list = host.findViewById(R.id.project_list);
        waitFor(() -> list.getAdapter() != null);

        // a long press starts the contextual mode; its delete removes the checked project
        list.setItemChecked(1, true);
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.menu_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("Hall"), shownNames(list));
        assertEquals(0, count("projects", doomed));
        assertEquals(0, count("projects_rows", doomed));
        assertEquals(1, count("projects_rows", kept));
        assertNull(KartModel.getInstance().getCurrentProject());
    }
}
