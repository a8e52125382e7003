package com.jalvanor.identikolor.adapters;

import androidx.fragment.app.FragmentManager;

/**
 * One page per colour grid of the paint catalogue, titled for the tab layout. getItem returns the
 * fragment that was added, so callers can act on the live pages.
 */
public class PaintCatalogCategoryPagerAdapter extends ColorsCategoryPagerAdapter {

    public PaintCatalogCategoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
