/*
 * Robolectric tests that drive account flows end to end through MainActivity's drawer and the
 * Launcher activity: registering, logging in with a password or with stubbed Google and Facebook
 * sign-in, resetting a password, editing the profile and deleting the account. The static helpers
 * chain together. openLauncher starts the Launcher from the drawer's request and saves that
 * request in a shared static field, then type and click work the Launcher's forms. answer runs
 * each activity the Launcher starts for a result, and back returns the Launcher's result to
 * MainActivity; back must follow openLauncher because it reads the saved request. Checks read the
 * local user store, the drawer header and, through serverUser, the server's own copy of the
 * account.
 */
package com.jalvanor.identikolor.activities;

import static com.jalvanor.identikolor.TestSupport.await;
import static com.jalvanor.identikolor.TestSupport.clickDialogButton;
import static com.jalvanor.identikolor.TestSupport.freshApp;
import static com.jalvanor.identikolor.TestSupport.navigate;
import static com.jalvanor.identikolor.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.fragments.UserProfileFragment;
import com.jalvanor.identikolor.server.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import java.time.Duration;
import java.util.UUID;

/** Login and account: registration, login, social sign-in and the profile, from MainActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Also run by ShellTest.setUp on a new instance, so both test classes start from the same
     * fresh app with the camera granted.
     */
    @Before
    public void setUp() throws Exception {
        freshApp();
        // camera granted, so MainActivity does not ask for it at start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // The social sign-in tests set these six system properties, which otherwise stay set for
        // later tests in the same JVM.
        System.clearProperty("stub.google.email");
        System.clearProperty("stub.google.givenName");
        System.clearProperty("stub.google.familyName");
        System.clearProperty("stub.facebook.email");
        System.clearProperty("stub.facebook.firstName");
        System.clearProperty("stub.facebook.lastName");
    }

    /** The drawer's register item opens the Launcher for a result. */
    static Launcher openLauncher(ActivityController<MainActivity> main) {
        navigate(main.get(), R.id.nav_register);
        // Keeps the request MainActivity started in launcherRequest, so back can deliver the
        // Launcher's answer to that same request.
        launcherRequest = shadowOf(main.get()).getNextStartedActivityForResult();
        // Pauses MainActivity while the Launcher is in front, as on a device; back resumes it.
        main.pause();
        // Builds the Launcher from the very intent MainActivity started, so whatever it put in the
        // intent reaches the Launcher.
        return Robolectric.buildActivity(Launcher.class, launcherRequest.intent).setup().get();
    }

    /**
     * Shared by openLauncher and back, so their calls must alternate: a second openLauncher before
     * back overwrites the pending request. Being static, it is not reset between tests.
     */
    private static ShadowActivity.IntentForResult launcherRequest;

    /** The Launcher's result goes back to MainActivity, which comes to the front again. */
    static void back(ActivityController<MainActivity> main, Launcher launcher) {
        // Delivers the Launcher's result code and result intent to MainActivity as the answer to
        // the saved request.
        shadowOf(main.get()).receiveResult(launcherRequest.intent, shadowOf(launcher).getResultCode(), shadowOf(launcher).getResultIntent());
        main.resume();
        // Advances the main looper by 500 ms so work queued by the result and the resume runs
        // before the test reads the drawer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static String drawerUser(MainActivity main) {
        TextView name = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_name);
        // Returns null when the name view is hidden, so tests read null as "no user shown" and
        // otherwise get the shown full name, such as "Ada Rossi".
        return name.getVisibility() == View.VISIBLE ? name.getText().toString() : null;
    }

    /**
     * Sets the text with no looper idle; the following click idles, so typed values are in place
     * when the button's listener runs.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles 400 ms after the click so work the listener queued, such as starting another
        // activity, has run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Answers the activity the caller started for a result by running it, as the user would. */
    static void answer(Activity caller, java.util.function.Consumer<Activity> user) {
        // getNextStartedActivityForResult removes the request it returns, so each answer consumes
        // one and calls must follow the order in which the caller started activities.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Loads the class named in the intent and runs it through setup, so the callee is created,
        // started and resumed.
        Activity callee = Robolectric.buildActivity(activityClass(started.intent), started.intent).setup().get();
        // With a null user the callee is left alone, and its result is whatever it set by itself
        // during setup.
        if (user != null) user.accept(callee);
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class is found by its name from the intent's component.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A name not on the classpath fails the test as an AssertionError rather than a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    static void acceptPrivacy(Activity privacy) {
        ((CheckBox) privacy.findViewById(R.id.privacy_marketing)).setChecked(true);
        privacy.findViewById(R.id.privacy_accept).performClick();
    }

    /**
     * Fills every registration field, saves, accepts the privacy terms and returns the Launcher's
     * RESULT_OK to MainActivity; it does not log the user in.
     */
    static void register(ActivityController<MainActivity> main, String email, String password) throws InterruptedException {
        Launcher launcher = openLauncher(main);
        click(launcher, R.id.show_register_form);
        type(launcher, R.id.last_name, "Rossi");
        type(launcher, R.id.first_name, "Ada");
        type(launcher, R.id.address, "Via Po 1");
        type(launcher, R.id.city, "Cantù");
        type(launcher, R.id.zipcode, "10123");
        type(launcher, R.id.state, "TO");
        type(launcher, R.id.email, email);
        type(launcher, R.id.password, password);
        type(launcher, R.id.repeat_password, password);
        click(launcher, R.id.save_button);
        // Saving starts the privacy screen for a result; answering it accepts the terms and hands
        // the result back to the Launcher.
        answer(launcher, AccountTest::acceptPrivacy);
        await(Duration.ofMillis(50), launcher::isFinishing);
        // The Launcher must end with RESULT_OK, so a refused registration fails here rather than
        // in a later login.
        assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
        back(main, launcher);
    }

    /**
     * Unlike register it neither waits nor calls back, so a failed login can be checked on the
     * still-open Launcher; on success the caller awaits the Launcher finishing and then calls
     * back.
     */
    static Launcher login(ActivityController<MainActivity> main, String email, String password) {
        Launcher launcher = openLauncher(main);
        click(launcher, R.id.show_login_form);
        type(launcher, R.id.login_email, email);
        type(launcher, R.id.login_password, password);
        click(launcher, R.id.login_button);
        return launcher;
    }

    /** Registers a new user and logs them in, through the drawer. */
    static ActivityController<MainActivity> loggedIn(String email) throws InterruptedException {
        ActivityController<MainActivity> main = startMain();
        register(main, email, "secret123");
        // Same password register used, so this login succeeds and stores the user.
        Launcher launcher = login(main, email, "secret123");
        await(Duration.ofMillis(50), launcher::isFinishing);
        back(main, launcher);
        return main;
    }

    @Test
    public void registerThenLoginShowsTheUserInTheDrawer() throws Exception {
        // A random UUID keeps each test's address distinct, so no two tests or runs share an
        // account.
        String email = "ada." + UUID.randomUUID() + "@mail.example";
        ActivityController<MainActivity> main = startMain();
        register(main, email, "secret123");
        // registering alone stores nothing: the user logs in next
        assertFalse(new UserInformationDataSource(RuntimeEnvironment.getApplication()).isInformazionsPresent());
        assertNull(drawerUser(main.get()));

        Launcher launcher = login(main, email, "secret123");
        await(Duration.ofMillis(50), launcher::isFinishing);
        back(main, launcher);
        assertEquals("Ada Rossi", drawerUser(main.get()));
        UserInformation user = new UserInformationDataSource(launcher).getInformations();
        assertEquals(email, user.getEmail());
        assertEquals("Ada", user.getFirstName());
        assertEquals("Cantù", user.getCity());
        // the password is kept only as its hash
        assertFalse(PreferenceManager.getDefaultSharedPreferences(launcher).getAll().containsValue("secret123"));
        assertTrue(user.isMarketingAccept());
        assertFalse(user.isProfilingAccept());
        assertNotNull(user.getToken());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStoresNothing() throws Exception {
        String email = "bob." + UUID.randomUUID() + "@mail.example";
        ActivityController<MainActivity> main = startMain();
        register(main, email, "secret123");
        Launcher launcher = login(main, email, "wrongpass");
        // The null check comes first, since no toast may have been shown yet; the wait ends once
        // the latest toast is the password error text.
        await(Duration.ofMillis(50), () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(launcher.getString(R.string.user_password_error)));
        // A refused login keeps the Launcher open.
        assertFalse(launcher.isFinishing());
        assertFalse(new UserInformationDataSource(launcher).isInformazionsPresent());
    }

    @Test
    public void emptyRequiredFieldIsFlaggedAndNothingIsSent() {
        Launcher launcher = openLauncher(startMain());
        click(launcher, R.id.show_register_form);
        // The last name is left empty on purpose.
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
        // No pending request means the save did not go on to the privacy screen.
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());

        // the first name left empty, the same
        type(launcher, R.id.last_name, "Rossi");
        // The last name is now filled and the first name cleared, so only the first-name layout
        // should carry the error.
        type(launcher, R.id.first_name, "");
        click(launcher, R.id.save_button);
        assertEquals(launcher.getString(R.string.required_field_msg),
                ((TextInputLayout) launcher.findViewById(R.id.first_name_layout)).getError());
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
    }

    @Test
    public void googleSignInRegistersAndLogsTheSocialUserIn() throws Exception {
        String email = "gina." + UUID.randomUUID() + "@gmail.example";
        // Set before startMain; tearDown clears them.
        System.setProperty("stub.google.email", email);
        System.setProperty("stub.google.givenName", "Gina");
        System.setProperty("stub.google.familyName", "Verdi");
        ActivityController<MainActivity> main = startMain();
        Launcher launcher = openLauncher(main);
        click(launcher, R.id.login_button_google);
        answer(launcher, null);            // the account chooser
        // Answers in start order: first the account chooser above, then the privacy terms.
        answer(launcher, AccountTest::acceptPrivacy);
        await(Duration.ofMillis(50), launcher::isFinishing);
        back(main, launcher);
        assertEquals("Gina Verdi", drawerUser(main.get()));

        UserInformation user = new UserInformationDataSource(launcher).getInformations();
        assertEquals(email, user.getEmail());
        assertEquals("Gina", user.getFirstName());
        assertEquals(UserInformation.LoginType.LOGIN_TYPE_GOOGLE, user.getLoginType());
        // A Google sign-in stores a social token as well as the user's details.
        assertNotNull(user.getSocialToken());
    }

    @Test
    public void facebookSignInRegistersAndLogsTheSocialUserIn() throws Exception {
        String email = "fede." + UUID.randomUUID() + "@fb.example";
        System.setProperty("stub.facebook.email", email);
        System.setProperty("stub.facebook.firstName", "Fede");
        System.setProperty("stub.facebook.lastName", "Neri");
        ActivityController<MainActivity> main = startMain();
        Launcher launcher = openLauncher(main);
        click(launcher, R.id.login_button_facebook);
        answer(launcher, null);            // the Facebook login
        // the profile request and the picture download run before the privacy terms open
        await(Duration.ofMillis(50), () -> shadowOf(launcher).peekNextStartedActivityForResult() != null);
        // The peek above left the request in place, so answer can consume it now.
        answer(launcher, AccountTest::acceptPrivacy);
        await(Duration.ofMillis(50), launcher::isFinishing);
        back(main, launcher);
        assertEquals("Fede Neri", drawerUser(main.get()));
        UserInformation user = new UserInformationDataSource(launcher).getInformations();
        assertEquals(email, user.getEmail());
        assertEquals(UserInformation.LoginType.LOGIN_TYPE_FACEBOOK, user.getLoginType());
    }

    @Test
    public void passwordResetFromTheLoginFormAndFromTheProfileReachesTheServer() throws Exception {
        String email = "rita." + UUID.randomUUID() + "@mail.example";
        ActivityController<MainActivity> main = startMain();
        register(main, email, "secret123");
        Launcher launcher = openLauncher(main);
        click(launcher, R.id.show_login_form);
        type(launcher, R.id.login_email, email);
        click(launcher, R.id.forgot_password);
        clickDialogButton(launcher.getString(R.string.yes_recover).toUpperCase());
        // RestServer records each address a reset mail went to, so its appearance proves the
        // request reached the server.
        await(Duration.ofMillis(50), () -> RestServer.passwordResetMails().contains(email));
        // Hands the still-open Launcher's current result back and resumes MainActivity, so the
        // next openLauncher starts from a resumed MainActivity.
        back(main, launcher);

        launcher = login(main, email, "secret123");
        await(Duration.ofMillis(50), launcher::isFinishing);
        back(main, launcher);
        View reset = openProfile(main.get()).getView().findViewById(R.id.reset_password_button);
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        clickDialogButton(main.get().getString(R.string.yes_recover).toUpperCase());
        // Collections.frequency reaches 2 only when the second reset, from the profile, is
        // recorded next to the first one.
        await(Duration.ofMillis(50), () -> java.util.Collections.frequency(RestServer.passwordResetMails(), email) == 2);
    }

    static UserProfileFragment openProfile(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_name).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Cast to UserProfileFragment, so a different screen in content_frame fails here with a
        // ClassCastException.
        return (UserProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The account as the server gives it at login ("user"), or null when it refuses the login. */
    static JsonObject serverUser(String email) throws Exception {
        // Rebuilds the login hash from the fixed password every helper registers with: SHA-1 over
        // its UTF-8 bytes, turned into text by Launcher.byteArrayToString. It therefore only works
        // for accounts created with "secret123".
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        String pwd = Launcher.byteArrayToString(md.digest("secret123".getBytes(StandardCharsets.UTF_8)));
        // The base URL comes from the system property named by RestServer.URL_PROPERTY;
        // URL-encoding the address keeps characters such as '@' and '+' intact in the query.
        URL url = new URL(System.getProperty(RestServer.URL_PROPERTY) + "bonjour?user="
                + URLEncoder.encode(email, "UTF-8"));
        java.net.URLConnection connection = url.openConnection();
        // The password hash goes in a pwd request header, not in the URL.
        connection.setRequestProperty("pwd", pwd);
        try (InputStream in = connection.getInputStream()) {
            // The whole body is parsed as UTF-8 JSON; a reply without a user member yields null,
            // which the delete tests take as the account being gone.
            JsonObject r = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return r.has("user") ? r.getAsJsonObject("user") : null;
        }
    }

    @Test
    public void profileUpdateReachesTheServerAndTheLocalDatabase() throws Exception {
        String email = "pia." + UUID.randomUUID() + "@mail.example";
        ActivityController<MainActivity> main = loggedIn(email);
        UserProfileFragment profile = openProfile(main.get());
        ((EditText) profile.getView().findViewById(R.id.city)).setText("Forlì");
        // Saves by calling the options handler directly with a fake save_user item, as if the menu
        // item were tapped.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.save_user));
        await(Duration.ofMillis(50), () -> main.get().getString(R.string.updateaccount_service_success).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Forlì", new UserInformationDataSource(main.get()).getInformations().getCity());
        // Reads the server's copy as well, so a save that only reached the local database would
        // fail.
        assertEquals("Forlì", serverUser(email).get("city").getAsString());
    }

    @Test
    public void deleteAccountLogsOut() throws Exception {
        String email = "dan." + UUID.randomUUID() + "@mail.example";
        ActivityController<MainActivity> main = loggedIn(email);
        openProfile(main.get()).getView().findViewById(R.id.delete_account_button).performClick();
        clickDialogButton(main.get().getString(R.string.yes_delete).toUpperCase());
        // Waits for the local user to be gone after confirming the delete dialog.
        await(Duration.ofMillis(50), () -> !new UserInformationDataSource(main.get()).isInformazionsPresent());

        // Idles again so UI work still queued on the main looper has run before the drawer is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(drawerUser(main.get()));
        // Null from serverUser means the server refused the login, so the account no longer exists
        // there.
        assertNull(serverUser(email));
    }

    @Test
    public void deleteAccountAnsweredAfterTheScreenIsRecreatedCrashesNothing() throws Exception {
        String email = "eva." + UUID.randomUUID() + "@mail.example";
        ActivityController<MainActivity> main = loggedIn(email);
        openProfile(main.get()).getView().findViewById(R.id.delete_account_button).performClick();
        clickDialogButton(main.get().getString(R.string.yes_delete).toUpperCase());
        // turned while the server is deleting: the answer comes to the screen that was closed
        main.recreate();
        // Waits for the server to delete the account; serverUser's checked exceptions are wrapped
        // in AssertionError to fit the condition lambda.
        await(Duration.ofMillis(50), () -> {
            try {
                return serverUser(email) == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Lets the delete's answer reach the closed screen; the test has no assertion after this,
        // so it passes as long as nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
