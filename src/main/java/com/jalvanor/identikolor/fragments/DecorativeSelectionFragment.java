/*
 * Shows a grid of decorative categories and passes the tapped one, together with the tag of its
 * picture view, to the host activity as an on_decorative_category_choosen event. It also offers an
 * add-your-own-photo flow. Categories load on a worker thread. The adapter and the click listener
 * are then set on the UI thread, and the LoadingOverlay singleton is dismissed. The photo flow
 * starts from the options menu and goes through a permission request and a bottom-sheet chooser to
 * onActivityResult, with fileUri and isStartingIntent carrying state between those calls.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionInflater;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.ARCVImagePickerActivity;
import com.jalvanor.identikolor.adapters.DecorativeSelectionAdapter;
import com.jalvanor.identikolor.db.DecorativeDataSource;
import com.jalvanor.identikolor.entities.DecorativeCategory;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;
import com.jalvanor.identikolor.utils.AddUserImageUtils;
import com.jalvanor.identikolor.utils.Constants;
import com.jalvanor.identikolor.utils.HUDManager;
import com.jalvanor.identikolor.utils.LoadingOverlay;

import java.io.IOException;
import java.util.List;

public class DecorativeSelectionFragment extends Fragment {

    private GridView gridView;

    /**
     * Taken in onCreate so the worker thread and the dialog builders can reach the host activity.
     */
    private Activity activity;
    /**
     * Camera output URI. It is cleared when the chooser opens and set only in the camera branch,
     * so a gallery result passes null to getResizedImage.
     */
    private Uri fileUri;

    /**
     * While this is true, a tap on add_custom_photo only clears it instead of opening the picker.
     */
    private boolean isStartingIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        this.setHasOptionsMenu(true);
        
        // Only transitions for leaving and coming back are set here: the shared element return
        // uses R.transition.change, and exit and reenter use a fade.
        setSharedElementReturnTransition(TransitionInflater.from(activity).inflateTransition(R.transition.change));
        setExitTransition(TransitionInflater.from(activity).inflateTransition(android.R.transition.fade));
        setReenterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.fade));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_decorative_selection, container, false);
        gridView = (GridView) view.findViewById(R.id.decorative_selection_grid);
        
        // The title is set here and again in onResume, so it comes back whenever this fragment
        // resumes.
        setTitle();

        // Returns before the grid has an adapter. The grid is filled once the worker thread posts
        // back.
        loadCategories();
        
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Queries the categories on a new thread. On the UI thread it then sets a
     * DecorativeSelectionAdapter and the tap listener, and dismisses the LoadingOverlay.
     */
    private void loadCategories() {
        new Thread() {
            public void run() {
                final List<DecorativeCategory> categories = new DecorativeDataSource(activity).getAllDecorativeCategoriesWithProducts();

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                // The adapter and the click listener share the same categories
                                // list, so a grid position indexes the matching category.
                                gridView.setAdapter(new DecorativeSelectionAdapter(activity, categories));
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                        // Dispatches only when the host implements EventListener.
                                        // Otherwise a tap does nothing.
                                        if(activity instanceof EventListener) {
                                            // The event carries the tapped cell's R.id.picture tag
                                            // and the category at that position.
                                            EventDelegate event = new EventDelegate("on_decorative_category_choosen", view.getTag(R.id.picture), categories.get(position));
                                            ((EventListener)activity).onEventDispatch(event);
                                        }
                                    }
                                });
                            }
                            // Outside the inner null check, so the overlay is dismissed whenever
                            // this Runnable runs.
                            LoadingOverlay.getInstance().dismiss();
                        }
                    });
                }
            }
        }.start();
    }
    
    protected void setTitle() {
        getActivity().setTitle(getString(R.string.decorative_categories));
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
               // The list holds the permissions still missing. When it is empty, the chooser opens
               // without a request.
               List<String> permissionsNeeded = AddUserImageUtils.checkPermissions(activity);

                if (permissionsNeeded.size() > 0) {
                    // REQUEST_PERMISSION_ID is the code matched in onRequestPermissionsResult.
                    requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                            Constants.REQUEST_PERMISSION_ID);
                } else {
                    // With true, the chooser's second button opens ARCVImagePickerActivity instead
                    // of the system camera.
                    selectNewImage(true);
                }   
            } else {
               isStartingIntent = false;  
            }
        }

        // The superclass result is returned for every item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a bottom-sheet whose two buttons use the first two entries of R.array.choosePicker, so
     * the array needs at least two. The first button picks from the gallery, and the second uses
     * the camera or ARCVImagePickerActivity, depending on useARCV.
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
                                    // Installs an empty StrictMode VM policy for the whole process
                                    // before a file URI is handed to the camera.
                                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                    StrictMode.setVmPolicy(builder.build());

                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The same URI goes to the camera as EXTRA_OUTPUT and stays in
                                    // fileUri for onActivityResult.
                                    fileUri = AddUserImageUtils.getOutputMediaFileUri(1, getString(R.string.app_name));
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                    // This code marks a camera capture. fileUri must still hold this URI
                                    // when the result arrives.
                                    startActivityForResult(cameraIntent, Constants.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                                } else {
                                    Intent arcvIntent = new Intent(activity, ARCVImagePickerActivity.class);
                                    startActivityForResult(arcvIntent, Constants.CAPTURE_IMAGE_ARCV_ACTIVITY_REQUEST_CODE);
                                    // The picker slides up over this screen, which stays in place.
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

        // Codes other than REQUEST_PERMISSION_ID are ignored.
        switch (requestCode) {
            case Constants.REQUEST_PERMISSION_ID:
                // The chooser opens only if every permission was granted. An empty result array,
                // which means the request was interrupted, does nothing.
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

            // Any other request code that was not cancelled, such as a gallery or camera result,
            // goes through getResizedImage.
            if (resultCode != Activity.RESULT_CANCELED) {
                try {
                    // Runs on the result thread. An IOException is logged and no preview is added.
                    final Bitmap currentImage = AddUserImageUtils.getResizedImage(requestCode, resultCode, data, fileUri, activity);

                    if (activity != null) {
                        // Results are delivered on the main thread, so this Runnable runs at once.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HUDManager.makeToast(activity, R.string.img_added_to_user_imgs, Toast.LENGTH_SHORT).show();
                                // The bitmap is used as both preview and original, added to the
                                // KartModel singleton, and the model is marked dirty.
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
