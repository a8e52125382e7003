/*
 * Drives the order, shop and purchase screens end to end under Robolectric, against the catalogue
 * that setUp installs for a stored user from the REST server used by the tests. Fragments are
 * shown in a ProjectTestHost through ProjectsTest.host, and kartProject puts a saved project into
 * the KartModel singleton that the order screens read. The tests check outcomes through started
 * intents, toasts, the sentDate column, stored purchases, the favourite shop, and map views found
 * by their content description. Each test relies on setUp having run freshApp, storeUser and
 * installCatalogue in that order.
 */
package com.jalvanor.identikolor.fragments;

import static com.jalvanor.identikolor.fragments.ProjectsTest.host;
import static com.jalvanor.identikolor.TestSupport.await;
import static com.jalvanor.identikolor.TestSupport.freshApp;
import static com.jalvanor.identikolor.TestSupport.installCatalogue;
import static com.jalvanor.identikolor.TestSupport.resetSingletons;
import static com.jalvanor.identikolor.TestSupport.storeUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.TestSupport;
import com.jalvanor.identikolor.activities.MainActivity;
import com.jalvanor.identikolor.activities.ShopLocatorActivity;
import com.jalvanor.identikolor.db.ColorDataSource;
import com.jalvanor.identikolor.db.EURODatabaseHelper;
import com.jalvanor.identikolor.db.EUROProjectsDatabaseHelper;
import com.jalvanor.identikolor.db.FavouriteShopDataSource;
import com.jalvanor.identikolor.db.ProductDataSource;
import com.jalvanor.identikolor.db.ProjectDataSource;
import com.jalvanor.identikolor.db.ShopDataSource;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Order;
import com.jalvanor.identikolor.entities.Project;
import com.jalvanor.identikolor.entities.Shop;
import com.jalvanor.identikolor.inapp_purchases.IAPManager;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.server.RestServer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** Orders, shops and the in-app purchase, on the REST stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Application context, read after freshApp so it belongs to the fresh app state.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        freshApp();
        context = RuntimeEnvironment.getApplication();
        // The user is stored before the catalogue is installed, because installCatalogue is given
        // the user read back from the database.
        storeUser();
        // the server's catalogue (with its shops), as the first start installs it
        installCatalogue(context, new UserInformationDataSource(context).getInformations());
    }

    /** A saved project in the kart: 25 m2 of colour 1 with product 1 (10 m2 per litre). */
    private Project kartProject() {
        Color color = new ColorDataSource(context).getByKey(1);
        color.setSelectedProduct(new ProductDataSource(context).getByKey(1));
        color.setSupQta(25.0);
        Project project = new Project();
        // A random suffix keeps each project's name unique, so the order-list test can find its
        // own row by name.
        project.setName("Kitchen " + UUID.randomUUID());
        project.setDate(new Date());
        // The singleton list is copied into an ArrayList, which, unlike it, accepts add and
        // remove.
        project.setColors(new ArrayList<>(Collections.singletonList(color)));
        // create returns the saved project with its id. That same object becomes the kart's
        // current project, so later changes to it, such as setShop, are seen by the order screens.
        project = new ProjectDataSource(context).create(project);
        KartModel.getInstance().setCurrentProject(project);
        KartModel.getInstance().setColorsList(project.getColors());
        return project;
    }

    /**
     * Wraps one serializable value under the given key, the form the fragments' ARGS and
     * SHOW_THIS_ORDER arguments take.
     */
    private static Bundle args(String key, java.io.Serializable value) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, value);
        return bundle;
    }

    /**
     * Reads sentDate straight from the projects table. getLong yields 0 both for a stored 0 and
     * for NULL, so any positive value means the project was marked sent.
     */
    private long sentDate(Project project) {
        try (Cursor c = EUROProjectsDatabaseHelper.getInstance(context).getDatabase()
                .rawQuery("select sentDate from projects where id=?", new String[]{String.valueOf(project.getId())})) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * findViewsWithText matches content descriptions that contain the text, ignoring case, so the
     * first match in traversal order is returned. Callers pass the full label they expect.
     */
    private static View byDescription(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void withoutThePurchaseSendingStartsThePurchaseAndSendsNothing() throws Exception {
        Project project = kartProject();
        SendOrderFragment fragment = new SendOrderFragment();
        // Shop 267 is the catalogue shop whose address and mail the other tests check.
        fragment.setArguments(args(SendOrderFragment.ARGS, new ShopDataSource(context).getById("267")));
        ProjectTestHost host = host(fragment);

        shadowOf(host).clickMenuItem(R.id.send_mail);
        // Idling runs the work posted by the purchase flow, including the toast.
        shadowOf(Looper.getMainLooper()).idle();

        // no Play Store here: the purchase ends unpaid
        assertEquals(context.getString(R.string.iap_billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(0, sentDate(project));
        // No purchase was recorded, so orders stay locked.
        assertTrue(!new UserInformationDataSource(context).getInformations().canSendOrders());
    }

    @Test
    public void withThePurchaseTheOrderMailGoesToTheShopAndTheProjectIsMarkedSent() throws Exception {
        Project project = kartProject();
        // A verified order_cube purchase unlocks sending, so the menu click goes straight to the
        // mail.
        new UserInformationDataSource(context).storePurchase("order_cube", "test-token", "PurchaseVerifiedOnline");
        SendOrderFragment fragment = new SendOrderFragment();
        fragment.setArguments(args(SendOrderFragment.ARGS, new ShopDataSource(context).getById("267")));
        ProjectTestHost host = host(fragment);

        shadowOf(host).clickMenuItem(R.id.send_mail);

        // The started activity is a chooser; the actual send intent is carried in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("milano@shops.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The quantity follows from the kart project: 25 m2 at 10 m2 per litre gives 2.50 litres.
        assertTrue(body, body.contains("Interior Matt (P-IM)") && body.contains("Rose Mist (I101)")
                && body.contains(": 2.50 lt"));
        assertTrue(sentDate(project) > 0);
    }

    @Test
    public void closingTheSaveDialogOfAnUnsavedProjectSendsNothingAndDoesNotReopenIt() throws Exception {
        kartProject();
        // Clearing the current project leaves its colours in the kart as an unsaved project, so
        // sending first asks for a save.
        KartModel.getInstance().setCurrentProject(null);
        new UserInformationDataSource(context).storePurchase("order_cube", "test-token", "PurchaseVerifiedOnline");
        SendOrderFragment fragment = new SendOrderFragment();
        fragment.setArguments(args(SendOrderFragment.ARGS, new ShopDataSource(context).getById("267")));
        ProjectTestHost host = host(fragment);

        shadowOf(host).clickMenuItem(R.id.send_mail);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Cancelling the save dialog must end the send: no mail intent is started and the dialog
        // stays closed.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aStorePurchaseTheServerDoesNotVerifyDoesNotUnlockOrders() throws Exception {
        // An empty fragment is hosted only to get a running activity for IAPManager.
        ProjectTestHost host = host(new androidx.fragment.app.Fragment());
        List<String> calls = new ArrayList<>();
        // The listener appends each callback to calls in arrival order, so the sequence can be
        // compared as a list.
        IAPManager manager = new IAPManager(host, new IAPManager.BillingUpdatesListener() {
            public void onPurchaseSuccessful(String sku) { calls.add("successful " + sku); }
            public void onPurchaseVerifiedOnline(String sku) { calls.add("verified " + sku); }
            public void onPurchaseNotVerified(String sku, String message) { calls.add("not verified " + sku); }
            public void onPurchaseNotSuccessful(String message) { calls.add("not successful"); }
        });

        // test code plays the store: a paid purchase of order_cube
        Purchase paid = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"order_cube\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"store-token\",\"purchaseTime\":1765000000000}", "signature");
        // The test calls onPurchasesUpdated directly with an OK result, as the billing library
        // would after a purchase.
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(paid));
        // await polls until both callbacks have arrived, because the verification answer comes
        // after the server call.
        await(() -> calls.size() == 2);

        // the purchase-registration server refuses: kept as not verified, orders stay locked
        assertEquals(java.util.Arrays.asList("successful order_cube", "not verified order_cube"), calls);
        UserInformationDataSource users = new UserInformationDataSource(context);
        // The store token is kept under order_cube as a purchase not yet verified.
        assertEquals("store-token", users.getNotVerifiedPurchaseToken("order_cube"));
        assertTrue(!users.getInformations().canSendOrders());
    }

    @Test
    public void theMapShowsTheShopsAndAnInfoWindowTapReturnsTheShopOrOpensItsDetails() throws Exception {
        // The location permission and a last known GPS fix let the locator build its map at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.46);
        here.setLongitude(9.19);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ShopLocatorActivity activity = Robolectric.buildActivity(ShopLocatorActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The main looper is advanced 20 ms per poll until the marker for the expected shop
        // carries its content description.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return byDescription(root, "Colori Milano Centro") != null;
        });
        // every shop of the catalogue has its marker
        for (Shop shop : new ShopDataSource(context).getAll()) {
            assertNotNull(shop.getName(), byDescription(root, shop.getName()));
        }

        // Tapping the marker shows its info window; tapping that window chooses the shop.
        byDescription(root, "Colori Milano Centro").performClick();
        byDescription(root, "Info window: Colori Milano Centro").performClick();

        // When started on its own, the locator finishes with RESULT_OK and the chosen shop in the
        // "shop" extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Shop chosen = (Shop) shadowOf(activity).getResultIntent().getSerializableExtra("shop");
        assertEquals("267", chosen.getId());

        // from the program's drawer, the same tap opens the shop's details
        MainActivity main = TestSupport.startMain().get();
        // From the drawer, the locator runs inside MainActivity, and the same info-window tap must
        // open ShopDetailsFragment instead of returning a result.
        TestSupport.navigate(main, R.id.nav_shop_locator);
        // the activity's own location service has no last fix yet: the first fix builds the map
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        View mainRoot = main.getWindow().getDecorView();
        await(Duration.ofMillis(20), () -> byDescription(mainRoot, "Colori Milano Centro") != null);
        byDescription(mainRoot, "Colori Milano Centro").performClick();
        byDescription(mainRoot, "Info window: Colori Milano Centro").performClick();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ShopDetailsFragment);
        assertEquals("Colori Milano Centro", ((TextView) main.findViewById(R.id._name)).getText().toString());
    }

    @Test
    public void theMapStillComesWhenTheLocatorIsPausedAndResumedBeforeTheFirstFix() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The provider is on but has no last known location, so the map waits for a first fix.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<ShopLocatorActivity> locator = Robolectric.buildActivity(ShopLocatorActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // a moment without the focus (a dialog, another window), then back
        locator.pause().resume();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.46);
        here.setLongitude(9.19);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) locator.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        View root = locator.get().getWindow().getDecorView();
        await(Duration.ofMillis(20), () -> byDescription(root, "Colori Milano Centro") != null);
    }

    @Test
    public void shopDetailsOpenedBeforeAnyDatabaseShowTheShop() throws Exception {
        // The shop is read while the databases are open; only afterwards are the helper singletons
        // reset, so the details screen has to open them itself.
        Bundle shop = args(ShopDetailsFragment.ARGS, new ShopDataSource(context).getById("267"));
        // as when the screen comes back in a restarted process: no database is open yet
        resetSingletons(EURODatabaseHelper.class, EUROProjectsDatabaseHelper.class);
        ShopDetailsFragment details = new ShopDetailsFragment();
        details.setArguments(shop);
        ProjectTestHost host = host(details);
        assertEquals("Colori Milano Centro", ((TextView) host.findViewById(R.id._name)).getText().toString());
    }

    @Test
    public void aShopNoLongerInTheCatalogueIsNeitherBookmarkedNorNavigatedTo() throws Exception {
        // Shop 999 is not in the catalogue.
        Shop gone = new Shop();
        gone.setId("999");
        ShopDetailsFragment details = new ShopDetailsFragment();
        details.setArguments(args(ShopDetailsFragment.ARGS, gone));
        ProjectTestHost host = host(details);

        // Both taps come before the checks, so the single null from getNextStartedActivity covers
        // the navigation tap, and the bookmark tap must leave the favourite id at "0".
        host.findViewById(R.id.fab).performClick();
        host.findViewById(R.id.navigation_image).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("0", new FavouriteShopDataSource(context).getFavouriteShopId());
    }

    @Test
    public void theShopDetailsCallNavigateToAndMailTheShop() throws Exception {
        ShopDetailsFragment details = new ShopDetailsFragment();
        details.setArguments(args(ShopDetailsFragment.ARGS, new ShopDataSource(context).getById("267")));
        ProjectTestHost host = host(details);

        host.findViewById(R.id.call_image).performClick();
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent carries the shop's phone number as a tel URI.
        assertEquals("tel:+39021234567", call.getDataString());

        host.findViewById(R.id._address).performClick();
        Intent navigate = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // Navigation uses the shop's coordinates in the navigation URI.
        assertEquals("google.navigation:q=45.461,9.184", navigate.getDataString());

        host.findViewById(R.id.email_image).performClick();
        // The mail is again wrapped in a chooser, so the send intent is read from EXTRA_INTENT.
        Intent mail = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("milano@shops.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aFavouriteShopBecomesTheShopOfTheOrder() throws Exception {
        kartProject();
        ShopDetailsFragment details = new ShopDetailsFragment();
        details.setArguments(args(ShopDetailsFragment.ARGS, new ShopDataSource(context).getById("268")));
        ProjectTestHost detailsHost = host(details);
        assertEquals("Ferramenta Navigli", ((TextView) detailsHost.findViewById(R.id._name)).getText().toString());

        // The floating button stores the shown shop as the favourite.
        detailsHost.findViewById(R.id.fab).performClick();
        assertEquals("268", new FavouriteShopDataSource(context).getFavouriteShopId());

        // A SendOrderFragment without arguments falls back to the favourite shop, so it shows shop
        // 268.
        ProjectTestHost orderHost = host(new SendOrderFragment());
        assertEquals("Ferramenta Navigli", ((TextView) orderHost.findViewById(R.id.shop_name)).getText().toString());
    }

    @Test
    public void aWebOrderSentIsListedInMyOrdersAndItsSummaryOpens() throws Exception {
        Project project = kartProject();
        // setShop changes the very project object held as the kart's current project, so the web
        // order is sent to shop 268.
        project.setShop(new ShopDataSource(context).getById("268"));
        ProjectTestHost cart = host(new SendWebOrderFragment());
        shadowOf(cart).clickMenuItem(R.id.send_mail);
        // The order is sent asynchronously; the "order sent" toast marks its end.
        await(() -> context.getString(R.string.order_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(268, RestServer.lastOrderStoreId());

        ProjectTestHost host = host(new MyOrdersFragment());
        ListView list = host.findViewById(R.id.my_orders_list);
        // A one-element array lets the polling lambda record the row index it finds.
        int[] row = {-1};
        await(() -> {
            // The adapter may still be null or partly loaded, so each poll rescans all rows for
            // this run's project name.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (((Order) list.getAdapter().getItem(i)).getProject_name().equals(project.getName())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        list.performItemClick(null, row[0], 0);
        // The tap is reported to the host activity as an event that carries the Order.
        assertEquals("ON_SHOW_WEB_ORDER_SUMMARY", host.events.get(0).getEventName());

        // the summary, opened as MainActivity opens it
        SendWebOrderFragment summary = new SendWebOrderFragment();
        // The Order attached to the event is passed back as the summary's argument, as
        // MainActivity does.
        summary.setArguments(args(SendWebOrderFragment.SHOW_THIS_ORDER, (Order) host.events.get(0).getAttach()));
        ProjectTestHost summaryHost = host(summary);
        ListView lines = summaryHost.findViewById(R.id.project_colors_products_list);
        await(() -> lines.getAdapter() != null);
        assertEquals(project.getName(), ((TextView) summaryHost.findViewById(R.id.project_name)).getText().toString());
        // The server reports the order as Received.
        assertEquals("Received", ((TextView) summaryHost.findViewById(R.id.order_status_text)).getText().toString());
        assertEquals(1, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("Interior Matt", ((TextView) line.findViewById(R.id.product)).getText().toString());
        // The summary line repeats the 2.50 litres computed from 25 m2 at 10 m2 per litre.
        assertEquals("2.50", ((TextView) line.findViewById(R.id.qta)).getText().toString());
    }
}
