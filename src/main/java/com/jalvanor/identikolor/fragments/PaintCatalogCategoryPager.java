/*
 * Shows one tab per color grid read from ColorGridDataSource, each holding a PaintCatalogFragment,
 * and opens the tab of the grid passed in the arguments with that grid's preselected color. Pages
 * report back through PaintCatalogFragmentDelegate. Once colors are rendered, swiping is blocked
 * and OpenCV capture starts on the page at selectedPageIndex. Changing page stops the old page's
 * OpenCV and calls initData on it before the new page starts. onPause stops OpenCV and grid
 * loading on every page, and onResume restarts the visible page only if rendering has already
 * happened.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.adapters.PaintCatalogCategoryPagerAdapter;
import com.jalvanor.identikolor.db.ColorGridDataSource;
import com.jalvanor.identikolor.entities.ColorGrid;
import com.jalvanor.identikolor.interfaces.OpenCVFragmentHandler;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class PaintCatalogCategoryPager extends Fragment implements PaintCatalogFragmentDelegate {

    /**
     * Argument key for the serialized ColorGrid whose tab should open first.
     */
    public static String COLORGRID = "COLORGRID";
    /**
     * Argument key for the color id passed on to the matching grid's page.
     */
    public static String SELECTEDCOLOR = "SELECTEDCOLOR";

    private Activity activity;
    private CoordinatorLayout mainLayout;

    private ColorGrid selectedColorGrid;
    /**
     * Stays -1 when no SELECTEDCOLOR argument is given, and it only reaches the page whose grid id
     * matches selectedColorGrid.
     */
    private int selectedColorId = -1;
    /**
     * Index of the page whose OpenCV may be running. It is updated on jumps in setupViewPager and
     * in onPageSelected, and read by startVisibleOpenCV, onPageSelected and onResume.
     */
    private int selectedPageIndex = 0;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private PaintCatalogCategoryPagerAdapter adapter;

    /**
     * Set by the delegate callback and never cleared here. It gates both touch blocking and the
     * OpenCV restart in onResume.
     */
    private boolean didRenderColors = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        setHasOptionsMenu(false);

        // Both arguments are optional. Without COLORGRID the pager stays on the first tab, and
        // SELECTEDCOLOR is never passed to any page.
        if( null != getArguments() && getArguments().containsKey(COLORGRID) ) {
            selectedColorGrid = (ColorGrid) getArguments().getSerializable(COLORGRID);
        }

        if( null != getArguments() && getArguments().containsKey(SELECTEDCOLOR) ) {
            selectedColorId = getArguments().getInt(SELECTEDCOLOR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View paintCatalogCategoryPagerView = inflater.inflate(R.layout.fr_paint_catalog_category_pager, container, false);

        mainLayout = paintCatalogCategoryPagerView.findViewById(R.id.main_layout);

        viewPager = paintCatalogCategoryPagerView.findViewById(R.id.viewpager);
        tabLayout = paintCatalogCategoryPagerView.findViewById(R.id.tabs);

        setTitle();
        setupViewPager();

        return paintCatalogCategoryPagerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle();

        if(didRenderColors) {
            startVisibleOpenCV();
        }
    }

    private void startVisibleOpenCV() {
        // The count check skips the call when selectedPageIndex is past the last page, for example
        // when no grids exist.
        if(adapter.getCount() > selectedPageIndex && adapter.getItem(selectedPageIndex) instanceof OpenCVFragmentHandler) {
            ((OpenCVFragmentHandler) adapter.getItem(selectedPageIndex)).startVisibleOpenCVAndCapture();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // adapter is created in onCreateView, and this loop covers every page, not only the
        // visible one.
        for(int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = adapter.getItem(i);

            if(fragment instanceof OpenCVFragmentHandler) {
                ((OpenCVFragmentHandler) fragment).stopVisibleOpenCV();
            }

            if(fragment instanceof PaintCatalogFragment) {
                ((PaintCatalogFragment) fragment).stopGridLoading();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setupViewPager() {
        adapter = new PaintCatalogCategoryPagerAdapter(getChildFragmentManager());

        List<ColorGrid> colorGrids = new ColorGridDataSource(activity).getAllColorGrids();
        int selectedGridPosition = 0;
        int i = 0;

        for(ColorGrid colorGrid : colorGrids) {

            Bundle args = new Bundle();
            args.putSerializable(PaintCatalogFragment.COLORGRID, colorGrid);

            // Matches by id rather than by reference, because the argument grid is a deserialized
            // copy. If two grids shared an id, the later one would set selectedGridPosition.
            if(null != selectedColorGrid && colorGrid.getId() == selectedColorGrid.getId()) {
                args.putInt(PaintCatalogFragment.SELECTEDCOLOR, selectedColorId);
                selectedGridPosition = i;
            }

            // When the view is made again (back from another screen) the fragment manager still
            // holds the page under the pager adapter's tag; it is kept, so the loops below act on
            // the pages shown.
            Fragment restored = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
            PaintCatalogFragment paintCatalogFragment = restored instanceof PaintCatalogFragment ? (PaintCatalogFragment) restored : new PaintCatalogFragment(this);
            paintCatalogFragment.setArguments(args);

            adapter.addFrag(paintCatalogFragment, colorGrid.getName());

            i++;
        }

        viewPager.setAdapter(adapter);
        // A limit equal to the number of grids keeps every page alive, so the OpenCV and loading
        // calls reach fragments that still exist.
        viewPager.setOffscreenPageLimit(colorGrids.size());

        tabLayout.setupWithViewPager(viewPager);

        // Called before the page listener is attached, so this jump does not go through
        // onPageSelected, and selectedPageIndex is set here.
        if(null != selectedColorGrid) {
            viewPager.setCurrentItem(selectedGridPosition);
            selectedPageIndex = selectedGridPosition;
        }

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are consumed here (no swiping) once the colors have been rendered
                return didRenderColors;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // When the same page is selected again, nothing is stopped and capture is simply
                // started again.
                if(position != selectedPageIndex) {
                    if(adapter.getCount() > selectedPageIndex) {
                        Fragment fragment = adapter.getItem(selectedPageIndex);

                        if(fragment instanceof OpenCVFragmentHandler) {
                            ((OpenCVFragmentHandler) adapter.getItem(selectedPageIndex)).stopVisibleOpenCV();
                        }

                        // The page being left is reinitialised, so it starts from fresh data when
                        // it is shown again.
                        if(fragment instanceof PaintCatalogFragment) {
                            ((PaintCatalogFragment) adapter.getItem(selectedPageIndex)).initData();
                        }
                    }
                }

                selectedPageIndex = position;
                startVisibleOpenCV();
            }
        });
    }

    /**
     * Called from both onCreateView and onResume, so the title is set again each time the screen
     * comes back.
     */
    protected void setTitle() {
        getActivity().setTitle(getString(R.string.pick_a_color));
    }

    /*
        Delegate Methods
     */

    @Override
    public void didRenderColors() {
        // Starts capture right away on the current page. From here on, onResume restarts it and
        // touches on the pager are consumed.
        didRenderColors = true;
        startVisibleOpenCV();
    }

    /**
     * Reads pages 0 and 1 directly, so it needs at least two pages. A call from page 0 runs
     * loadPaintCatalog(true) on page 1, a call from page 1 reloads page 0, and a call from any
     * other page does nothing.
     */
    public void loadOtherPaintCatalog(PaintCatalogFragment paintCatalogFragment) {

        if(adapter.getItem(0) instanceof PaintCatalogFragment && adapter.getItem(0) == paintCatalogFragment) {
            PaintCatalogFragment otherPage = (PaintCatalogFragment) adapter.getItem(1);
            otherPage.loadPaintCatalog(true);
        }

        if(adapter.getItem(1) instanceof PaintCatalogFragment && adapter.getItem(1) == paintCatalogFragment) {
            PaintCatalogFragment otherPage = (PaintCatalogFragment) adapter.getItem(0);
            otherPage.loadPaintCatalog(true);
        }
    }

}
