/*
 * Gives a ViewPager one ColorPageFragment per Color in the list, passing each Color through the
 * fragment's ARG argument. The list is held by reference, so the page count follows its current
 * size. A null list gives zero pages.
 */
package com.jalvanor.identikolor.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalvanor.identikolor.entities.Color;

import java.util.List;

public class ColorPagerAdapter extends FragmentStatePagerAdapter {

  private List<Color> data;
  private Context context;

  public ColorPagerAdapter(@NonNull FragmentManager fm, Context context, List<Color> colors) {
    super(fm);
    this.context = context;
    data = colors;
  }

  @Override
  public Fragment getItem(int i) {
    Fragment colorPageFragment = new ColorPageFragment();
    Bundle args = new Bundle();
    // Color must be Serializable to go into the Bundle; i must be below getCount.
    args.putSerializable(ColorPageFragment.ARG, data.get(i));
    colorPageFragment.setArguments(args);
    return colorPageFragment;
  }

  @Override
  public int getCount() {
    if (data == null) {
      return 0;
    }
    return data.size();
  }
}
