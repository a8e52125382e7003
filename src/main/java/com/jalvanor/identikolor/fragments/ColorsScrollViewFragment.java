/*
 * Shows the colors of a ColorGrid in a DiscreteScrollView and reports the centered color when it
 * is tapped. onCreate reads the grid from the COLORGRID argument and caches the activity.
 * fetchColorCardColors then queries ColorDataSource on a background thread and installs a
 * PaintSceneColorsAdapter on the UI thread. onCurrentItemChanged tracks the centered index and
 * color, and starting a scroll hides the select icon. A tap on the centered item clears its
 * description and sends an "on_colordb_choosen" event to an EventListener activity.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.adapters.PaintSceneColorsAdapter;
import com.jalvanor.identikolor.adapters.PaintSceneColorsAdapter.ViewHolder;
import com.jalvanor.identikolor.db.ColorDataSource;
import com.jalvanor.identikolor.decorators.PaintSceneColorsDecorator;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.ColorGrid;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.utils.RecyclerItemClickListener;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.List;

public class ColorsScrollViewFragment extends Fragment implements DiscreteScrollView.OnItemChangedListener<ViewHolder>,
    DiscreteScrollView.ScrollStateChangeListener<ViewHolder> {

  /**
   * Argument key under which a serialized ColorGrid is passed in.
   */
  public static String COLORGRID = "COLORGRID";

  private ColorGrid colorGrid;

  private DiscreteScrollView colorsScrollView;
  private Activity activity;

  private List<Color> colorCardColors;

  private PaintSceneColorsAdapter paintSceneColorsAdapter;

  private Color currentColorCardColor;

  /**
   * Position of the centered item, compared with tap positions so that only the centered item can
   * be chosen.
   */
  private int currentColorCardColorIndex = 0;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // initialize data session
    this.activity = getActivity();
    if (getArguments() != null && getArguments().containsKey(COLORGRID)) {
      colorGrid = (ColorGrid) getArguments().getSerializable(COLORGRID);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fr_colors_scroll_view, container, false);
    colorsScrollView = (DiscreteScrollView) root.findViewById(R.id.picker);
    colorsScrollView.addOnItemChangedListener(this);
    // Items away from the center shrink down to 70% of their full size.
    colorsScrollView.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.7f).build());
    colorsScrollView.addItemDecoration(new PaintSceneColorsDecorator());
    colorsScrollView.addScrollStateChangeListener(this);

    colorsScrollView.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), colorsScrollView, new RecyclerItemClickListener.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // A tap on any item other than the centered one does nothing here.
        if (position == currentColorCardColorIndex) {
          selectColor();
        }
      }

      @Override
      public void onItemLongClick(View view, int position) {

      }
    }));

    return root;
  }

  /**
   * Reads colorGrid, activity and colorsScrollView, so it is called after onCreate and
   * onCreateView; each call builds a new adapter that replaces the previous one.
   */
  public void fetchColorCardColors(final Color pointedColor) {
    new Thread(new Runnable() {
      @Override
      public void run() {

        // Initialize database for request colors
        ColorDataSource datasource = new ColorDataSource(activity);
        // The database query runs off the UI thread, and its result is stored in the field before
        // the UI-thread task below reads it.
        colorCardColors = datasource.findColorByColorCardOrderByPattern(colorGrid, pointedColor);

        if (activity != null) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (activity != null) {
                // The adapter is built and attached on the UI thread, since a view's adapter is
                // changed from that thread.
                paintSceneColorsAdapter = new PaintSceneColorsAdapter(colorCardColors);
                colorsScrollView.setAdapter(paintSceneColorsAdapter);
              }
            }
          });
        }
      }
    }).start();
  }

  private void selectColor() {

    // The description is cleared before dispatch, so the chosen color arrives unnamed;
    // ColorNameDialogFragment treats such a color as new.
    currentColorCardColor.setUserDescription("");

    // The type check uses the cached activity, while the dispatch uses getActivity().
    if (activity instanceof EventListener) {
      EventDelegate event = new EventDelegate("on_colordb_choosen", this, currentColorCardColor);
      ((EventListener) getActivity()).onEventDispatch(event);
    }
  }

  /**
   * Returns null until the scroll view first reports a current item with a view holder.
   */
  public Color getSelectedColor() {
    return currentColorCardColor;
  }

  @Override
  public void onCurrentItemChanged(@Nullable ViewHolder viewHolder, int currentColorCardColorIndex) {

    // The view holder can be null; the index and color are updated only when one is present.
    if (viewHolder != null) {
      viewHolder.showSelectColorIcon();
      this.currentColorCardColorIndex = currentColorCardColorIndex;
      // The Color is looked up in the adapter by the new index, not taken from the view holder.
      currentColorCardColor = paintSceneColorsAdapter.getColorForPosition(currentColorCardColorIndex);
    }
  }

  @Override
  public void onScroll(float v, int currentPosition, int newPosition, @Nullable ViewHolder viewHolder, @Nullable ViewHolder viewHolder1) {
    // NTD
  }

  @Override
  public void onScrollStart(@NonNull ViewHolder viewHolder, int i) {
    // Hides the select icon while scrolling; onCurrentItemChanged shows it again on the holder
    // that becomes current.
    viewHolder.hideSelectColorIcon();
  }

  @Override
  public void onScrollEnd(@NonNull ViewHolder viewHolder, int i) {
    // NTD
  }
}
