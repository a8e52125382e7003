package com.jalvanor.identikolor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.db.EURODatabaseHelper;
import com.jalvanor.identikolor.db.EUROProjectsDatabaseHelper;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.server.RestServer;
import com.jalvanor.identikolor.utils.LoadingOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Login and account: registration, login, social sign-in, through the Launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // the singletons outlive a test; each test has fresh files
        for (Class<?> c : new Class<?>[]{EURODatabaseHelper.class, EUROProjectsDatabaseHelper.class,
                KartModel.class, LoadingOverlay.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        RestServer.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.google.email");
    }

    /** Runs the main looper (and time) until the condition holds; the server answers on its own threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    static Launcher openLauncher() {
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Answers the activity the caller started for a result by running it, as the user would. */
    static void answer(Activity caller, java.util.function.Consumer<Activity> user) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity callee = Robolectric.buildActivity(activityClass(started.intent), started.intent).setup().get();
        if (user != null) user.accept(callee);
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void acceptPrivacy(Activity privacy) {
        ((CheckBox) privacy.findViewById(R.id.privacy_marketing)).setChecked(true);
        privacy.findViewById(R.id.privacy_accept).performClick();
    }

    static void register(String email, String password) throws InterruptedException {
        Launcher launcher = openLauncher();
        click(launcher, R.id.show_register_form);
        type(launcher, R.id.last_name, "Rossi");
        type(launcher, R.id.first_name, "Ada");
        type(launcher, R.id.address, "Via Po 1");
        type(launcher, R.id.city, "Torino");
        type(launcher, R.id.zipcode, "10123");
        type(launcher, R.id.state, "TO");
        type(launcher, R.id.email, email);
        type(launcher, R.id.password, password);
        type(launcher, R.id.repeat_password, password);
        click(launcher, R.id.save_button);
        answer(launcher, AccountTest::acceptPrivacy);
        await(launcher::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
    }

    static Launcher login(String email, String password) {
        Launcher launcher = openLauncher();
        click(launcher, R.id.show_login_form);
        type(launcher, R.id.login_email, email);
        type(launcher, R.id.login_password, password);
        click(launcher, R.id.login_button);
        return launcher;
    }

    @Test
    public void registerThenLoginStoresTheUser() throws Exception {
        String email = "ada." + UUID.randomUUID() + "@mail.example";
        register(email, "secret123");
        // registering alone stores nothing: the user logs in next
        assertFalse(new UserInformationDataSource(RuntimeEnvironment.getApplication()).isInformazionsPresent());

        Launcher launcher = login(email, "secret123");
        await(launcher::isFinishing);
        UserInformation user = new UserInformationDataSource(launcher).getInformations();
        assertEquals(email, user.getEmail());
        assertEquals("Ada", user.getFirstName());
        assertEquals("Torino", user.getCity());
        assertTrue(user.isMarketingAccept());
        assertFalse(user.isProfilingAccept());
        assertNotNull(user.getToken());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStoresNothing() throws Exception {
        String email = "bob." + UUID.randomUUID() + "@mail.example";
        register(email, "secret123");
        Launcher launcher = login(email, "wrongpass");
        await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(launcher.getString(R.string.user_password_error)));
        assertFalse(launcher.isFinishing());
        assertFalse(new UserInformationDataSource(launcher).isInformazionsPresent());
    }

    @Test
    public void emptyRequiredFieldIsFlaggedAndNothingIsSent() {
        Launcher launcher = openLauncher();
        click(launcher, R.id.show_register_form);
        type(launcher, R.id.first_name, "Ada");
        type(launcher, R.id.address, "Via Po 1");
        type(launcher, R.id.city, "Torino");
        type(launcher, R.id.zipcode, "10123");
        type(launcher, R.id.state, "TO");
        type(launcher, R.id.email, "ada@mail.example");
        type(launcher, R.id.password, "secret123");
        type(launcher, R.id.repeat_password, "secret123");
        click(launcher, R.id.save_button);
        assertEquals(launcher.getString(R.string.required_field_msg),
                ((TextInputLayout) launcher.findViewById(R.id.last_name_layout)).getError());
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
    }

    @Test
    public void googleSignInRegistersAndLogsTheSocialUserIn() throws Exception {
        String email = "gina." + UUID.randomUUID() + "@gmail.example";
        System.setProperty("stub.google.email", email);
        System.setProperty("stub.google.givenName", "Gina");
        System.setProperty("stub.google.familyName", "Verdi");
        Launcher launcher = openLauncher();
        click(launcher, R.id.login_button_google);
        answer(launcher, null);            // the account chooser
        answer(launcher, AccountTest::acceptPrivacy);
        await(launcher::isFinishing);

        UserInformation user = new UserInformationDataSource(launcher).getInformations();
        assertEquals(email, user.getEmail());
        assertEquals("Gina", user.getFirstName());
        assertEquals(UserInformation.LoginType.LOGIN_TYPE_GOOGLE, user.getLoginType());
        assertNotNull(user.getSocialToken());
    }
}
