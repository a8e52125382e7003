/*
 * Shows a carousel of colors above a pager of scene previews, and keeps the chosen color, the
 * current page and the user's photos in step. onCreateView builds the color carousel and the edit
 * button. onViewCreated then calls loadPaintScene, which rebuilds the preview adapter and its page
 * listener from the shared cart model; reloadData and every photo add or delete come back to that
 * same rebuild. Page changes and carousel changes update three things: the edit button, the
 * decorative AR hint and the OpenCV capture registered under the key "PaintScene". Adding a photo
 * runs through a permission request, a chooser dialog, an external activity and onActivityResult,
 * which stores the photo in the cart and reloads the pager.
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
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.ARCVImagePickerActivity;
import com.jalvanor.identikolor.activities.EditUserPhotoPaintScene;
import com.jalvanor.identikolor.adapters.PaintSceneColorsAdapter;
import com.jalvanor.identikolor.adapters.PaintScenePreviewsAdapter;
import com.jalvanor.identikolor.components.PaintScenePreviewViewPager;
import com.jalvanor.identikolor.decorators.PaintSceneColorsDecorator;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.interfaces.Colorable;
import com.jalvanor.identikolor.interfaces.OpenCVFragmentHandler;
import com.jalvanor.identikolor.models.EditUserPhotoPaintSceneData;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.models.OpenCVFragmentSingleton;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;
import com.jalvanor.identikolor.utils.AddUserImageUtils;
import com.jalvanor.identikolor.utils.Constants;
import com.rd.PageIndicatorView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The carousel calls onCurrentItemChanged, and preview code calls the Colorable and
 * OpenCVFragmentHandler methods; most move, scale and tool callbacks here return fixed neutral
 * values because painting does not happen in this fragment.
 */
public class PaintSceneFragment extends Fragment implements DiscreteScrollView.OnItemChangedListener, Colorable, OpenCVFragmentHandler {

    /**
     * Argument key; when the bundle has it, its Serializable color list is used instead of the
     * cart's colors.
     */
    public static final String ARGS = "selectedColors";
    private PaintSceneColorsAdapter paintSceneColorsAdapter;
    private DiscreteScrollView colorsScrollView;
    /**
     * Stays null until the carousel first reports an item, so every read here checks it for null
     * first.
     */
    private Color selectedColor;
    private List<Color> colors;
    private Activity activity;

    /**
     * Index of the visible preview page. It is reset on each reload and updated by the page
     * listener; it is sent to the editor, used to find the page fragment when the editor returns,
     * and capture starts only while it is 0.
     */
    private int currentPaintSceneSelected = 0;
    private PageIndicatorView pageIndicatorView;

    private PaintScenePreviewsAdapter mPagerAdapter;
    /**
     * Kept so that addPageListener can remove the previous listener before adding a new one;
     * without this, each reload would stack another listener on the pager.
     */
    private ViewPager.OnPageChangeListener listener;

    private AlertDialog alert;
    /**
     * Set to true here and not reassigned in this class, so the edit button can show and
     * areEventsEnabled returns false.
     */
    private boolean paintToolsInNewActivity = true;
    private PaintScenePreviewViewPager mPager;
    private Button editUserPhoto;
    /**
     * While true, a tap on the add-photo menu item only clears it instead of opening the chooser;
     * onActivityResult always resets it.
     */
    private boolean isStartingIntent;

    private View arDecorativeHint;

    /**
     * Camera output location, passed to getResizedImage when a result arrives; it is cleared each
     * time the chooser opens.
     */
    private Uri fileUri;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PaintSceneFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because the click listeners and dialogs below need a Context after their
        // callbacks fire.
        activity = getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.paint_scene, container, false);
        // The argument list wins; otherwise the cart list is used, and a null cart list becomes an
        // empty list so the adapter never receives null.
        if (getArguments() != null && getArguments().containsKey(ARGS)) {
            colors = (List<Color>) getArguments().getSerializable(ARGS);
        } else {
            colors = KartModel.getInstance().getColorsList();
            if (colors == null) {
                colors = new ArrayList<>();
            }
        }
        // Locks portrait while this view exists; onDestroyView puts the orientation back to
        // unspecified.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        arDecorativeHint = v.findViewById(R.id.ar_decorative_hint);
        // Hidden until loadPaintScene or a page or color change decides whether the hint applies.
        arDecorativeHint.setVisibility(View.GONE);
        colorsScrollView = v.findViewById(R.id.picker);
        mPager = v.findViewById(R.id.paintscenepager);
        pageIndicatorView = v.findViewById(R.id.pageIndicatorView);

        paintSceneColorsAdapter = new PaintSceneColorsAdapter(colors);
        colorsScrollView.setAdapter(paintSceneColorsAdapter);
        colorsScrollView.addOnItemChangedListener(this);
        // Carousel items away from the center shrink, down to 70% of full size.
        colorsScrollView.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.7f).build());
        colorsScrollView.addItemDecoration(new PaintSceneColorsDecorator());
        editUserPhoto = v.findViewById(R.id.edit_user_photo);
        // Starting visibility only; loadPaintScene replaces it from the kind of scene on the
        // current page.
        if (paintToolsInNewActivity) {
            editUserPhoto.setVisibility(View.VISIBLE);
        } else {
            editUserPhoto.setVisibility(View.GONE);
        }
        editUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, EditUserPhotoPaintScene.class);
                Bundle b = new Bundle();
                // Tells the editor which scene to open. Its result comes back with request code
                // 3000, and onActivityResult writes it into the fragment at this same index.
                b.putInt("currentPaintSceneSelected", currentPaintSceneSelected);
                intent.putExtras(b);
                startActivityForResult(intent, 3000);
                activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });
        return v;
    }

    /**
     * Re-reads the cart colors with the same null-to-empty rule as onCreateView, then rebuilds the
     * pager.
     */
    public void reloadData() {
        colors = KartModel.getInstance().getColorsList();
        if (colors == null) {
            colors = new ArrayList<>();
        }
        loadPaintScene();
    }

    public void loadPaintScene() {
        // The old adapter is notified before it is detached. Setting the adapter to null first
        // makes the pager drop the old pages before the new adapter is attached.
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
        mPager.setAdapter(null);
        // The "PaintScene" key matches the one used for OpenCVFragmentSingleton lookups below.
        mPagerAdapter = new PaintScenePreviewsAdapter(getChildFragmentManager(), activity, true, true, true, true, "PaintScene", false, -1);
        mPager.setAdapter(mPagerAdapter);
        // The new adapter starts the pager on its first page, so the selection follows it.
        currentPaintSceneSelected = mPager.getCurrentItem();
        // The indicator and page listener must be bound again because the adapter instance has
        // changed.
        pageIndicatorView.setViewPager(mPager);
        addPageListener();
        // With no scenes the button is GONE. If the current scene is a user photo, it is VISIBLE
        // when tools open in a new activity and INVISIBLE otherwise. For other scenes it is
        // INVISIBLE, which keeps its layout space.
        if (mPagerAdapter.getScenesDay().size() > 0) {
            if (mPagerAdapter.getScenesDay().get(mPager.getCurrentItem()).isUserImage()) {
                if (paintToolsInNewActivity) {
                    editUserPhoto.setVisibility(View.VISIBLE);
                } else {
                    editUserPhoto.setVisibility(View.INVISIBLE);
                }
            } else {
                editUserPhoto.setVisibility(View.INVISIBLE);
            }
        } else {
            editUserPhoto.setVisibility(View.GONE);
        }
        // The AR hint shows only on page 0 and only when the selected color's product is
        // decorative; the same rule is repeated in the page listener and in the carousel callback.
        if (mPager.getCurrentItem() == 0) {
            if (selectedColor != null && selectedColor.getSelectedProduct() != null && selectedColor.getSelectedProduct().isDecorativo()) {
                arDecorativeHint.setVisibility(View.VISIBLE);
            } else {
                arDecorativeHint.setVisibility(View.GONE);
            }
        } else {
            arDecorativeHint.setVisibility(View.GONE);
        }

    }


    /**
     * Replaces any earlier listener so that exactly one listener from this class observes the
     * pager.
     */
    private void addPageListener() {
        if (listener != null) {
            mPager.removeOnPageChangeListener(listener);
        }
        listener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int selectedPage) {
                // The index is stored first because startVisibleOpenCVAndCapture reads it later in
                // this same callback.
                currentPaintSceneSelected = selectedPage;
                if (mPagerAdapter.getScenesDay().get(selectedPage).isUserImage()) {
                    // For a user photo with tools not in a new activity, the button keeps whatever
                    // visibility it already had.
                    if (paintToolsInNewActivity) {
                        editUserPhoto.setVisibility(View.VISIBLE);
                    }
                } else {
                    editUserPhoto.setVisibility(View.INVISIBLE);
                }
                // Landing on an ARCV scene starts capture, subject to the checks in
                // startVisibleOpenCVAndCapture; any other scene pauses it.
                if (mPagerAdapter.getScenesDay().get(selectedPage).isARCV()) {
                    startVisibleOpenCVAndCapture();
                } else {
                    stopVisibleOpenCV();
                }
                if (mPager.getCurrentItem() == 0) {
                    if (selectedColor != null && selectedColor.getSelectedProduct() != null && selectedColor.getSelectedProduct().isDecorativo()) {
                        arDecorativeHint.setVisibility(View.VISIBLE);
                    } else {
                        arDecorativeHint.setVisibility(View.GONE);
                    }
                } else {
                    arDecorativeHint.setVisibility(View.GONE);
                }
            }


            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        };
        mPager.addOnPageChangeListener(listener);
    }

    @Override
    public void startVisibleOpenCVAndCapture() {
        // Starts capture only when all of these hold: a fragment is registered under "PaintScene",
        // the parent fragment exists, that parent is a ProjectTabbedFragment whose active tab is
        // 0, the pager has pages, and page 0 is selected.
        OpenCVFragment openCVFragment = OpenCVFragmentSingleton.getInstance().getFragmentForKey("PaintScene");
        if (openCVFragment != null && getParentFragment() != null && ((ProjectTabbedFragment) getParentFragment()).getActiveTab() == 0) {
            if (mPagerAdapter.getCount() > 0 && currentPaintSceneSelected == 0) {
                openCVFragment.startCVandCapture();
            }
        }
    }

    @Override
    public void stopVisibleOpenCV() {
        // Pauses rather than stops, and does nothing when no fragment is registered under the key.
        OpenCVFragment openCVFragment = OpenCVFragmentSingleton.getInstance().getFragmentForKey("PaintScene");
        if (openCVFragment != null) {
            openCVFragment.pauseCapture();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView because loadPaintScene uses the views found there.
        loadPaintScene();
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.paintscene_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Missing permissions are requested first, and onRequestPermissionsResult opens the
        // chooser once they are granted; with all permissions already held, the chooser opens at
        // once in AR mode.
        if (item.getItemId() == R.id.add_custom_photo) {
            if (!isStartingIntent) {
                List<String> permissions = AddUserImageUtils.checkPermissions(activity);
                if (permissions.size() > 0) {
                    // Copies the list into an array of exact size, which is the form
                    // requestPermissions takes.
                    String[] permissionsArray = new String[permissions.size()];
                    permissionsArray = permissions.toArray(permissionsArray);
                    requestPermissions(permissionsArray, Constants.REQUEST_PERMISSION_ID);
                } else {
                    selectNewImage(true);
                }
            } else {
                isStartingIntent = false;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("OpenCV PaintSceneFrag", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void deleteThisModel(final PaintScenePreviewsModel pspm) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(activity, R.style.CFAlertDialog_custom)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle(getString(R.string.warning_title))
                .setMessage(getString(R.string.user_image_delete) + "\n")
                .addButton(getString(R.string.yes_delete).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The photo is removed from the cart before loadPaintScene, so the new
                        // adapter is built after the removal.
                        KartModel.getInstance().removeUserPreviewPhoto(pspm);
                        loadPaintScene();
                        // With a single page left, page 1 does not exist and the move is skipped.
                        if (mPagerAdapter.getCount() > 1) {
                            mPager.setCurrentItem(1);
                        }
                    }
                }).addButton(getString(R.string.no_keep).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mPagerAdapter.getCount() > 1) {
                            mPager.setCurrentItem(1);
                        }
                    }
                })
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.dialogBackground))
                .setCancelable(false);
        builder.show();
    }


    @Override
    public PointF getMovePoint() {
        // No transform is kept here: both points are zero, the scale is 1, and the three setters
        // below ignore their input.
        return new PointF(0.0f, 0.0f);
    }

    @Override
    public PointF getScalePoint() {
        return new PointF(0.0f, 0.0f);
    }

    @Override
    public boolean isDeleteVisible() {
        return true;
    }

    @Override
    public float getScaleFactor() {
        return 1.0f;
    }

    @Override
    public void setMovePoint(PointF movePoint) {

    }

    @Override
    public void setScalePoint(PointF scalePoint) {

    }

    @Override
    public void setScaleFactor(float scaleFactor) {

    }

    @Override
    public boolean areEventsEnabled() {
        // False while painting happens in the separate editor activity.
        return !paintToolsInNewActivity;
    }

    @Override
    public Color getSelectedColor() {
        return selectedColor;
    }


    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int setPosition) {
        // Picks the color at the centered position, then refreshes the stock images so they are
        // drawn with the new color, then applies the AR hint rule.
        selectedColor = paintSceneColorsAdapter.getColorForPosition(setPosition);
        mPagerAdapter.refreshStockImages();
        if (mPager.getCurrentItem() == 0) {
            if (selectedColor != null && selectedColor.getSelectedProduct() != null && selectedColor.getSelectedProduct().isDecorativo()) {
                arDecorativeHint.setVisibility(View.VISIBLE);
            } else {
                arDecorativeHint.setVisibility(View.GONE);
            }
        } else {
            arDecorativeHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the portrait lock set in onCreateView.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void touchedPhotoPoint(Point point) {

    }

    @Override
    public void setUndoButtonEnabled(boolean undoButtonEnabled) {

    }

    /**
     * Shows the current project's name, or an empty title when there is no current project.
     */
    protected void setTitle() {
        if (KartModel.getInstance().getCurrentProject() != null) {
            getActivity().setTitle(KartModel.getInstance().getCurrentProject().getName());
        } else {
            getActivity().setTitle("");
        }
    }

    private void selectNewImage(final boolean withARCV) {
        // Cleared so that an earlier camera URI is not used for a gallery result.
        fileUri = null;
        // Index 0 is the gallery button and index 1 is the camera or AR button, so the array needs
        // at least two entries.
        final String[] options = getResources().getStringArray(R.array.choosePicker);
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(activity, R.style.CFAlertDialog_custom)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle(getString(R.string.chooser_dialog_title))
                .setMessage(getString(R.string.add_photo_to_proj) + "\n")
                .addButton(options[0].toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, Constants.IMAGE_GALLERY_REQUEST_CODE);
                    }
                }).addButton(options[1].toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!withARCV) {
                            // Replaces the VM policy with an empty one, so StrictMode does not
                            // object to the file URI put into the capture intent below.
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            // create Intent to take a picture and return control to the calling application
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            fileUri = AddUserImageUtils.getOutputMediaFileUri(1, getString(R.string.app_name)); // create a file to save the image
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
                            startActivityForResult(intent, Constants.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                        } else {
                            // AR capture has its own activity; its result is handled by the
                            // CAPTURE_IMAGE_ARCV branch of onActivityResult.
                            Intent intent = new Intent(activity, ARCVImagePickerActivity.class);
                            startActivityForResult(intent, Constants.CAPTURE_IMAGE_ARCV_ACTIVITY_REQUEST_CODE);
                            activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        }
                    }
                })
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.dialogBackground));
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // An empty grant array means the request was interrupted. The chooser opens only when
            // every permission is granted; otherwise nothing happens.
            case Constants.REQUEST_PERMISSION_ID: {
                if (grantResults.length > 0) {
                    boolean areAllGranted = AddUserImageUtils.areAllGranted(grantResults);
                    if (areAllGranted) {
                        selectNewImage(true);
                    }
                }
            }

        }
    }


    /**
     * Handles the results of the photo pickers, the camera and the photo editor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Capture is paused for every result, including cancellations, because some screen covered
        // the pager; the add-photo flag is cleared, so the next tap opens the chooser.
        isStartingIntent = false;
        stopVisibleOpenCV();
        // AR capture only reloads the pager, since nothing is added here. Code 3000 copies the
        // edited model from EditUserPhotoPaintSceneData into the current page's fragment. Any
        // other result that is not a cancel is treated as a new photo.
        if (requestCode == Constants.CAPTURE_IMAGE_ARCV_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadPaintScene();
                    }
                });
            }
        } else if (requestCode == 3000) {
            if (resultCode == Activity.RESULT_OK) {
                PaintScenePreviewsModel pspm = EditUserPhotoPaintSceneData.getInstance().getPaintScenePreviewsModel();
                // Assumes the fragment at the stored index is a PaintSceneScrollViewPageFragment.
                PaintSceneScrollViewPageFragment frag = (PaintSceneScrollViewPageFragment) mPagerAdapter.getFragment(currentPaintSceneSelected);
                frag.setSceneDayRes(pspm);
                mPagerAdapter.refreshStockImages();
            }
        } else if (resultCode != Activity.RESULT_CANCELED) {
            try {
                // The request code, the result intent and fileUri all go to getResizedImage, which
                // handles both gallery and camera results.
                final Bitmap currentImage = AddUserImageUtils.getResizedImage(requestCode, resultCode, intent, fileUri, activity);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The same bitmap serves as both the preview and the original.
                            PaintScenePreviewsModel addedModel = new PaintScenePreviewsModel(currentImage, true);
                            addedModel.setOriginalBitmap(currentImage);
                            KartModel.getInstance().addUserPreviewPhoto(addedModel);
                            // Marks the cart as changed after the photo is added.
                            KartModel.getInstance().setDirty(true);


                            loadPaintScene();
                            // Moves to page 1 with animation after the rebuild has reset the pager
                            // to page 0.
                            mPager.setCurrentItem(1, true);
                            if (paintToolsInNewActivity) {
                                editUserPhoto.setVisibility(View.VISIBLE);
                            } else {
                                editUserPhoto.setVisibility(View.GONE);
                            }
                            // Forces the options menu to be created again.
                            getActivity().invalidateOptionsMenu();
                        }
                    });
                }

            } catch (IOException e) {
                // On a read failure the error is only logged and no photo is added.
                Log.e(getClass().getCanonicalName(), e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public int getCurrentBrushSize() {
        // This getter and the three below return -1 because this fragment keeps no brush, eraser,
        // tool or tolerance state.
        return -1;
    }

    @Override
    public int getCurrentEraserSize() {
        return -1;
    }

    @Override
    public int getCurrentPaintTool() {
        return -1;
    }


    @Override
    public int getCurrentWallPaintingTolerance() {
        return -1;
    }
}
