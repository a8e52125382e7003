/*
 * Shows the decorative products of one selected category in a vertical list, under a row of
 * banners for the categories the data source returns, and lets the user add a photo of their own
 * from the options menu. The banner row and the product list are both filled on background threads
 * that query DecorativeDataSource and then post view work back with activity.runOnUiThread. The
 * decorativeCategory field is the shared state. It starts from the CATEGORY argument and is
 * replaced by a banner tap or by decorativeCategoryChanged, and each change runs reloadData, which
 * builds a new adapter and then calls updateLayout. Adding a photo runs from a permission check
 * through a bottom-sheet chooser to onActivityResult, which stores the resized image in KartModel.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.ARCVImagePickerActivity;
import com.jalvanor.identikolor.adapters.DecorativeProductSelectionAdapter;
import com.jalvanor.identikolor.db.DecorativeDataSource;
import com.jalvanor.identikolor.entities.DecorativeCategory;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;
import com.jalvanor.identikolor.utils.AddUserImageUtils;
import com.jalvanor.identikolor.utils.AppResources;
import com.jalvanor.identikolor.utils.Constants;
import com.jalvanor.identikolor.utils.HUDManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DecorativeProductSelectionFragment extends Fragment {

    /**
     * Argument key for a serialized DecorativeCategory that onCreate reads as the initial
     * selection. Without it no category is selected and the product list stays empty.
     */
    public static String CATEGORY = "category";

    private RecyclerView listView;
    /**
     * The selected category. It is null until it is set by the argument, a banner tap or
     * decorativeCategoryChanged, and reloadData's worker thread reads it.
     */
    private DecorativeCategory decorativeCategory;
    private LinearLayoutManager listViewLayout;

    private Activity activity;
    private View emptyStatePage;
    /**
     * Starts empty and is replaced as a whole by reloadData's worker thread. While
     * decorativeCategory is null it keeps whatever it held before.
     */
    private List<Product> decorativeProductsList = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Camera output URI, set only in the camera branch of selectNewImage and read in
     * onActivityResult. It is reset to null each time the chooser opens, so a gallery result
     * passes null to getResizedImage.
     */
    private Uri fileUri;

    /**
     * Banners in the order they were added. Each banner's click listener uses this list to dim all
     * of them before it highlights the tapped one.
     */
    private List<View> bannersViews;

    /**
     * Read by onOptionsItemSelected. While it is true, a tap on add_custom_photo only clears it
     * and opens nothing.
     */
    private boolean isStartingIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category is read only when the key is present, and the Serializable is cast back to
        // DecorativeCategory.
        if (getArguments() != null && getArguments().containsKey(CATEGORY)) {
            decorativeCategory = (DecorativeCategory) getArguments().getSerializable(CATEGORY);
        }
        // Kept so the worker threads and dialog builders below can reach the host activity.
        this.activity = getActivity();
        this.setHasOptionsMenu(true);

        // The shared element enter and return transitions use R.transition.change, which applies
        // to the banner image that gets its transition name in onCreateView.
        setSharedElementEnterTransition(TransitionInflater.from(activity).inflateTransition(R.transition.change));
        setExitTransition(TransitionInflater.from(activity).inflateTransition(android.R.transition.fade));
        setEnterTransition(TransitionInflater.from(activity).inflateTransition(android.R.transition.fade));

        setReenterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.fade));
        setSharedElementReturnTransition(TransitionInflater.from(activity).inflateTransition(R.transition.change));
        setExitTransition(TransitionInflater.from(activity).inflateTransition(android.R.transition.fade));
        setReenterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.fade));

        // Wait until the selected banner is drawn before running the shared element transition
        postponeEnterTransition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_decorative_product_selection, container, false);

        emptyStatePage = view.findViewById(R.id.emptystate_page);
        listView = (RecyclerView) view.findViewById(R.id.list_item);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        LinearLayout bannerLayout = (LinearLayout) view.findViewById(R.id.banners);
       
        // A new list for each view creation, so the click listeners only walk the banners of this
        // view.
        bannersViews = new ArrayList<>();
       
        
        // The category query runs off the main thread. onCreateView returns before any banner
        // exists, and the banners are added later on the UI thread.
        new Thread() {
            public void run() {
                // The order of the returned list sets the order of the banners from left to right.
                final List<DecorativeCategory> categories = new DecorativeDataSource(activity).getAllDecorativeCategoriesWithProducts();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                for (final DecorativeCategory category : categories) {
                                    // Inflated with a null parent, so the LayoutParams set further
                                    // down are the only ones the banner gets.
                                    View categoryBanner = inflater.inflate(R.layout.fr_decorative_product_selection_banner, null);
                                    
                                    TextView title = (TextView)categoryBanner.findViewById(R.id.text);
                                    // Resources.getFont exists only from API 26 (O), so older
                                    // devices load the font through ResourcesCompat.
                                    title.setTypeface(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? AppResources.getContext().getResources().getFont(R.font.boowie) : ResourcesCompat.getFont(AppResources.getContext(), R.font.boowie));
                                    title.setText(category.getName());
                                    
                                    ImageView image = (ImageView)categoryBanner.findViewById(R.id.image);
                                    
                                    // Builds names such as dec_cat_transition_3 for category id 3.
                                    // For the shared element transition to pair the views, this
                                    // must equal the name the previous screen gave its shared
                                    // view.
                                    image.setTransitionName("dec_cat_transition_" + category.getId());
                                
                                    // Looks up the drawable by name at runtime, for example
                                    // dec_cat_3_banner for id 3. getIdentifier returns 0 when no
                                    // drawable has that name.
                                    image.setImageResource(AppResources.getContext().getResources().getIdentifier("dec_cat_" + category.getId() + "_banner", "drawable", AppResources.getContext().getPackageName()));

                                    bannersViews.add(categoryBanner);

                                    // Every banner starts dimmed, and only the one whose id
                                    // matches the selected category is raised to full alpha.
                                    setCategoryViewActive(categoryBanner, false);
                                
                                    if(decorativeCategory != null && category.getId() == decorativeCategory.getId()) {
                                        setCategoryViewActive(categoryBanner, true);
                                    }
                                    
                                    // Converts 100 dp to pixels with rounding. At density 2.0 this
                                    // is (int)(200 + 0.5) = 200 px, and at density 1.5 it is 150
                                    // px.
                                    int height = (int) (100 * AppResources.getContext().getResources().getDisplayMetrics().density + 0.5f);
                                    // A width of 0 with weight 1 splits the row equally, so four
                                    // banners each take a quarter of the width.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, height, 1);
                                    categoryBanner.setLayoutParams(layoutParams);
                                    categoryBanner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Dims every banner and then highlights the tapped
                                            // one, so one banner ends up at full alpha.
                                            for(View view : bannersViews) {
                                                setCategoryViewActive(view, false);
                                            }

                                            // The field must be set before reloadData, because
                                            // reloadData's worker thread reads it.
                                            decorativeCategory = category;
                                            reloadData();

                                            setCategoryViewActive(categoryBanner, true);
                                        }
                                    });
                                    
                                    bannerLayout.addView(categoryBanner);
                                       
                                    // The postponed enter transition is only released once the
                                    // selected category's banner is about to draw, so the shared
                                    // element has a target. Without a category any banner releases
                                    // it.
                                    if(decorativeCategory == null || category.getId() == decorativeCategory.getId()) {
                                        scheduleStartPostponedTransition(image);
                                    }
                                } 
                            }
                        }
                    });
                }
            }
        }.start(); 
       

        // The product list is a vertical LinearLayoutManager list.
        listViewLayout = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(listViewLayout);
        // Lets RecyclerView skip measuring itself again when the adapter contents change.
        listView.setHasFixedSize(true);
     
        // Runs at once with the category that onCreate read. With none, the list stays empty and
        // updateLayout shows the empty-state page.
        reloadData();
        setTitle();
        return view;
    }
  
    
    /**
     * Marks the selection by alpha alone: 255 (fully opaque) for the active banner and 150 (about
     * 59%) for the others.
     */
    private void setCategoryViewActive(View view, boolean active) {
        ImageView img = (ImageView)view.findViewById(R.id.image);
        if(active) {
            img.setImageAlpha(255);
        } else {
           img.setImageAlpha(150); 
        }
    }

    /**
     * Lets the host switch the category from outside. Unlike a banner tap, it leaves the banner
     * highlighting as it was.
     */
    public void decorativeCategoryChanged(DecorativeCategory decorativeCategory) {
        this.decorativeCategory = decorativeCategory;
        reloadData();
    }

    /**
     * The listener runs once. On the first pre-draw it removes itself and releases the postponed
     * enter transition, and returning true lets that frame draw.
     */
    private void scheduleStartPostponedTransition(final ImageView imageView) {
        imageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        startPostponedEnterTransition();
                        return true;
                    }
                });
    }

    /**
     * Shows the progress bar and hides the list, loads the products on a worker thread, then on
     * the UI thread hides the progress bar, sets a new adapter and lets updateLayout choose
     * between the list and the empty-state page.
     */
    public void reloadData() {
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        new Thread() {
            public void run() {
                
                // With no category the query is skipped and the previous list is shown again.
                if(decorativeCategory != null) {
                    decorativeProductsList = new DecorativeDataSource(activity).getProductsByCategory(decorativeCategory);
                }
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                progressBar.setVisibility(View.GONE);

                                listView.setVisibility(View.VISIBLE);
        
                                // A new adapter is built on every reload, and the fragment itself
                                // is passed as its last argument.
                                DecorativeProductSelectionAdapter adapter = new DecorativeProductSelectionAdapter(
                                        getActivity(), decorativeProductsList, decorativeCategory,
                                        DecorativeProductSelectionFragment.this);
                                listView.setAdapter(adapter);

                                // This may hide the list it has just made visible, when the new
                                // list is empty.
                                updateLayout();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void updateLayout() {
        // An empty list, also the one kept while no category is set, shows the empty-state page
        // in place of the list.
        if (decorativeProductsList.isEmpty()) {
            emptyStatePage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyStatePage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // Asks the host to rebuild the options menu after each data load.
        activity.invalidateOptionsMenu();
    }

    protected void setTitle() {
        getActivity().setTitle(getString(R.string.decorative_products));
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
        int idItem = item.getItemId();

        if (idItem == R.id.add_custom_photo) {
            // Each activity result clears isStartingIntent, so a tap after returning from the
            // picker opens it again.
            if(!isStartingIntent) {
                // checkPermissions returns the permissions still missing. An empty list opens the
                // chooser at once.
                List<String> permissionsNeeded = AddUserImageUtils.checkPermissions(activity);

                if (permissionsNeeded.size() > 0) {
                    // REQUEST_PERMISSION_ID is the code matched in onRequestPermissionsResult.
                    requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                            Constants.REQUEST_PERMISSION_ID);
                } else {
                    // Passing true makes the chooser's second button open ARCVImagePickerActivity
                    // instead of the system camera.
                    selectNewImage(true);
                }   
            } else {
                isStartingIntent = false;  
            }
        }

        // The superclass result is returned for every item, add_custom_photo included.
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Shows a bottom-sheet with two buttons, labelled with the first two entries of
     * R.array.choosePicker in upper case, so the array needs at least two entries. The first
     * button starts a gallery pick. The second starts either the system camera or
     * ARCVImagePickerActivity, depending on useARCV.
     */
    private void selectNewImage(final boolean useARCV) {
        fileUri = null;
        final String[] items = getResources().getStringArray(R.array.choosePicker);
        new CFAlertDialog.Builder(activity, R.style.CFAlertDialog_custom)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle(getString(R.string.chooser_dialog_title))
                .setMessage(getString(R.string.add_photo_to_proj) + "\n")
                .addButton(items[0].toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight),
                        CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent photoGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // This code marks a gallery pick in onActivityResult.
                                startActivityForResult(photoGalleryIntent, Constants.IMAGE_GALLERY_REQUEST_CODE);
                            }
                        })
                .addButton(items[1].toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight),
                        CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (!useARCV) {
                                    // Replaces the process-wide StrictMode VM policy with one that
                                    // detects nothing, before the capture intent carries a file
                                    // URI.
                                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                    StrictMode.setVmPolicy(builder.build());

                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The returned URI is sent as EXTRA_OUTPUT and also kept in
                                    // fileUri for onActivityResult.
                                    fileUri = AddUserImageUtils.getOutputMediaFileUri(1, getString(R.string.app_name));
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                    // This code marks a camera capture. fileUri must still hold this URI
                                    // when the result arrives.
                                    startActivityForResult(cameraIntent, Constants.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                                } else {
                                    Intent arcvIntent = new Intent(activity, ARCVImagePickerActivity.class);
                                    startActivityForResult(arcvIntent, Constants.CAPTURE_IMAGE_ARCV_ACTIVITY_REQUEST_CODE);
                                    // Replaces the default activity animation: the picker slides
                                    // up while this screen stays in place.
                                    activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
                                }
                            }
                        })
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.dialogBackground))
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only REQUEST_PERMISSION_ID is handled. Any other code does nothing.
        switch (requestCode) {
            case Constants.REQUEST_PERMISSION_ID:
                // The chooser opens only when every requested permission was granted. An empty
                // grantResults, which Android delivers when the request is interrupted, does
                // nothing.
                if (grantResults.length > 0 && AddUserImageUtils.areAllGranted(grantResults)) {
                    selectNewImage(true);
                }
                return;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every result, including cancelled ones.
        isStartingIntent = false;
        
        // For this code, ARCVImagePickerActivity produced the image. A successful result only shows the
        // confirmation toast here.
        if(requestCode == Constants.CAPTURE_IMAGE_ARCV_ACTIVITY_REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HUDManager.makeToast(activity, R.string.img_added_to_user_imgs, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        else {

            // Non-ARCV results that were not cancelled, gallery and camera alike, come here.
            // getResizedImage receives the request code, the data and fileUri together.
            if (resultCode != Activity.RESULT_CANCELED) {
                try {
                    // Decoding runs on the thread that delivers the result. An IOException is only
                    // logged, and no image is added.
                    final Bitmap currentImage = AddUserImageUtils.getResizedImage(requestCode, resultCode, data, fileUri, activity);

                    if (activity != null) {
                        // Activity results arrive on the main thread, so runOnUiThread runs this
                        // at once.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HUDManager.makeToast(activity, R.string.img_added_to_user_imgs, Toast.LENGTH_SHORT).show();
                                // The same bitmap serves as both preview and original. It is
                                // appended to the KartModel singleton, which is then marked dirty.
                                PaintScenePreviewsModel paintScenePreviewsModel = new PaintScenePreviewsModel(currentImage, true);
                                paintScenePreviewsModel.setOriginalBitmap(currentImage);
                                KartModel.getInstance().addUserPreviewPhoto(paintScenePreviewsModel);
                                KartModel.getInstance().setDirty(true);
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.e(getClass().getCanonicalName(), "getResizedImage", e);
                }
            }
        }
    }
}
