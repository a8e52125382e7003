package com.jalvanor.identikolor.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalvanor.identikolor.R;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvanor.identikolor.adapters.DecorativePaintSelectionAdapter;
import com.jalvanor.identikolor.db.ColorDataSource;
import com.jalvanor.identikolor.entities.DecorativeCategory;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.fragments.DecorativePaintSelectionFragment;
import com.jalvanor.identikolor.fragments.DecorativeProductSelectionFragment;
import com.jalvanor.identikolor.fragments.DecorativeSelectionFragment;
import com.jalvanor.identikolor.fragments.GlobalSearchFragment;
import com.jalvanor.identikolor.fragments.ProductComparisonFragment;
import com.jalvanor.identikolor.fragments.ProductInfoFragment;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.components.paintpalette.ColorGridItemView;
import com.jalvanor.identikolor.components.paintpalette.ColorGridView;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.fragments.PaintCatalogCategoryPager;
import com.jalvanor.identikolor.interfaces.EventDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** The catalogue screens, hosted as MainActivity hosts them, on the REST stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueScreensTest {

    private Context context;
    private CatalogueTestHost host;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        CatalogueData.install(context);
        host = Robolectric.buildActivity(CatalogueTestHost.class).setup().get();
    }

    private static ColorGridItemView cell(ColorGridView grid, String code) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            ColorGridItemView cell = (ColorGridItemView) grid.getChildAt(i);
            if (cell.model.color.getCode().equals(code)) {
                return cell;
            }
        }
        return null;
    }

    @Test
    public void gridColourTappedShowsFourSuggestionsAndIsChosen() throws Exception {
        host.show(new PaintCatalogCategoryPager());
        // the first tab is the interior grid (grid 1, I101..I406)
        CatalogueData.await(() -> host.findViewById(R.id.colorgridview) != null
                && ((ColorGridView) host.findViewById(R.id.colorgridview)).getChildCount() == 24);
        ColorGridView grid = host.findViewById(R.id.colorgridview);
        assertEquals(24, grid.getChildCount());

        cell(grid, "I304").performClick();
        CatalogueData.await(() -> "I304".contentEquals(((TextView) host.findViewById(R.id.color_choosen_code)).getText()));
        View panel = host.findViewById(R.id.choosen_color_and_suggested);
        assertEquals(View.VISIBLE, panel.getVisibility());
        Set<String> suggestions = new HashSet<>();
        for (int id : new int[]{R.id.color_alt1_code, R.id.color_alt2_code, R.id.color_alt3_code, R.id.color_alt4_code}) {
            String code = ((TextView) panel.findViewById(id)).getText().toString();
            assertTrue(code, code.startsWith("I"));
            suggestions.add(code);
        }
        assertTrue(suggestions.toString(), suggestions.size() > 1);

        host.findViewById(R.id.color_choosen_layout).performClick();
        EventDelegate chosen = host.last("on_colordb_choosen");
        assertNotNull(chosen);
        assertEquals("I304", ((Color) chosen.getAttach()).getCode());
    }

    /** Taps the item at that adapter position, as a finger would. */
    private static void tap(RecyclerView list, int position) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void decorativeColourChosenCarriesItsProduct() throws Exception {
        host.show(new DecorativeSelectionFragment());
        CatalogueData.await(() -> ((GridView) host.findViewById(R.id.decorative_selection_grid)).getAdapter() != null);
        GridView categories = host.findViewById(R.id.decorative_selection_grid);
        assertEquals(1, categories.getAdapter().getCount());
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        DecorativeCategory category = (DecorativeCategory) host.last("on_decorative_category_choosen").getAttach();
        assertEquals("Decorative finishes", category.getName());

        Bundle args = new Bundle();
        args.putSerializable(DecorativeProductSelectionFragment.CATEGORY, category);
        DecorativeProductSelectionFragment products = new DecorativeProductSelectionFragment();
        products.setArguments(args);
        host.show(products);
        CatalogueData.await(() -> count(host.findViewById(R.id.list_item)) == 2);
        RecyclerView productList = host.findViewById(R.id.list_item);
        productList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Object[] chosen = (Object[]) host.last("on_decorative_product_choosen").getAttach();
        assertEquals(category, chosen[0]);
        Product product = (Product) chosen[1];
        assertEquals("Venetian Stucco", product.getName());

        args = new Bundle();
        args.putSerializable(DecorativePaintSelectionFragment.CATEGORY, category);
        args.putSerializable(DecorativePaintSelectionFragment.PRODUCT, product);
        DecorativePaintSelectionFragment colours = new DecorativePaintSelectionFragment();
        colours.setArguments(args);
        host.show(colours);
        CatalogueData.await(() -> colours.getSelectedColor() != null);
        RecyclerView picker = host.findViewById(R.id.picker);
        assertEquals(6, count(picker));
        int centred = 0;
        while (((DecorativePaintSelectionAdapter) picker.getAdapter()).getColorForPosition(centred) != colours.getSelectedColor()) {
            centred++;
        }
        tap(picker, centred);
        System.err.println("DBG centred " + centred + " " + colours.getSelectedColor().getCode() + " events " + host.events.size() + " " + host.events.get(host.events.size() - 1).getEventName());
        Color colour = (Color) host.last("on_decorative_colordb_choosen").getAttach();
        assertEquals(colours.getSelectedColor(), colour);
        assertEquals(product, colour.getSelectedProduct());
    }

    @Test
    public void searchFindsAColourAndAProductAndOpensThem() throws Exception {
        host.show(new GlobalSearchFragment());
        ((EditText) host.findViewById(R.id.search_field)).setText("stucco");
        CatalogueData.await(() -> ((ListView) host.findViewById(R.id.results_list)).getCount() == 7);
        ListView results = host.findViewById(R.id.results_list);
        int colour = -1, product = -1;
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            Object item = results.getAdapter().getItem(i);
            if (item instanceof Color && ((Color) item).getCode().equals("ST02")) colour = i;
            if (item instanceof Product) product = i;
        }
        results.performItemClick(results.getAdapter().getView(colour, null, results), colour, 0);
        Object[] found = (Object[]) host.last("on_decorative_product_choosen").getAttach();
        assertEquals("Venetian Stucco", ((Product) found[0]).getName());
        assertEquals(202, found[1]);

        results.performItemClick(results.getAdapter().getView(product, null, results), product, 0);
        Product sheet = (Product) host.last("on_show_product_infO").getAttach();
        Bundle args = new Bundle();
        args.putSerializable(ProductInfoFragment.ARGS, sheet);
        ProductInfoFragment info = new ProductInfoFragment();
        info.setArguments(args);
        host.show(info);
        assertEquals("Venetian Stucco", ((TextView) host.findViewById(R.id.product_name)).getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.product_url).getVisibility());
    }

    @Test
    public void productComparisonSetsTheColoursProduct() throws Exception {
        Color sage = new ColorDataSource(context).getByKey(16);
        Bundle args = new Bundle();
        args.putSerializable(ProductComparisonFragment.ARGS, sage);
        ProductComparisonFragment comparison = new ProductComparisonFragment();
        comparison.setArguments(args);
        host.show(comparison);
        CatalogueData.await(() -> count(host.findViewById(R.id.products_list)) == 2);
        RecyclerView products = host.findViewById(R.id.products_list);
        products.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals("Enamel Plus", sage.getSelectedProduct().getName());
        assertTrue(KartModel.getInstance().isDirty());
        assertNotNull(host.last("on_product_for_color_choosen"));
    }
}
