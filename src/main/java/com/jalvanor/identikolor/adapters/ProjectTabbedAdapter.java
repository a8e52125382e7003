package com.jalvanor.identikolor.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The project screen's pages (preview, colours, send order) in the order they were added. The
 * tab layout shows custom views, so pages have no titles; getItem returns the added instance.
 */
public class ProjectTabbedAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public ProjectTabbedAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public void addFrag(Fragment fragment) {
        fragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
