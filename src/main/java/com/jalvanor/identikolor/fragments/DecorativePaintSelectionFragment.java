/*
 * Shows a decorative paint product's colors in a scaling carousel, with a pager of paint-scene
 * previews and, when a target fragment is set, a row of category banners. onCreate reads the
 * product, category and optional starting color from the arguments. onCreateView loads colors on a
 * background thread and wires the carousel on the UI thread, while a second thread builds the
 * banners. Each carousel change stores the centered color and refreshes the previews, and tapping
 * the centered item sends that color to the hosting activity as an event. The add-photo menu item
 * goes through a permission check, a bottom-sheet chooser and onActivityResult, which stores the
 * picture and reloads the previews.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.ARCVImagePickerActivity;
import com.jalvanor.identikolor.adapters.DecorativePaintSelectionAdapter;
import com.jalvanor.identikolor.adapters.PaintScenePreviewsAdapter;
import com.jalvanor.identikolor.components.PaintScenePreviewViewPager;
import com.jalvanor.identikolor.db.ColorDataSource;
import com.jalvanor.identikolor.db.DecorativeDataSource;
import com.jalvanor.identikolor.decorators.PaintSceneColorsDecorator;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.DecorativeCategory;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.interfaces.Colorable;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;
import com.jalvanor.identikolor.utils.AddUserImageUtils;
import com.jalvanor.identikolor.utils.AppResources;
import com.jalvanor.identikolor.utils.Constants;
import com.jalvanor.identikolor.utils.HUDManager;
import com.jalvanor.identikolor.utils.RecyclerItemClickListener;
import com.rd.PageIndicatorView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the carousel for item changes and scroll state. The Colorable-style overrides further
 * down return fixed values or do nothing, except getSelectedColor, which returns the color last
 * centered in the carousel.
 */
public class DecorativePaintSelectionFragment extends Fragment implements Colorable,
        DiscreteScrollView.OnItemChangedListener<DecorativePaintSelectionAdapter.ViewHolder>,
        DiscreteScrollView.ScrollStateChangeListener<DecorativePaintSelectionAdapter.ViewHolder> {

    /**
     * Keys of the arguments bundle read in onCreate: the color to scroll to, the category whose
     * banner starts highlighted, and the product whose colors are shown.
     */
    public static final String COLORID = "colorid";
    public static final String CATEGORY = "category";
    public static final String PRODUCT = "product";

    private RecyclerView decorativePaintsList;
    private LinearLayoutManager decorativePaintsListLayout;
    private DiscreteScrollView colorsScrollView;
    /**
     * Stays null until the background thread in onCreateView assigns it. onCurrentItemChanged
     * indexes into it by adapter position, so it must match the list given to the carousel
     * adapter.
     */
    private List<Color> decorativeColors;

    private DecorativePaintSelectionAdapter paintSceneColorsAdapter;
    /**
     * Read by the add-photo menu item and cleared in onActivityResult.
     */
    private boolean isStartingIntent;

    /**
     * Set only by onCurrentItemChanged, so it is null until the carousel reports its first
     * centered item. selectColor and getSelectedColor read it.
     */
    private Color selectedDecorativePaintProduct;
    private int selectedDecorativePaintProductIndex;

    private ViewPager mPager;
    private PaintScenePreviewsAdapter mPagerAdapter;

    private PageIndicatorView pageIndicatorView;

    /**
     * Captured in onCreate. The worker threads test it before posting back to the UI thread.
     */
    private Activity activity;


    /**
     * The framework re-creates fragments through this public no-argument constructor, so all setup
     * comes from the arguments bundle read in onCreate.
     */
    public DecorativePaintSelectionFragment(){

    }

    /**
     * Where the camera writes its picture. It is reset by selectNewImage and read back in
     * onActivityResult.
     */
    private Uri fileUri;

    private DecorativeCategory choosenDecorativeCategory;

    private Product choosenDecorativeProduct;

    /**
     * -1 means no starting color was requested.
     */
    private int colorId = -1;

    /**
     * Each argument is optional and read independently, so absent keys leave the fields at null or
     * -1. onCreateView and setTitle dereference choosenDecorativeProduct, and the banner code
     * compares choosenDecorativeCategory, so in practice those two arguments must be present.
     * setHasOptionsMenu makes the fragment receive onCreateOptionsMenu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        if (getArguments() != null) {
            if(getArguments().containsKey(DecorativePaintSelectionFragment.CATEGORY) ) {
                choosenDecorativeCategory = (DecorativeCategory) getArguments().getSerializable(DecorativePaintSelectionFragment.CATEGORY);
            }
        }
        if (getArguments() != null) {
            if(getArguments().containsKey(DecorativePaintSelectionFragment.PRODUCT) ) {
                choosenDecorativeProduct = (Product) getArguments().getSerializable(DecorativePaintSelectionFragment.PRODUCT);
            }
        }

        if (getArguments() != null) {
            if(getArguments().containsKey(DecorativePaintSelectionFragment.COLORID) ) {
                colorId = getArguments().getInt(DecorativePaintSelectionFragment.COLORID);
            }
        }

        setHasOptionsMenu(true);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three views must be looked up before loadPaintScene, because it attaches its adapter
        // to mPager and binds pageIndicatorView to it.
        View rootView = inflater.inflate(R.layout.fr_decorative_paint_selection, container, false);
        colorsScrollView = (DiscreteScrollView) rootView.findViewById(R.id.picker);
        mPager = (PaintScenePreviewViewPager) rootView.findViewById(R.id.paintscenepager);
        pageIndicatorView = (PageIndicatorView) rootView.findViewById(R.id.pageIndicatorView);
        loadPaintScene();

        // The database read runs off the main thread, and all widget work is posted back with
        // runOnUiThread. A color card id of 0 or less means the product has no card, so the
        // carousel gets an empty list.
        Thread decorativePaintViewThread = new Thread() {
            @Override
            public void run() {

                if (choosenDecorativeProduct.getColorCardId()>0){
                    decorativeColors = new ColorDataSource(getActivity()).getColorsByColorCardKey(choosenDecorativeProduct.getColorCardId());

                } else{
                    decorativeColors = new ArrayList<>();

                }
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {

                                // The adapter and listeners are attached only once the list
                                // exists, so onCurrentItemChanged never sees a null
                                // decorativeColors.
                                paintSceneColorsAdapter = new DecorativePaintSelectionAdapter(decorativeColors, choosenDecorativeProduct);
                                colorsScrollView.setAdapter(paintSceneColorsAdapter);
                                colorsScrollView.addOnItemChangedListener(DecorativePaintSelectionFragment.this);
                                // Items away from the center shrink, down to 70% of their size.
                                colorsScrollView.setItemTransformer(new ScaleTransformer.Builder()
                                        .setMinScale(0.7f)
                                        .build());
                                colorsScrollView.addItemDecoration(new PaintSceneColorsDecorator());
                                colorsScrollView.addScrollStateChangeListener(DecorativePaintSelectionFragment.this);
                                // A tap selects only when it lands on the centered item, whose
                                // index onCurrentItemChanged recorded. A tap on any other item
                                // does nothing here.
                                colorsScrollView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), colorsScrollView, new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        if(position==selectedDecorativePaintProductIndex){
                                            selectColor();
                                        }

                                    }

                                    @Override
                                    public void onItemLongClick(View view, int position) {

                                    }
                                }));

                                // colorId stays -1 unless the COLORID argument was given. When a
                                // color's id matches, colorIdx ends at its position: ids [12, 40,
                                // 7] and colorId 40 give position 1. Without a match nothing
                                // scrolls.
                                if (colorId!=-1){
                                    int colorIdx = -1;
                                    for(Color color : decorativeColors){
                                        colorIdx++;
                                        if (color.getId() == colorId){
                                            break;
                                        }
                                    }

                                    // The id test is needed because the loop leaves colorIdx at
                                    // the last index when nothing matches: with ids [12, 40, 7]
                                    // and colorId 99, colorIdx ends at 2, and the test stops a
                                    // scroll there. An empty list leaves colorIdx at -1.
                                    if (colorIdx != -1 && decorativeColors.get(colorIdx).getId() == colorId) {
                                        colorsScrollView.scrollToPosition(colorIdx);
                                    }

                                }
                            }
                        }
                    });
                }

            }
        };
        decorativePaintViewThread.start();

        LinearLayout banners = (LinearLayout) rootView.findViewById(R.id.banners);

        // Loads every category with its products and adds one banner per category to the row. It
        // must not touch views until it is back on the UI thread.
        Thread decorativeProductViewThread = new Thread() {
            @Override
            public void run() {
                DecorativeDataSource decorativeDataSource = new DecorativeDataSource(activity);
                final List<DecorativeCategory> decorativeCategories = decorativeDataSource.getAllDecorativeCategoriesWithProducts();



                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {

                                for (final DecorativeCategory decorativeCategory : decorativeCategories){
                                    // Inflated without a parent, so the layout params are set
                                    // explicitly below before the view is added to the row.
                                    View decorativeProductPhotoView = inflater.inflate(R.layout.fr_decorative_product_selection_banner, null);
                                    ImageView img = (ImageView) decorativeProductPhotoView.findViewById(R.id.image);
                                    img.setTransitionName("dec_cat_transition_"+decorativeCategory.getId());

                                    // The drawable is found by a name built from the category id,
                                    // so category 3 uses "dec_cat_3_banner". getIdentifier returns
                                    // 0 when no drawable has that name.
                                    int id = AppResources.getContext().getResources().getIdentifier("dec_cat_"+decorativeCategory.getId()+"_banner", "drawable", AppResources.getContext().getPackageName());
                                    img.setImageResource(id);

                                    TextView name = (TextView)decorativeProductPhotoView.findViewById(R.id.text);
                                    name.setText(decorativeCategory.getName());

                                    Typeface face;
                                    // Resources.getFont exists only from API 26, so older devices
                                    // load the font through ResourcesCompat.
                                    if(Build.VERSION.SDK_INT>=26){
                                        face = AppResources.getContext().getResources().getFont(R.font.boowie);
                                    } else{
                                        face = ResourcesCompat.getFont(AppResources.getContext(), R.font.boowie);
                                    }
                                    name.setTypeface(face);
                                    // Every banner starts dimmed, and only the one whose id equals
                                    // the chosen category's is made fully opaque.
                                    setCategoryViewActive(decorativeProductPhotoView, false);
                                    if(decorativeCategory.getId() == choosenDecorativeCategory.getId()){
                                        setCategoryViewActive(decorativeProductPhotoView, true);
                                    }

                                    final float scale = getContext().getResources().getDisplayMetrics().density;
                                    // Converts 100 dp to pixels, rounded to the nearest pixel:
                                    // density 2.0 gives 200.5, truncated to 200, and density 1.5
                                    // gives 150.5, truncated to 150.
                                    int dpHeightInPx = (int) (100.0f*scale + 0.5f);


                                    // Width 0 with weight 1 splits the row equally, so with four
                                    // categories each banner gets a quarter of the width.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                            0,
                                            dpHeightInPx,
                                            1f   // 1 is the weight
                                    );
                                    decorativeProductPhotoView.setLayoutParams(layoutParams);
                                    // The target fragment is cast to
                                    // DecorativeProductSelectionFragment and told the new
                                    // category, and then the back stack is popped to return to it.
                                    decorativeProductPhotoView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((DecorativeProductSelectionFragment) getTargetFragment()).decorativeCategoryChanged(decorativeCategory);
                                            getFragmentManager().popBackStack();
                                        }
                                    });
                                    banners.addView(decorativeProductPhotoView);

                                }
                            }
                        }
                    });
                }
            }
        };


        // Without a target fragment the banner thread is never started and the row stays empty,
        // since the click handler needs that fragment.
        if (getTargetFragment() != null) {
            decorativeProductViewThread.start();
        }

        setTitle();
        return rootView;
    }


    /**
     * Builds a new preview adapter on each call, replacing the previous one. It runs at view
     * creation and after a photo is added, so the pages are rebuilt from the current data. The
     * indicator is rebound so it tracks the new adapter's pages.
     */
    private void loadPaintScene() {

        mPagerAdapter = new PaintScenePreviewsAdapter(getChildFragmentManager(), activity, choosenDecorativeProduct.isInterior(), choosenDecorativeProduct.isExterior(), true, false, null, false, -1);
        mPager.setAdapter(mPagerAdapter);
        pageIndicatorView.setViewPager(mPager);
    }

    /**
     * Full alpha (255) marks the chosen category. The others are drawn at 150 of 255, about 59%
     * opacity.
     */
    private void setCategoryViewActive(View view, boolean active){
        ImageView img = (ImageView) view.findViewById(R.id.image);
        if(active){
            img.setImageAlpha(255);

        } else{
            img.setImageAlpha(150);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.decoratives_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every item, handled or not, is still passed to the superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch (id ){
            case R.id.add_custom_photo:

                // The flag is cleared by every onActivityResult, so a tap on this item after
                // returning from any picked or cancelled activity opens the chooser.
                if(isStartingIntent)
                {
                    isStartingIntent = false;
                }
                else{

                    // A non-empty list is requested from the user, and onRequestPermissionsResult
                    // opens the chooser once the permissions are granted. An empty list opens it
                    // at once.
                    List<String > permissions = AddUserImageUtils.checkPermissions(this.activity);

                    if(permissions.size()>0){
                        // REQUEST_PERMISSION_ID is the code onRequestPermissionsResult checks for.
                        requestPermissions(permissions.toArray(new String[permissions.size()]),Constants.REQUEST_PERMISSION_ID);
                    }else{
                        selectNewImage(true);
                    }
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Attaches the current product and blanks the user description on the selected color before
     * sending it. The event is sent only when the host activity implements EventListener, and
     * nothing happens otherwise. Callers must make sure a color has been centered first, because
     * selectedDecorativePaintProduct is dereferenced.
     */
    private void selectColor(){
        selectedDecorativePaintProduct.setSelectedProduct(choosenDecorativeProduct);
        selectedDecorativePaintProduct.setUserDescription("");
        if (activity instanceof EventListener) {
            EventDelegate event = new EventDelegate("on_decorative_colordb_choosen", this, selectedDecorativePaintProduct);

            ((EventListener) getActivity()).onEventDispatch(event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
    }

    /**
     * Uses the product name as the activity title. It is called from onCreateView and again from
     * onResume, so the title comes back after another screen changed it.
     */
    protected void setTitle() {
        getActivity().setTitle(this.choosenDecorativeProduct.getName());
    }

    /**
     * Shows the select icon on the newly centered holder, which onScrollStart hid, and records its
     * index for the tap check. The product is attached to the new color, the preview pages are
     * refreshed, and the options menu is rebuilt.
     */
    @Override
    public void onCurrentItemChanged(DecorativePaintSelectionAdapter.ViewHolder viewHolder, int adapterPosition) {

        viewHolder.showSelectColorIcon();

        selectedDecorativePaintProductIndex = adapterPosition;
        selectedDecorativePaintProduct = decorativeColors.get(adapterPosition);
        selectedDecorativePaintProduct.setSelectedProduct(choosenDecorativeProduct);

        mPagerAdapter.notifyDataSetChanged();

        getActivity().invalidateOptionsMenu();

    }

    @Override
    public boolean areEventsEnabled() {
        return false;
    }

    @Override
    public void onScroll(float position, int currentIndex, int newIndex, DecorativePaintSelectionAdapter.ViewHolder currentHolder, DecorativePaintSelectionAdapter.ViewHolder newCurrent) {
    }

    /**
     * Hides the select icon as soon as dragging begins. onCurrentItemChanged shows it again on
     * whichever item lands in the center.
     */
    @Override
    public void onScrollStart(DecorativePaintSelectionAdapter.ViewHolder currentItemHolder, int adapterPosition) {
        currentItemHolder.hideSelectColorIcon();
    }

    @Override
    public void onScrollEnd(DecorativePaintSelectionAdapter.ViewHolder currentItemHolder, int adapterPosition) {

    }

    @Override
    public PointF getMovePoint() {
        return new PointF(0f, 0f);
    }

    @Override
    public void setMovePoint(PointF movePoint) {

    }

    @Override
    public PointF getScalePoint() {
        return new PointF(0f, 0f);
    }

    @Override
    public void setScalePoint(PointF scalePoint) {

    }

    /**
     * Returns null until the carousel has reported a centered item.
     */
    @Override
    public Color getSelectedColor() {
        return selectedDecorativePaintProduct;
    }

    @Override
    public void deleteThisModel(PaintScenePreviewsModel model) {

    }

    @Override
    public boolean isDeleteVisible() {
        return false;
    }

    @Override
    public float getScaleFactor() {
        return 1f;
    }

    @Override
    public void setScaleFactor(float scaleFactor) {

    }


    @Override
    public void touchedPhotoPoint(Point relativePoint) {

    }

    @Override
    public void setUndoButtonEnabled(boolean isEnabled) {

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


    /**
     * Clears fileUri first, so an earlier camera target is not reused. The two button labels are
     * entries 0 and 1 of the choosePicker array, upper-cased. The first button opens the gallery,
     * and the second opens the camera or the ARCV picker depending on useARCV. Both callers shown
     * pass true.
     */
    private void selectNewImage(final boolean useARCV){

        fileUri = null;
        String[] arr = getResources().getStringArray(R.array.choosePicker);
        new CFAlertDialog.Builder(activity, R.style.CFAlertDialog_custom)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle(getString(R.string.chooser_dialog_title))
                .setMessage(getString(R.string.add_photo_to_proj) + "\n")
                .addButton(arr[0].toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE,
                        CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                                // The gallery, the camera and the ARCV picker each have a code.
                                // onActivityResult treats every code except the ARCV picker's as
                                // an image to decode.
                                startActivityForResult(intent, Constants.IMAGE_GALLERY_REQUEST_CODE);
                            }
                        })
                .addButton(arr[1].toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE,
                        CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(useARCV==false){
                                    // Installing a VmPolicy built with no detections switches off
                                    // the VM checks, which include the one on handing a file Uri
                                    // to another app, as the camera intent below does.
                                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                    StrictMode.setVmPolicy(builder.build());

                                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                                    // The Uri must be stored before launch. The camera writes to
                                    // EXTRA_OUTPUT, and onActivityResult passes this Uri to
                                    // getResizedImage to find the picture.
                                    fileUri = AddUserImageUtils.getOutputMediaFileUri(1, getString(R.string.app_name));
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                                    startActivityForResult(intent, Constants.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                                } else {

                                    Intent intent = new Intent(activity, ARCVImagePickerActivity.class);
                                    startActivityForResult(intent, Constants.CAPTURE_IMAGE_ARCV_ACTIVITY_REQUEST_CODE);
                                    // Replaces the default transition so the picker slides up over
                                    // a still screen.
                                    activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);

                                }
                            }
                        })
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.dialogBackground))
                .show();


    }

    /**
     * The chooser opens only when at least one result came back and every permission was granted.
     * A denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case Constants.REQUEST_PERMISSION_ID:
                if (grantResults.length > 0 && AddUserImageUtils.areAllGranted(grantResults)) {
                    selectNewImage(true);
                }
                break;
        }
    }

    /**
     * ARCV results are not decoded here: on RESULT_OK there is only a toast and a reload. For
     * every other request code, any result other than RESULT_CANCELED is decoded from the intent
     * or from fileUri, added to the shared KartModel as a user preview photo, and the previews are
     * reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on every result, including cancelled ones.
        isStartingIntent = false;
        if(requestCode==Constants.CAPTURE_IMAGE_ARCV_ACTIVITY_REQUEST_CODE){
            if(resultCode==Activity.RESULT_OK){
                if (getActivity() != null) {
                    // Activity.runOnUiThread runs the task at once when it is called on the UI
                    // thread, where onActivityResult is delivered.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HUDManager.makeToast(activity, R.string.img_added_to_user_imgs, Toast.LENGTH_SHORT).show();
                            loadPaintScene();
                        }
                    });
                }
            }
        }
        else {
            if (resultCode != Activity.RESULT_CANCELED) {
                try{
                    // requestCode tells getResizedImage whether to read a gallery result from data
                    // or a camera file from fileUri. If it throws IOException, the error is logged
                    // and no photo is added.
                    final Bitmap currentImage = AddUserImageUtils.getResizedImage(requestCode, resultCode, data, fileUri, this.activity);
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HUDManager.makeToast(activity, R.string.img_added_to_user_imgs, Toast.LENGTH_SHORT).show();

                                // The same bitmap is used as both the working and the original
                                // image of the new preview.
                                PaintScenePreviewsModel model = new PaintScenePreviewsModel(currentImage, true);
                                model.setOriginalBitmap(currentImage);
                                KartModel.getInstance().addUserPreviewPhoto(model);
                                // Marks the shared model as changed after the photo is added.
                                KartModel.getInstance().setDirty(true);

                                loadPaintScene();
                            }
                        });
                    }
                } catch (IOException exc){
                    Log.e(DecorativePaintSelectionFragment.this.getClass().getCanonicalName(), "getResizedImage", exc);
                }
            }
        }

    }
}
