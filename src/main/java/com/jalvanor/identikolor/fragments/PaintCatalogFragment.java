/*
 * Shows a zoomable grid of paint colors for one color grid, lets the user touch a color, and then
 * fills a panel with that color and four suggested colors. The suggestions come from an analogous
 * scheme, converted to CIELAB and matched against the grid's colors in the database. onCreate
 * reads the arguments and onCreateView binds the views. Each onResume then loads the colors into
 * the grid and builds the scene-preview pager; the grid reports back through onTouchItem and
 * onGridViewRendered. The options menu adds user photos through a permission check, a picker
 * dialog and onActivityResult, and the previews are rebuilt afterwards.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.ARCVImagePickerActivity;
import com.jalvanor.identikolor.adapters.PaintScenePreviewsAdapter;
import com.jalvanor.identikolor.components.PaintScenePreviewViewPager;
import com.jalvanor.identikolor.components.paintpalette.ColorGridTouchListener;
import com.jalvanor.identikolor.components.paintpalette.ColorGridView;
import com.jalvanor.identikolor.components.paintpalette.SMIZoomLayout;
import com.jalvanor.identikolor.components.paintpalette.SMIZoomLayoutListener;
import com.jalvanor.identikolor.db.ColorDataSource;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.ColorGrid;
import com.jalvanor.identikolor.interfaces.Colorable;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.interfaces.OpenCVFragmentHandler;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.models.OpenCVFragmentSingleton;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;
import com.jalvanor.identikolor.utils.AddUserImageUtils;
import com.jalvanor.identikolor.utils.ColorUtils;
import com.jalvanor.identikolor.utils.ColourSchemas;
import com.jalvanor.identikolor.utils.Constants;
import com.jalvanor.identikolor.utils.HUDManager;
import com.jalvanor.identikolor.utils.OSUtils;
import com.rd.PageIndicatorView;

import java.io.IOException;
import java.util.List;

/**
 * Fragment showing a colorgrid
 */
public class PaintCatalogFragment extends Fragment implements ColorGridTouchListener, SMIZoomLayoutListener, Colorable, ViewPager.OnPageChangeListener, OpenCVFragmentHandler {

    // Key
    public static String CATEGORY = "CATEGORY";
    /**
     * Argument key for a serialized ColorGrid read in onCreate. loadPaintCatalog and fetchColors
     * read this grid's id and flags, so the fragment has no grid to load without it.
     */
    public static String COLORGRID = "COLORGRID";
    /**
     * Argument key for an int color id that is selected in the grid once, after the first render.
     */
    public static String SELECTEDCOLOR = "SELECTEDCOLOR";

    // Activity
    private Activity activity;

    // Color management
    private ColorDataSource colorDataSource;
    /**
     * Colors of the current grid, loaded by fetchColors; resetColorList walks this list to clear
     * every checked flag before a new touch is marked.
     */
    private List<Color> colorsList;
    /**
     * Last touched color. It is null until the first touch, and chooseColor does nothing while it
     * is null.
     */
    private Color selectedColor;

    // Views
    private ColorGridView colorGridView;
    private SMIZoomLayout zoomLayout;
    private TextView colorChoosenLabel;
    private TextView colorChoosenCode;
    private TextView colorAlt1Label;
    private TextView colorAlt1Code;
    private TextView colorAlt2Label;
    private TextView colorAlt2Code;
    private TextView colorAlt3Label;
    private TextView colorAlt3Code;
    private TextView colorAlt4Label;
    private TextView colorAlt4Code;
    private ImageView colorChoosenIcon;
    private View colorChoosenLayout;
    private View colorAlt1Layout;
    private View colorAlt2Layout;
    private View colorAlt3Layout;
    private View colorAlt4Layout;
    /**
     * Colors shown in the four suggestion tiles, set by onTouchItem only when a lookup finds a
     * match. When a lookup finds nothing the field keeps its previous value; the tile click
     * listeners pass these ids to the grid.
     */
    private Color colorAlt1Object;
    private Color colorAlt2Object;
    private Color colorAlt3Object;
    private Color colorAlt4Object;
    /**
     * Panel holding the chosen color and its suggestions; it is hidden until a color is selected.
     */
    private View choosenColorAndSuggested;
    /**
     * Progress view handed to colorGridView.update so the grid can show its own loading state.
     */
    private LinearLayout progressWidget;
    private PaintScenePreviewViewPager paintScenePreviewViewPager;
    private PaintScenePreviewsAdapter mPagerAdapter;
    private PageIndicatorView pageIndicatorView;

    private MenuItem saveColor;
    /**
     * Output location for the system camera, set in selectNewImage and reset to null each time the
     * dialog opens. onActivityResult passes it to getResizedImage.
     */
    private Uri fileUri;
    private ColorGrid colorGrid;
    /**
     * May be null; onGridViewRendered checks before notifying it.
     */
    private PaintCatalogFragmentDelegate delegate;
    /**
     * When true, the next add_custom_photo tap only clears it instead of starting the permission
     * check; onActivityResult also clears it.
     */
    private boolean isStartingIntent;
    /**
     * -1 means no pending preselection. onGridViewRendered consumes a pending id once and resets
     * it to -1.
     */
    private int selectedColorId = -1;
    /**
     * Set by onGridViewRendered and cleared by onDestroyView; while it is true, fetchColors skips
     * the database query and the grid rebuild.
     */
    private boolean didRenderColors = false;

    // Constructor
    public PaintCatalogFragment(PaintCatalogFragmentDelegate delegate) {
        // The delegate is only stored here; it is used once the grid has rendered.
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
        // The activity is cached here and used later by the data source, the dialogs and the
        // runOnUiThread calls.
        activity = getActivity();
        colorDataSource = new ColorDataSource(activity);

        // Both arguments are optional; absent keys leave colorGrid null and selectedColorId at -1.
        if (getArguments() != null && getArguments().containsKey(PaintCatalogFragment.COLORGRID)) {
            colorGrid = (ColorGrid) getArguments().getSerializable(PaintCatalogFragment.COLORGRID);
        }

        if (getArguments() != null && getArguments().containsKey(PaintCatalogFragment.SELECTEDCOLOR)) {
            selectedColorId = getArguments().getInt(PaintCatalogFragment.SELECTEDCOLOR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Phones are locked to portrait while this view exists and onDestroyView restores an
        // unspecified orientation; tablets keep rotating.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        View view = inflater.inflate(R.layout.fr_paint_catalog, container, false);

        // Get views
        progressWidget = (LinearLayout) view.findViewById(R.id.zoom_layout_progress);
        colorChoosenLayout = view.findViewById(R.id.color_choosen_layout);
        colorChoosenLabel = (TextView) view.findViewById(R.id.color_choosen_label);
        colorChoosenCode = (TextView) view.findViewById(R.id.color_choosen_code);
        colorAlt1Layout = view.findViewById(R.id.color_alt1_layout);
        colorAlt1Label = (TextView) view.findViewById(R.id.color_alt1_label);
        colorAlt1Code = (TextView) view.findViewById(R.id.color_alt1_code);
        colorAlt2Layout = view.findViewById(R.id.color_alt2_layout);
        colorAlt2Label = (TextView) view.findViewById(R.id.color_alt2_label);
        colorAlt2Code = (TextView) view.findViewById(R.id.color_alt2_code);
        colorAlt3Layout = view.findViewById(R.id.color_alt3_layout);
        colorAlt3Label = (TextView) view.findViewById(R.id.color_alt3_label);
        colorAlt3Code = (TextView) view.findViewById(R.id.color_alt3_code);
        colorAlt4Layout = view.findViewById(R.id.color_alt4_layout);
        colorAlt4Label = (TextView) view.findViewById(R.id.color_alt4_label);
        colorAlt4Code = (TextView) view.findViewById(R.id.color_alt4_code);

        // Each suggestion tile hands its color id to the grid's selectColor, the same call
        // onGridViewRendered uses for the pending preselection.
        colorAlt1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorGridView.selectColor(colorAlt1Object.getId());
            }
        });

        colorAlt2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorGridView.selectColor(colorAlt2Object.getId());
            }
        });

        colorAlt3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorGridView.selectColor(colorAlt3Object.getId());
            }
        });

        colorAlt4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorGridView.selectColor(colorAlt4Object.getId());
            }
        });

        colorChoosenIcon = (ImageView) view.findViewById(R.id.color_choosen_icon);
        choosenColorAndSuggested = view.findViewById(R.id.choosen_color_and_suggested);
        // selectedColor is non-null here only when the view is recreated on a fragment instance
        // that kept its selection, since onDestroyView does not clear it.
        if (selectedColor != null) {
            choosenColorAndSuggested.setVisibility(View.VISIBLE);
        } else {
            choosenColorAndSuggested.setVisibility(View.GONE);
        }

        // The check icon stays hidden until onTouchItem shows it and tints it for contrast.
        colorChoosenIcon.setVisibility(View.GONE);

        // Tapping the chosen-color tile hands the selection to the activity through chooseColor.
        colorChoosenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseColor();
            }
        });

        colorGridView = (ColorGridView) view.findViewById(R.id.colorgridview);
        zoomLayout = (SMIZoomLayout) view.findViewById(R.id.zoom_layout);
        // The fragment listens to both views: zoom changes arrive in onZoomLevelDetected, and grid
        // touches and render completion arrive in onTouchItem and onGridViewRendered.
        zoomLayout.setListener(this);
        colorGridView.setListener(this);
        paintScenePreviewViewPager = (PaintScenePreviewViewPager) view.findViewById(R.id.paintscenepager);
        pageIndicatorView = (PageIndicatorView) view.findViewById(R.id.pageIndicatorView);

        // The title is set again in onResume, so it is restored after another screen changes it.
        setTitle();

        return view;
    }

    /**
     * Load data
     */
    void initData() {
        // Runs on every resume. The colors load first so the grid can start rendering, then the
        // pager is built if it is missing.
        fetchColors();

        loadPaintCatalog(false);
    }

    public void loadPaintCatalog(boolean resetAdapter) {
        // The adapter is reused across resumes of one view (onDestroyView drops it). Pass true to
        // rebuild it when the set of preview photos has changed, as after adding a user image.
        if (mPagerAdapter == null || resetAdapter) {
            // The grid's interior and exterior flags choose the scenes. The grid id, as a string,
            // is also the key used for the OpenCVFragmentSingleton lookups below.
            mPagerAdapter = new PaintScenePreviewsAdapter(getChildFragmentManager(), activity,
                    colorGrid.isInterior(), colorGrid.isExterior(), true, true, String.valueOf(colorGrid.getId()), false, -1);

            paintScenePreviewViewPager.setAdapter(mPagerAdapter);
            // The listener is removed before it is added, so repeated rebuilds with resetAdapter
            // never register this fragment twice.
            paintScenePreviewViewPager.removeOnPageChangeListener(this);
            paintScenePreviewViewPager.addOnPageChangeListener(this);
            // The indicator is re-bound after every adapter replacement so its page count follows
            // the new adapter.
            pageIndicatorView.setViewPager(paintScenePreviewViewPager);
        }

    }

    @Override
    public void onPageScrollStateChanged(int position) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // The page position indexes the adapter's day-scene list. Selecting an ARCV scene starts
        // live capture, and any other scene pauses it, so the camera only runs on that page.
        if (mPagerAdapter.getScenesDay().get(position).isARCV()) {
            startVisibleOpenCVAndCapture();
        } else {
            stopVisibleOpenCV();
        }
    }

    @Override
    public void startVisibleOpenCVAndCapture() {
        // Nothing happens on an emulator, without a grid, or when no OpenCV fragment is registered
        // under this grid's id.
        if (!OSUtils.isEmulator() &&
                colorGrid != null) {
            OpenCVFragment visibleOpenCV = OpenCVFragmentSingleton.getInstance().getFragmentForKey(String.valueOf(colorGrid.getId()));
            if (visibleOpenCV != null) {
                visibleOpenCV.startCVandCapture();
            }
        }
    }

    @Override
    public void stopVisibleOpenCV() {
        if (!OSUtils.isEmulator() &&
                colorGrid != null) {
            OpenCVFragment visibleOpenCV = OpenCVFragmentSingleton.getInstance().getFragmentForKey(String.valueOf(colorGrid.getId()));
            if (visibleOpenCV != null) {
                visibleOpenCV.pauseCapture();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a grid render that is still in progress. If it was interrupted, didRenderColors
        // stays false and the next onResume loads the grid again.
        stopGridLoading();
    }

    /**
     * Stop loading the color grid
     */
    public void stopGridLoading() {
        colorGridView.stopGridLoading();
    }

    public void fetchColors() {
        // Skips the database query and grid rebuild after the first successful render of this
        // view. onPause can stop a load before it finishes, in which case the flag is still false
        // and the next onResume loads again; onDestroyView clears it for the next view.
        if (!didRenderColors) {
            colorsList = colorDataSource.getColorsByColorGrid(colorGrid);
            // The grid reports completion through onGridViewRendered, which sets the flag checked
            // above.
            colorGridView.update(colorsList, colorGrid, progressWidget);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.decoratives_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the add-photo item is handled here; every item still goes to the superclass.
        if (id == R.id.add_custom_photo) {
            // onActivityResult clears the flag, so a tap after returning from the picker starts
            // the permission check.
            if (!isStartingIntent) {
                List<String> unGranted = AddUserImageUtils.checkPermissions(activity);
                if (unGranted.size() > 0) {
                    // The array is sized exactly, so toArray fills it instead of allocating a new
                    // one.
                    String[] array = new String[unGranted.size()];
                    // REQUEST_PERMISSION_ID is the code matched in onRequestPermissionsResult. The picker
                    // only opens once every missing permission is granted.
                    requestPermissions(unGranted.toArray(array), Constants.REQUEST_PERMISSION_ID);
                } else {
                    selectNewImage(true);
                }
            } else {
                // While an intent is marked as starting, this tap only resets the flag; the next
                // tap runs the check.
                isStartingIntent = false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears any user description on the selected color, then dispatches an "on_colordb_choosen"
     * event carrying this fragment and the color. It does nothing when no color is selected or
     * when the activity is not an EventListener.
     */
    private void chooseColor() {
        if (selectedColor != null) {
            selectedColor.setUserDescription("");
            if (activity instanceof EventListener) {
                EventDelegate delegate = new EventDelegate("on_colordb_choosen", this, selectedColor);
                ((EventListener) getActivity()).onEventDispatch(delegate);
            }
        }
    }

    // Zoomable color grid callback methods
    @Override
    public void onZoomLevelDetected(boolean singleColor) {
        // Only grids that hold images toggle their image views; singleColor comes from the zoom
        // layout's detected zoom level.
        if (colorGrid.isImageInside()) {
            if (colorGridView != null) {
                colorGridView.setViewsImageVisible(singleColor);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter and the render flag makes the next onCreateView and onResume
        // rebuild both for the new view hierarchy.
        mPagerAdapter = null;
        didRenderColors = false;
        // Undoes the portrait lock set in onCreateView on phones.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
        // initData is idempotent across resumes because of the didRenderColors and mPagerAdapter
        // checks.
        initData();
    }

    /**
     * Set the title
     */
    protected void setTitle() {
        // The same string is used on every call, so the title always reads as the color picker.
        getActivity().setTitle(getString(R.string.pick_a_color));
    }

    /**
     * onTouchItem callback
     * @param row
     * @param column
     * @param color
     */
    @Override
    public void onTouchItem(int row, int column, final Color color) {
        // All the work is posted to the UI thread because it changes views and starts database
        // lookups for the suggestions.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                selectedColor = color;

                choosenColorAndSuggested.setVisibility(View.VISIBLE);
                colorChoosenIcon.setVisibility(View.VISIBLE);
                colorChoosenIcon.setColorFilter(ColorUtils.getForegroundColorByBackground(selectedColor.getDefaultColor()));

                // Every color in colorsList is cleared before the touched one is checked, so at
                // most one color in the loaded list is marked. colorsList must already be loaded
                // by fetchColors.
                resetColorList();
                color.setChecked(true);
                colorChoosenLayout.setBackgroundColor(selectedColor.getDefaultColor());
                colorChoosenLabel.setTextColor(ColorUtils.getForegroundColorByBackground(selectedColor.getDefaultColor()));
                colorChoosenCode.setTextColor(ColorUtils.getForegroundColorByBackground(selectedColor.getDefaultColor()));
                colorChoosenCode.setText(selectedColor.getCode());

                // The first four entries of the analogous scheme are used. Each one is converted
                // to CIELAB and rounded to two decimals, for example L 53.2408 becomes
                // Math.round(5324.08) = 5324, then 5324 / 100 = 53.24.
                int[] rgb = ColourSchemas.colorSchemeOfType(selectedColor.getDefaultColor(), ColourSchemas.ColorScheme.ColorSchemeAnalagous);

                Color cieColor1 = new Color();
                double[] cielab1 = new double[3];
                androidx.core.graphics.ColorUtils.colorToLAB(rgb[0], cielab1);
                cieColor1.setCieL((double) Math.round(cielab1[0] * 100) / 100);
                cieColor1.setCieA((double) Math.round(cielab1[1] * 100) / 100);
                cieColor1.setCieB((double) Math.round(cielab1[2] * 100) / 100);

                Color cieColor2 = new Color();
                double[] cielab2 = new double[3];
                androidx.core.graphics.ColorUtils.colorToLAB(rgb[1], cielab2);
                cieColor2.setCieL((double) Math.round(cielab2[0] * 100) / 100);
                cieColor2.setCieA((double) Math.round(cielab2[1] * 100) / 100);
                cieColor2.setCieB((double) Math.round(cielab2[2] * 100) / 100);

                Color cieColor3 = new Color();
                double[] cielab3 = new double[3];
                androidx.core.graphics.ColorUtils.colorToLAB(rgb[2], cielab3);
                cieColor3.setCieL((double) Math.round(cielab3[0] * 100) / 100);
                cieColor3.setCieA((double) Math.round(cielab3[1] * 100) / 100);
                cieColor3.setCieB((double) Math.round(cielab3[2] * 100) / 100);

                Color cieColor4 = new Color();
                double[] cielab4 = new double[3];
                androidx.core.graphics.ColorUtils.colorToLAB(rgb[3], cielab4);
                cieColor4.setCieL((double) Math.round(cielab4[0] * 100) / 100);
                cieColor4.setCieA((double) Math.round(cielab4[1] * 100) / 100);
                cieColor4.setCieB((double) Math.round(cielab4[2] * 100) / 100);

                // Each query searches this grid for a target Lab value and only the first row is
                // used. An empty result leaves that tile's colors, text and object unchanged.
                ColorDataSource colorSource = new ColorDataSource(activity);
                List<Color> colors1 = colorSource.findColorByColorCardOrderByPattern(colorGrid, cieColor1);
                if (colors1.size() > 0) {
                    final Color colorAlt1 = colors1.get(0);
                    colorAlt1Object = colorAlt1;
                    colorAlt1Layout.setBackgroundColor(colorAlt1.getDefaultColor());
                    colorAlt1Label.setTextColor(ColorUtils.getForegroundColorByBackground(colorAlt1.getDefaultColor()));
                    colorAlt1Code.setTextColor(ColorUtils.getForegroundColorByBackground(colorAlt1.getDefaultColor()));
                    colorAlt1Code.setText(colorAlt1.getCode());
                }

                List<Color> colors2 = colorSource.findColorByColorCardOrderByPattern(colorGrid, cieColor2);
                if (colors2.size() > 0) {
                    final Color colorAlt2 = colors2.get(0);
                    colorAlt2Object = colorAlt2;
                    colorAlt2Layout.setBackgroundColor(colorAlt2.getDefaultColor());
                    colorAlt2Label.setTextColor(ColorUtils.getForegroundColorByBackground(colorAlt2.getDefaultColor()));
                    colorAlt2Code.setTextColor(ColorUtils.getForegroundColorByBackground(colorAlt2.getDefaultColor()));
                    colorAlt2Code.setText(colorAlt2.getCode());
                }

                List<Color> colors3 = colorSource.findColorByColorCardOrderByPattern(colorGrid, cieColor3);
                if (colors3.size() > 0) {
                    final Color colorAlt3 = colors3.get(0);
                    colorAlt3Object = colorAlt3;
                    colorAlt3Layout.setBackgroundColor(colorAlt3.getDefaultColor());
                    colorAlt3Label.setTextColor(ColorUtils.getForegroundColorByBackground(colorAlt3.getDefaultColor()));
                    colorAlt3Code.setTextColor(ColorUtils.getForegroundColorByBackground(colorAlt3.getDefaultColor()));
                    colorAlt3Code.setText(colorAlt3.getCode());
                }

                List<Color> colors4 = colorSource.findColorByColorCardOrderByPattern(colorGrid, cieColor4);
                if (colors4.size() > 0) {
                    final Color colorAlt4 = colors4.get(0);
                    colorAlt4Object = colorAlt4;
                    colorAlt4Layout.setBackgroundColor(colorAlt4.getDefaultColor());
                    colorAlt4Label.setTextColor(ColorUtils.getForegroundColorByBackground(colorAlt4.getDefaultColor()));
                    colorAlt4Code.setTextColor(ColorUtils.getForegroundColorByBackground(colorAlt4.getDefaultColor()));
                    colorAlt4Code.setText(colorAlt4.getCode());
                }

                // The previews refresh for the new selection. Invalidating the options menu makes
                // the activity call onPrepareOptionsMenu again.
                mPagerAdapter.refreshStockImages();
                getActivity().invalidateOptionsMenu();
            }
        });

    }

    /**
     * This method and the Colorable methods below answer with fixed values: no delete, tool 0,
     * sizes and tolerance -1, events disabled, unit scale and origin points. The setters and the
     * delete and touch callbacks ignore their input.
     */
    @Override
    public boolean isDeleteVisible() {
        return false;
    }

    @Override
    public void deleteThisModel(PaintScenePreviewsModel aktPreview) {

    }

    @Override
    public void touchedPhotoPoint(Point pointOnBitmap) {

    }

    @Override
    public void setUndoButtonEnabled(boolean enabled) {

    }

    @Override
    public int getCurrentPaintTool() {
        return 0;
    }

    @Override
    public int getCurrentBrushSize() {
        return -1;
    }

    @Override
    public int getCurrentEraserSize() {
        return -1;
    }

    @Override
    public int getCurrentWallPaintingTolerance() {
        return -1;
    }

    @Override
    public boolean areEventsEnabled() {
        return false;
    }

    @Override
    public float getScaleFactor() {
        return 1.0F;
    }

    @Override
    public void setScaleFactor(float scaleFactor) {

    }

    @Override
    public PointF getScalePoint() {
        return new PointF(0, 0);
    }

    @Override
    public void setScalePoint(PointF scalePoint) {

    }

    @Override
    public PointF getMovePoint() {
        return new PointF(0, 0);
    }

    @Override
    public void setMovePoint(PointF movePoint) {

    }

    @Override
    public void onGridViewRendered() {
        // The flag is set before the delegate is notified, so a fetchColors triggered by the
        // delegate skips reloading.
        didRenderColors = true;
        if (delegate != null) {
            delegate.didRenderColors();
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The zoom resets to 1.0 with animation after every render.
                zoomLayout.getEngine().zoomTo(1.0f, true);
                if (selectedColorId != -1) {
                    // A Handler built without a looper binds to the current thread's looper, here
                    // the UI thread, because this runs inside runOnUiThread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            colorGridView.selectColor(selectedColorId);
                            // The pending id is consumed after its 500 ms delayed selection, so
                            // later renders do not select it again.
                            selectedColorId = -1;
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    public Color getSelectedColor() {
        return selectedColor;
    }

    private void resetColorList() {
        for (Color color : colorsList) {
            color.setChecked(false);
        }
    }

    private void selectNewImage(final boolean inAppPicker) {
        // The previous camera location is discarded, so a gallery result never reuses an old
        // fileUri.
        fileUri = null;
        String[] chooseImageItemList = getResources().getStringArray(R.array.choosePicker);

        // A bottom-sheet dialog offers two choices taken from the choosePicker array: index 0
        // picks from the gallery, and index 1 opens the camera or the in-app picker, depending on
        // inAppPicker.
        new CFAlertDialog.Builder(activity, R.style.CFAlertDialog_custom)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle(getString(R.string.chooser_dialog_title))
                .setMessage(getString(R.string.add_photo_to_proj) + "\n")
                .addButton(chooseImageItemList[0].toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Gallery results come back with IMAGE_GALLERY_REQUEST_CODE and are
                        // handled by the resize branch of onActivityResult.
                        startActivityForResult(galleryIntent, Constants.IMAGE_GALLERY_REQUEST_CODE);
                    }
                })
                .addButton(chooseImageItemList[1].toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!inAppPicker) {
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());

                            Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes to fileUri, which onActivityResult later passes to
                            // getResizedImage to read the photo.
                            fileUri = AddUserImageUtils.getOutputMediaFileUri(1, getString(R.string.app_name));
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            startActivityForResult(intent1, Constants.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                        } else {
                            Intent intent1 = new Intent(activity, ARCVImagePickerActivity.class);
                            // This result code takes the first branch of onActivityResult, where
                            // the picker has already stored the image.
                            startActivityForResult(intent1, Constants.CAPTURE_IMAGE_ARCV_ACTIVITY_REQUEST_CODE);
                            activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        }
                    }
                })
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.dialogBackground))
                .show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The picker opens only if every requested permission is granted. A denial or an empty
            // result array does nothing.
            case Constants.REQUEST_PERMISSION_ID: {
                if (grantResults.length > 0 && AddUserImageUtils.areAllGranted(grantResults)) {
                    selectNewImage(true);
                }
            }
            break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This is cleared after every activity result, whatever the request code, so the next
        // add_custom_photo tap opens the permission request or the picker.
        isStartingIntent = false;

        // This is the in-app picker started in selectNewImage, which stores the image itself. Here
        // the fragment only rebuilds its previews and asks the parent pager to refresh the other
        // catalog.
        if (requestCode == Constants.CAPTURE_IMAGE_ARCV_ACTIVITY_REQUEST_CODE) {
            // The result is ignored when the fragment has no activity, because the refresh needs
            // it to post to the UI thread.
            if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HUDManager.makeToast(activity, R.string.img_added_to_user_imgs, Toast.LENGTH_SHORT).show();
                        loadPaintCatalog(true);
                        // Only a PaintCatalogCategoryPager parent is asked to reload the other
                        // catalog, passing this fragment so the parent can tell it apart.
                        if (getParentFragment() instanceof PaintCatalogCategoryPager) {
                            ((PaintCatalogCategoryPager)getParentFragment()).loadOtherPaintCatalog(PaintCatalogFragment.this);
                        }
                    }
                });
            }
        } else if (resultCode != Activity.RESULT_CANCELED) {
            // Covers gallery and camera results, meaning any request code except the in-app
            // picker's, unless the user cancelled. getResizedImage builds the bitmap from the
            // returned data or from fileUri.
            try {
                final Bitmap currentImage = AddUserImageUtils.getResizedImage(requestCode, resultCode, data,
                        fileUri, activity);

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HUDManager.makeToast(activity, R.string.img_added_to_user_imgs, Toast.LENGTH_SHORT).show();
                            // The same bitmap serves as both the preview and the original for the
                            // new user preview model.
                            PaintScenePreviewsModel userModel = new PaintScenePreviewsModel(currentImage, true);
                            userModel.setOriginalBitmap(currentImage);

                            KartModel.getInstance().addUserPreviewPhoto(userModel);
                            // The photo is stored in the shared KartModel, which is marked dirty,
                            // and the adapter is rebuilt so the new photo appears among the
                            // previews.
                            KartModel.getInstance().setDirty(true);
                            loadPaintCatalog(true);
                        }
                    });
                }
            } catch (IOException ioE) {
                // A failure to read the image is only logged; no toast is shown and the previews
                // stay unchanged.
                Log.e(getClass().getCanonicalName(), "getResizedImage", ioE);
            }

        }
    }
}
