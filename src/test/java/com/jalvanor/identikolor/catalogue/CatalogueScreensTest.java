/*
 * Drives the catalogue screens of MainActivity under Robolectric, from the colour grid, the
 * decorative catalogue, global search, product comparison and colour picking from an image, and
 * checks what each adds to the KartModel project. setUp gives every test a fresh app with the
 * catalogue installed for the guest user and a started MainActivity. Screens are reached by
 * sending MainActivity the same EventDelegate events the app sends, through open, and then idling
 * the main looper. Some tests edit the SQLite catalogue directly before opening a screen, so the
 * screen reads the changed rows. The helpers screen, inProject, tap, count and gridShown read the
 * current fragment, the project and list state, and poll them through await.
 */
package com.jalvanor.identikolor.catalogue;

import static com.jalvanor.identikolor.TestSupport.await;
import static com.jalvanor.identikolor.TestSupport.clickDialogButton;
import static com.jalvanor.identikolor.TestSupport.freshApp;
import static com.jalvanor.identikolor.TestSupport.gallery;
import static com.jalvanor.identikolor.TestSupport.installCatalogue;
import static com.jalvanor.identikolor.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.ImageView;
import androidx.viewpager.widget.ViewPager;
import com.jalvanor.identikolor.adapters.ColorsCategoryPagerAdapter;
import com.jalvanor.identikolor.fragments.ColorsScrollViewFragment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import android.app.Dialog;
import com.jalvanor.identikolor.fragments.DecorativeProductSelectionFragment;
import com.jalvanor.identikolor.fragments.PaintCatalogCategoryPager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.MainActivity;
import com.jalvanor.identikolor.adapters.DecorativePaintSelectionAdapter;
import com.jalvanor.identikolor.components.paintpalette.ColorGridItemView;
import com.jalvanor.identikolor.components.paintpalette.ColorGridView;
import com.jalvanor.identikolor.components.paintpalette.SMIZoomLayout;
import com.jalvanor.identikolor.db.ColorDataSource;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.fragments.DecorativePaintSelectionFragment;
import com.jalvanor.identikolor.fragments.ProductComparisonFragment;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.models.KartModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The catalogue screens as MainActivity's events open them, on the REST stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogueScreensTest {

    /**
     * The application context, used to reach the catalogue database file and the data sources.
     */
    private Context context;
    /**
     * Kept so a test can drive the activity's lifecycle, as theCatalogueShowsItsGridAgainAfterBack
     * does with pause and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // freshApp runs before installCatalogue, so each test gets the catalogue on an empty app
        // and starts with a new project.
        freshApp();
        installCatalogue(context, new UserInformationDataSource(context).getGuestUser());
        // The camera permission is granted before the activity starts, so a screen that checks it
        // at start finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        controller = startMain();
        main = controller.get();
    }

    /**
     * Returns the fragment now in the content frame, which is how the tests tell which screen is
     * on top.
     */
    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Hands the event to MainActivity as the app's own dispatch would, with a null second
     * argument, then runs 500 ms of looper time so the fragment transaction and the work it posts
     * are done before the test looks at views.
     */
    private void open(String event, Object attach) throws InterruptedException {
        main.onEventDispatch(new EventDelegate(event, null, attach));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The project's colour with that code, or null. */
    private static Color inProject(String code) {
        // The project list may be null before anything was added, so it is read as an empty list
        // and the method returns null.
        List<Color> project = KartModel.getInstance().getColorsList();
        for (Color c : project == null ? new java.util.ArrayList<Color>() : project) {
            if (code.equals(c.getCode())) {
                return c;
            }
        }
        return null;
    }

    /** Taps the item at that adapter position, as a finger would. */
    private static void tap(RecyclerView list, int position) {
        // Throws if the item at that position is not laid out, so callers wait for
        // findViewHolderForAdapterPosition to be non-null first.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // neighbours may overlap the item: touch a point where it is the one on top
        float x = item.getLeft(), y = (item.getTop() + item.getBottom()) / 2f;
        // Moves right one pixel at a time from the item's left edge until the item is the topmost
        // child under the point; the y coordinate stays at the item's vertical centre.
        while (list.findChildViewUnder(x, y) != item) {
            x++;
        }
        // The up event comes 50 ms after the down at the same point, so the list and item read the
        // pair as a click.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Returns -1 while the list or its adapter is missing, so a wait for a count of 0 or more
     * cannot pass before the list exists.
     */
    private static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void gridColourTappedShowsFourSuggestionsAndIsAddedToTheProject() throws Exception {
        // The grid is ready only when all 24 cells are laid out, so the cell lookup below can find
        // I304.
        open("Acquire_from_catalog", null);
        // the first tab is the interior grid (grid 1, I101..I406)
        await(Duration.ofMillis(20), () -> main.findViewById(R.id.colorgridview) != null
                && ((ColorGridView) main.findViewById(R.id.colorgridview)).getChildCount() == 24);
        ColorGridView grid = main.findViewById(R.id.colorgridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ColorGridItemView cell = (ColorGridItemView) grid.getChildAt(i);
            // Each cell carries its colour in its model, so the cell is found by colour code and
            // not by position.
            if (cell.model.color.getCode().equals("I304")) {
                cell.performClick();
            }
        }
        await(Duration.ofMillis(20), () -> "I304".contentEquals(((TextView) main.findViewById(R.id.color_choosen_code)).getText()));
        View panel = main.findViewById(R.id.choosen_color_and_suggested);
        assertEquals(View.VISIBLE, panel.getVisibility());
        Set<String> suggestions = new HashSet<>();
        // The four alternates must all be interior codes, starting with I, and at least two of
        // them must differ, so a panel that repeats one colour four times fails.
        for (int id : new int[]{R.id.color_alt1_code, R.id.color_alt2_code, R.id.color_alt3_code, R.id.color_alt4_code}) {
            String code = ((TextView) panel.findViewById(id)).getText().toString();
            assertTrue(code, code.startsWith("I"));
            suggestions.add(code);
        }
        assertTrue(suggestions.toString(), suggestions.size() > 1);

        // Tapping the chosen colour's panel adds it to the project; the project must then hold
        // exactly that one colour.
        main.findViewById(R.id.color_choosen_layout).performClick();
        await(Duration.ofMillis(20), () -> inProject("I304") != null);
        assertEquals(1, KartModel.getInstance().getColorsList().size());
        assertEquals("I304", KartModel.getInstance().getColorsList().get(0).getCode());
    }

    @Test
    public void zoomingToOneColourShowsTheImagesOfAGridThatHasThemAndZoomingOutHidesThem() throws Exception {
        // Sets the grid with id 1 to show images inside its cells; this is done before open so the
        // grid is read with the flag set.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("database.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE colorgrid SET flag_image_inside = 1 WHERE id = ?", new Object[]{1});
        db.close();
        open("Acquire_from_catalog", null);
        // The zoom layout must have a width before zoomTo, so the test also waits for layout.
        await(Duration.ofMillis(20), () -> main.findViewById(R.id.colorgridview) != null
                && ((ColorGridView) main.findViewById(R.id.colorgridview)).getChildCount() == 24
                && main.findViewById(R.id.zoom_layout).getWidth() > 0);
        ColorGridView grid = main.findViewById(R.id.colorgridview);
        View image = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            ColorGridItemView cell = (ColorGridItemView) grid.getChildAt(i);
            if (cell.model.color.getCode().equals("I304")) {
                image = cell.findViewById(R.id.colorViewItemImg);
            }
        }
        SMIZoomLayout zoom = main.findViewById(R.id.zoom_layout);

        // zoomTo with false is not animated; the 3 s of looper time lets the image fade finish
        // before the alpha is read.
        zoom.getEngine().zoomTo(13f, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1f, image.getAlpha(), 0.01f);

        // Back at zoom 1 the same image fades out to alpha 0.
        zoom.getEngine().zoomTo(1f, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0f, image.getAlpha(), 0.01f);
    }

    @Test
    public void aSingleDecorativeCategoryIsShown() throws Exception {
        // Deleting category 3 leaves one decorative category, where the next test shows two, and
        // the grid must then draw exactly one cell.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("database.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM category WHERE id = ?", new Object[]{3});
        db.close();
        open("ACQUIRE_FROM_DECORATIVE_CATALOG", null);
        await(Duration.ofMillis(20), () -> main.findViewById(R.id.decorative_selection_grid) != null
                && ((GridView) main.findViewById(R.id.decorative_selection_grid)).getChildCount() == 1);
    }

    @Test
    public void decorativeColourChosenLandsInTheProjectWithItsProduct() throws Exception {
        open("ACQUIRE_FROM_DECORATIVE_CATALOG", null);
        await(Duration.ofMillis(20), () -> main.findViewById(R.id.decorative_selection_grid) != null
                && ((GridView) main.findViewById(R.id.decorative_selection_grid)).getChildCount() == 2);
        GridView categories = main.findViewById(R.id.decorative_selection_grid);
        // Opens the first category, whose product list must hold exactly one product.
        categories.performItemClick(categories.getChildAt(0), 0, 0);

        await(Duration.ofMillis(20), () -> count(main.findViewById(R.id.list_item)) == 1);
        RecyclerView products = main.findViewById(R.id.list_item);
        await(Duration.ofMillis(20), () -> products.findViewHolderForAdapterPosition(0) != null);
        products.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The colour screen is ready once it has a selected colour, which is the colour the picker
        // centres on.
        await(Duration.ofMillis(20), () -> screen() instanceof DecorativePaintSelectionFragment
                && ((DecorativePaintSelectionFragment) screen()).getSelectedColor() != null);
        DecorativePaintSelectionFragment colours = (DecorativePaintSelectionFragment) screen();
        RecyclerView picker = main.findViewById(R.id.picker);
        // The first product's picker lists six colours.
        assertEquals(6, count(picker));
        int centred = 0;
        // Finds the picker position holding the selected colour, compared by identity with the
        // adapter's object, so the tap lands on the centred item.
        while (((DecorativePaintSelectionAdapter) picker.getAdapter()).getColorForPosition(centred) != colours.getSelectedColor()) {
            centred++;
        }
        String code = colours.getSelectedColor().getCode();
        tap(picker, centred);
        await(Duration.ofMillis(20), () -> inProject(code) != null);
        // The colour lands in the project with the product it was chosen from, Venetian Stucco.
        Product product = inProject(code).getSelectedProduct();
        assertEquals("Venetian Stucco", product.getName());
    }

    /** The catalogue's first grid, drawn with all its colours. */
    private boolean gridShown() {
        // Besides the 24 cells, the scene preview pager must have its adapter, which is what is
        // checked to be set again after back.
        return main.findViewById(R.id.colorgridview) != null
                && ((ColorGridView) main.findViewById(R.id.colorgridview)).getChildCount() == 24
                && ((ViewPager) main.findViewById(R.id.paintscenepager)).getAdapter() != null;
    }

    @Test
    public void theCatalogueShowsItsGridAgainAfterBack() throws Exception {
        open("Acquire_from_catalog", null);
        await(Duration.ofMillis(20), this::gridShown);

        // back from another screen: the grid and its scene previews are drawn again
        open("GLOBAL_SEARCH", null);
        main.getSupportFragmentManager().popBackStack();
        await(Duration.ofMillis(20), () -> screen() instanceof PaintCatalogCategoryPager && gridShown());

        // and the screen pauses and resumes on the pages it shows
        controller.pause().resume();
    }

    @Test
    public void decorativeProductsWithoutACategoryShowTheBannersAndNoProducts() throws Exception {
        // The fragment is given no arguments, so it has no category; commitNow replaces the
        // project screen at once.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new DecorativeProductSelectionFragment()).commitNow();
        // With no category, the screen shows its two banners and the empty state in place of a
        // product list.
        await(Duration.ofMillis(20), () -> ((android.view.ViewGroup) main.findViewById(R.id.banners)).getChildCount() == 2
                && main.findViewById(R.id.emptystate_page).getVisibility() == View.VISIBLE);
        // the project screen it replaces is gone
        assertNull(main.findViewById(R.id.project_tabs));
    }

    @Test
    public void addPhotoOpensThePickerAgainAfterTheUserCameBackFromIt() throws Exception {
        // Both storage and camera permissions are granted, so the menu item goes straight to the
        // chooser dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        open("ACQUIRE_FROM_DECORATIVE_CATALOG", null);
        // Two rounds: the second checks that the chooser opens again after the picker was left
        // with a cancelled result.
        for (int time = 0; time < 2; time++) {
            // The dialog shown before the click is kept, so the assertion demands a new, showing
            // dialog and not a leftover one.
            Dialog before = ShadowDialog.getLatestDialog();
            shadowOf(main).clickMenuItem(R.id.add_custom_photo);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
            // Picks the first entry of the choosePicker array, looked up by its text in upper
            // case, and that choice must start an ACTION_PICK activity for a result.
            clickDialogButton(main.getResources().getStringArray(R.array.choosePicker)[0].toUpperCase());
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // Returns a cancelled result with no data, as when the user backs out of the picker.
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aResultRowTappedWhileANewSearchRunsOpensThatRow() throws Exception {
        open("GLOBAL_SEARCH", null);
        EditText field = main.findViewById(R.id.search_field);
        field.setText("sky mist");
        await(Duration.ofMillis(20), () -> ((ListView) main.findViewById(R.id.results_list)).getCount() == 2);
        ListView found = main.findViewById(R.id.results_list);
        // Of the two Sky Mist results, the row whose colour belongs to grid 1 is picked; if the
        // first row is not in grid 1, the second is taken.
        int sky = ((Color) found.getAdapter().getItem(0)).getFkgrid() == 1 ? 0 : 1;

        // the user types on; the tap comes before the new results are shown
        shadowOf(Looper.getMainLooper()).idle();
        field.setText("stucco");
        long end = System.currentTimeMillis() + 20000;
        // Waits in real time, for up to 20 s, until the main looper has work queued from the new
        // stucco search; the looper is not run, so the list still shows the Sky Mist rows.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // The old row is tapped before the new results are shown, and it must still open its grid
        // with I105 chosen.
        found.performItemClick(found.getAdapter().getView(sky, null, found), sky, 0);
        await(Duration.ofMillis(20), () -> main.findViewById(R.id.color_choosen_code) != null
                && "I105".contentEquals(((TextView) main.findViewById(R.id.color_choosen_code)).getText()));
    }

    @Test
    public void searchFindsAColourAndAProductAndOpensThem() throws Exception {
        open("GLOBAL_SEARCH", null);
        ((EditText) main.findViewById(R.id.search_field)).setText("stucco");
        // The stucco search gives seven results, with the colour ST02 and a product among them.
        await(Duration.ofMillis(20), () -> ((ListView) main.findViewById(R.id.results_list)).getCount() == 7);
        ListView results = main.findViewById(R.id.results_list);
        int colour = -1, product = -1;
        // colour ends at ST02's row and product at the last Product row; both must be found, or
        // the clicks below are given -1.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            Object item = results.getAdapter().getItem(i);
            if (item instanceof Color && ((Color) item).getCode().equals("ST02")) colour = i;
            if (item instanceof Product) product = i;
        }

        results.performItemClick(results.getAdapter().getView(product, null, results), product, 0);
        await(Duration.ofMillis(20), () -> main.findViewById(R.id.product_name) != null);
        assertEquals("Venetian Stucco", ((TextView) main.findViewById(R.id.product_name)).getText().toString());
        // The product screen shows its name and hides the product link.
        assertEquals(View.GONE, main.findViewById(R.id.product_url).getVisibility());

        main.getSupportFragmentManager().popBackStack();
        await(Duration.ofMillis(20), () -> main.findViewById(R.id.results_list) != null);
        results = main.findViewById(R.id.results_list);
        // Back on the results, the ST02 colour opens the decorative colour screen with ST02
        // selected and the product's name as the title.
        results.performItemClick(results.getAdapter().getView(colour, null, results), colour, 0);
        await(Duration.ofMillis(20), () -> screen() instanceof DecorativePaintSelectionFragment
                && ((DecorativePaintSelectionFragment) screen()).getSelectedColor() != null);
        assertEquals("ST02", ((DecorativePaintSelectionFragment) screen()).getSelectedColor().getCode());
        assertEquals("Venetian Stucco", main.getTitle().toString());

        // a grid colour opens its grid with that colour chosen
        open("GLOBAL_SEARCH", null);
        ((EditText) main.findViewById(R.id.search_field)).setText("sky mist");
        await(Duration.ofMillis(20), () -> ((ListView) main.findViewById(R.id.results_list)).getCount() == 2);
        ListView found = main.findViewById(R.id.results_list);
        // The same grid 1 row choice as in aResultRowTappedWhileANewSearchRunsOpensThatRow, here
        // with no search running, opens I105 in its grid.
        int sky = ((Color) found.getAdapter().getItem(0)).getFkgrid() == 1 ? 0 : 1;
        found.performItemClick(found.getAdapter().getView(sky, null, found), sky, 0);
        await(Duration.ofMillis(20), () -> main.findViewById(R.id.color_choosen_code) != null
                && "I105".contentEquals(((TextView) main.findViewById(R.id.color_choosen_code)).getText()));
    }

    @Test
    public void productComparisonSetsTheColoursProduct() throws Exception {
        // Puts the colour with key 16 in the project and refreshes the starting screen's colour
        // list, so its first row shows that colour.
        Color sage = new ColorDataSource(context).getByKey(16);
        KartModel.getInstance().addColor(sage);
        ListView colours = main.findViewById(R.id.list_item);
        ((android.widget.BaseAdapter) colours.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // the colour list's product line (no product chosen yet) opens the comparison
        colours.getChildAt(0).findViewById(R.id.product_txt).performClick();
        // The comparison lists two products; the second one, at position 1, is tapped.
        await(Duration.ofMillis(20), () -> count(main.findViewById(R.id.products_list)) == 2);
        RecyclerView products = main.findViewById(R.id.products_list);
        await(Duration.ofMillis(20), () -> products.findViewHolderForAdapterPosition(1) != null);
        products.findViewHolderForAdapterPosition(1).itemView.performClick();

        List<Color> project = KartModel.getInstance().getColorsList();
        // The tap sets the product on the project's colour, marks the project dirty and leaves the
        // comparison screen.
        assertEquals("Enamel Plus", project.get(0).getSelectedProduct().getName());
        assertTrue(KartModel.getInstance().isDirty());
        await(Duration.ofMillis(20), () -> !(screen() instanceof ProductComparisonFragment));
    }

    @Test
    public void productComparisonLeftBeforeItsProductsArriveCrashesNothing() throws Exception {
        Bundle colour = new Bundle();
        // The colour is passed under ProductComparisonFragment.ARGS, as the colour list's product
        // line passes it.
        colour.putSerializable(ProductComparisonFragment.ARGS, new ColorDataSource(context).getByKey(16));
        ProductComparisonFragment comparison = new ProductComparisonFragment();
        comparison.setArguments(colour);
        // shown as the colour list's product line shows it, and left at once with back
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, comparison).addToBackStack(null).commit();
        // executePendingTransactions makes the fragment live before back is pressed, and again
        // after, so it is removed before its products arrive.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // Twenty rounds of 25 ms of real sleep, each followed by an idle, let products loaded off
        // the main thread arrive after the fragment has gone; the test passes when none of this
        // throws.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(!(screen() instanceof ProductComparisonFragment));
    }

    @Test
    public void acquireFromImageMatchesTheTappedColour() throws Exception {
        // a photo: Sage Soft (I304) on its left half, Rose Deep (I401) on its right
        Bitmap photo = Bitmap.createBitmap(650, 900, Bitmap.Config.ARGB_8888);
        // The whole 650 by 900 bitmap is filled with the right half's colour first, then the
        // canvas clipped to x 0 to 325 paints the left half over it.
        new Canvas(photo).drawColor(android.graphics.Color.rgb(211, 105, 123));
        Canvas left = new Canvas(photo);
        left.clipRect(0, 0, 325, 900);
        left.drawColor(android.graphics.Color.rgb(164, 225, 152));
        // Makes the bitmap readable by the gallery helper under the catalogue.gallery authority,
        // so the content URI handed back below loads it.
        gallery("catalogue.gallery", "photo.png", photo);

        open("Acquire_from_image", null);
        main.findViewById(R.id.pick_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick result carries that content URI, as a gallery app would send it.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://catalogue.gallery/photo/1")));
        ImageView image = main.findViewById(R.id.acquire_image);
        // The image must have its drawable and a width, so its image matrix maps bitmap points to
        // view points.
        await(Duration.ofMillis(20), () -> image.getDrawable() != null && image.getWidth() > 0);

        // a tap at the middle of the photo's left half
        float[] point = {162, 450};
        image.getImageMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));

        // The interior colour list is item 0 of the colour category pager, and the tapped colour
        // must be matched there to I304.
        ColorsScrollViewFragment interior = (ColorsScrollViewFragment)
                ((ColorsCategoryPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(0);
        await(Duration.ofMillis(20), () -> interior.getSelectedColor() != null);
        assertEquals("I304", interior.getSelectedColor().getCode());

        RecyclerView picker = interior.getView().findViewById(R.id.picker);
        // Tapping the first picker item, which is the matched colour, adds I304 to the project.
        tap(picker, 0);
        await(Duration.ofMillis(20), () -> inProject("I304") != null);
    }
}
