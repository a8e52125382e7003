package com.jalvanor.identikolor.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The project screen's pages (preview, colours, send order) in the order they were added. The
 * tab layout shows custom views, so pages have no titles; getItem returns the added instance.
 */
public class ProjectTabbedAdapter extends ColorsCategoryPagerAdapter {

    public ProjectTabbedAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public void addFrag(Fragment fragment) {
        addFrag(fragment, null);
    }
}
