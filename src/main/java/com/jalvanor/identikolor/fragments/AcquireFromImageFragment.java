/*
 * Lets the user pick a gallery image, shows it, and turns a tap on it into a colour that the grid
 * pages can be searched with. The pick button opens the gallery. onActivityResult loads a resized
 * bitmap, and showImage resets the screen to the tap prompt. A tap maps the touch through the
 * inverse image matrix to a bitmap pixel, sets currentColor, and passes it to the visible pager
 * page; switching pages repeats that call. The save menu item appears once the visible page has a
 * selected colour, and it hands that colour to the activity as an event.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.adapters.ColorsCategoryPagerAdapter;
import com.jalvanor.identikolor.db.ColorGridDataSource;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.ColorGrid;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.utils.AddUserImageUtils;
import com.jalvanor.identikolor.utils.Constants;

import java.io.IOException;
import java.util.List;

/**
 * Reads a colour from a photo: the user picks an image from the gallery and taps a point of it;
 * the colour there is matched against the current colour grid tab, as the cube screen matches a
 * live reading, and the chosen match goes to the project.
 */
public class AcquireFromImageFragment extends Fragment {

    /**
     * Taken in onCreate and used for the data source, strings, title, menu refresh and event
     * dispatch.
     */
    private Activity activity;
    private ImageView image;
    private View colorPreview;
    private View tabsContainer;
    private View messageTapTxt;
    private ViewPager viewPager;
    private ColorsCategoryPagerAdapter adapter;

    /**
     * The loaded image outlives the view, so onCreateView shows it again when the view is rebuilt;
     * while it is null, taps are ignored.
     */
    private Bitmap bitmap;
    /**
     * Opaque ARGB of the last tapped pixel, meaningful only once a tap has landed inside the
     * bitmap.
     */
    private int currentColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu of this fragment are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_acquire_from_image, container, false);

        image = (ImageView) v.findViewById(R.id.acquire_image);
        colorPreview = v.findViewById(R.id.color_preview);
        tabsContainer = v.findViewById(R.id.tabs_container);
        messageTapTxt = v.findViewById(R.id.message_tap_to_acquire);

        v.findViewById(R.id.pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image comes back in onActivityResult under this same request code.
                startActivityForResult(galleryIntent, Constants.IMAGE_GALLERY_REQUEST_CODE);
            }
        });

        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (bitmap == null) {
                    // Returning false leaves the touch unconsumed until an image is loaded.
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    acquireColorAt(event.getX(), event.getY());
                }
                // Consuming ACTION_DOWN is what makes the view deliver the later ACTION_UP, where
                // the colour is read.
                return true;
            }
        });

        // One carousel page per colour grid, titled with the grid name, as on the cube screen.
        adapter = new ColorsCategoryPagerAdapter(getChildFragmentManager());
        // Pages are built on each view creation, in the order the data source returns the grids;
        // with no grids the pager is empty and the search methods return early.
        List<ColorGrid> colorGrids = new ColorGridDataSource(activity).getAllColorGrids();
        for (ColorGrid grid : colorGrids) {
            Bundle args = new Bundle();
            args.putSerializable(ColorsScrollViewFragment.COLORGRID, grid);
            ColorsScrollViewFragment page = new ColorsScrollViewFragment();
            page.setArguments(args);
            adapter.addFrag(page, grid.getName());
        }

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The preview is visible only after a tap, so changing tab before any tap, or
                // after a new image has reset the screen, fetches nothing.
                if (colorPreview.getVisibility() == View.VISIBLE) {
                    fetchColorCardColors();
                }
            }
        });

        // Restores an image loaded before the view was recreated, but back at the tap prompt
        // rather than at the last tapped colour.
        if (bitmap != null) {
            showImage();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setTitle(R.string.acquire_from_image);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the current image as it is; a failed
        // load is only logged and also keeps it.
        if (requestCode == Constants.IMAGE_GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                bitmap = AddUserImageUtils.getResizedImage(requestCode, resultCode, data, null, activity);
                showImage();
            } catch (IOException e) {
                Log.e(getClass().getCanonicalName(), String.valueOf(e.getMessage()));
            }
        }
    }

    private void showImage() {
        image.setImageBitmap(bitmap);
        messageTapTxt.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the space of these views in the layout while hiding any colour from the
        // previous image.
        colorPreview.setVisibility(View.INVISIBLE);
        tabsContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps the touched point of the view back onto the bitmap and matches the pixel found there.
     */
    private void acquireColorAt(float x, float y) {
        Matrix inverse = new Matrix();
        // The image matrix maps bitmap coordinates into the view's content area, so its inverse
        // takes a touch back to a pixel; e.g. a 1000-pixel-wide bitmap drawn at scale 0.5 with 10
        // px left padding turns a tap at x = 210 into 200 and then into 400.
        image.getImageMatrix().invert(inverse);
        // Touch coordinates include the padding, and the image matrix does not.
        float[] point = {x - image.getPaddingLeft(), y - image.getPaddingTop()};
        inverse.mapPoints(point);
        // The cast truncates toward zero, so a point at -0.7 becomes column 0 and passes the
        // bounds check.
        int px = (int) point[0];
        int py = (int) point[1];
        // A tap on empty space around the drawn bitmap is ignored and leaves the previous colour
        // in place.
        if (px < 0 || py < 0 || px >= bitmap.getWidth() || py >= bitmap.getHeight()) {
            return;
        }
        // Alpha is dropped: a transparent pixel is matched by its colour.
        currentColor = bitmap.getPixel(px, py) | 0xFF000000;

        colorPreview.setBackgroundColor(currentColor);
        colorPreview.setVisibility(View.VISIBLE);
        tabsContainer.setVisibility(View.VISIBLE);
        messageTapTxt.setVisibility(View.GONE);

        fetchColorCardColors();
        // Re-runs onPrepareOptionsMenu so that the save item follows the current page's selection.
        activity.invalidateOptionsMenu();
    }

    private void fetchColorCardColors() {
        // With no grid pages there is no page to pass the colour to.
        if (adapter.getCount() == 0) {
            return;
        }
        // getItem returns the page instance created in onCreateView, so the call reaches the page
        // the pager is showing.
        ColorsScrollViewFragment fragment = (ColorsScrollViewFragment) adapter.getItem(viewPager.getCurrentItem());
        fragment.fetchColorCardColors(buildColorFromCurrentColor());
    }

    /**
     * The tapped colour as the grids are searched: sRGB and its CIE Lab rounded to two decimals.
     */
    private Color buildColorFromCurrentColor() {
        Color color = new Color();
        color.setDefaultColor(currentColor);
        color.setRgbR(android.graphics.Color.red(currentColor));
        color.setRgbG(android.graphics.Color.green(currentColor));
        color.setRgbB(android.graphics.Color.blue(currentColor));

        double[] lab = new double[3];
        ColorUtils.colorToLAB(currentColor, lab);
        // Each value is rounded to hundredths; e.g. an L of 53.2408 gives round(5324.08) = 5324,
        // then 53.24.
        color.setCieL(Math.round(lab[0] * 100.0) / 100.0);
        color.setCieA(Math.round(lab[1] * 100.0) / 100.0);
        color.setCieB(Math.round(lab[2] * 100.0) / 100.0);
        return color;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.color_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.global_search).setVisible(false);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.menu_save_project).setVisible(false);
        // The save item is shown only when the current page reports a selected colour.
        menu.findItem(R.id.save_color).setVisible(getSelectedColorInSelectedViewPager() != null);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_color) {
            Color color = getSelectedColorInSelectedViewPager();
            if (color != null) {
                // The description is cleared before the colour leaves this screen.
                color.setUserDescription("");
                // If the activity does not implement EventListener, the selection goes nowhere.
                if (activity instanceof EventListener) {
                    ((EventListener) activity).onEventDispatch(new EventDelegate("on_colordb_choosen", this, color));
                }
            }
        }
        // Falls through to super even after the save item has been handled.
        return super.onOptionsItemSelected(item);
    }

    private Color getSelectedColorInSelectedViewPager() {
        // The adapter is null until onCreateView has run.
        if (adapter == null || adapter.getCount() == 0) {
            return null;
        }
        return ((ColorsScrollViewFragment) adapter.getItem(viewPager.getCurrentItem())).getSelectedColor();
    }
}
