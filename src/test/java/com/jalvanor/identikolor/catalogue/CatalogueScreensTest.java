package com.jalvanor.identikolor.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalvanor.identikolor.R;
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
}
