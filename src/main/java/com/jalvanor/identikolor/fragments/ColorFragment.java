/*
 * Shows the colors held by the shared KartModel singleton and sends the user to four ways of
 * getting more colors; each ends in an EventDelegate dispatched to the host activity when it
 * implements EventListener. onCreateView binds views and listeners, and onViewCreated attaches a
 * ColorKartAdapter whose data-set observer calls updateLayout. updateLayout swaps the filled and
 * empty screens and refreshes the options menu. The list runs a modal multi-choice action mode
 * that mirrors each check onto the model's Color objects and deletes through the model. The
 * options menu saves the project, opens global search or shares a PNG snapshot of the list, while
 * openDigitalizza checks registration and billing through IAPManager, whose callbacks finish the
 * flow.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.ARCVImagePickerActivity;
import com.jalvanor.identikolor.activities.Launcher;
import com.jalvanor.identikolor.adapters.ColorKartAdapter;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.inapp_purchases.IAPManager;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.utils.AddUserImageUtils;
import com.jalvanor.identikolor.utils.Constants;
import com.jalvanor.identikolor.utils.HUDManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements BillingUpdatesListener so the IAPManager built in onCreate with this as listener
 * reports purchase outcomes to the callbacks at the end of the class.
 */
public class ColorFragment extends Fragment implements IAPManager.BillingUpdatesListener
{
    /**
     * Argument key; when onCreateView finds it set to true, it posts a scroll to the last row once
     * the list is laid out.
     */
    public static final String SCROLL_TO_BOTTOM_OF_LIST = "scroll_to_bottom_of_list";

    /**
     * Host activity captured in onCreate; dialogs, intents, toasts, titles and every EventListener
     * dispatch go through it, so it must be set before any of those run.
     */
    private Activity activity;

        /**
         * Its checked positions, indexed the same way as the model's color list, drive both
         * deleteSelectItems and deselectAllItems.
         */
        private ListView list;
    private ColorKartAdapter colorKartAdapter;
    /**
     * Shared singleton read in onCreateView; its emptiness picks the layout and the visible menu
     * items, and its color list is indexed directly by list position.
     */
    private KartModel model;

    /**
     * These three views are shown or hidden together by updateLayout, depending only on whether
     * the model is empty.
     */
    private View screenWithColors;
    private View screenWithoutColors;
    private View emptyStatePage;

    /**
     * Checked by openARScreenToPickPhoto: when true, the call opens nothing and only resets the
     * flag.
     */
    private boolean isStartingIntent;

    /**
     * Banner views call the same open methods as the matching icon buttons, but at once, with no
     * pulse and no delay.
     */
    private View buttonDigitalizzaBanner,
                buttonIspirazioneBanner,
                buttonDipingiBanner,
                buttonDecoraBanner;

    /**
     * Billing manager bound to this fragment; its purchase results arrive in the
     * BillingUpdatesListener callbacks below.
     */
    private IAPManager mIAPManager;
    ProgressDialog progress;

    // region Fragment method
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this flag the framework never calls onCreateOptionsMenu or onPrepareOptionsMenu
        // on this fragment, so the save, share and search items would not appear.
        setHasOptionsMenu(true);
        FragmentActivity fragmentActivity = getActivity();
        activity = fragmentActivity;
        // Built in onCreate so the manager exists before any click in the view can call
        // initiatePurchaseFlow.
        mIAPManager = new IAPManager(fragmentActivity, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fr_colors, container, false);
        // Taken before any listener is set, because the multi-choice callbacks and updateLayout
        // read the model.
        model = KartModel.getInstance();

        screenWithColors = view.findViewById(R.id.with_some_colors);
        screenWithoutColors = view.findViewById(R.id.without_colors);
        emptyStatePage = view.findViewById(R.id.emptystate_page);

        list = view.findViewById(R.id.list_item);
        // A null divider removes the separator lines between rows.
        list.setDivider(null);

        buttonDecoraBanner = view.findViewById(R.id.decora_banner);
        buttonDipingiBanner = view.findViewById(R.id.dipingi_banner);
        buttonDigitalizzaBanner = view.findViewById(R.id.digitalizza_banner);
        buttonIspirazioneBanner = view.findViewById(R.id.ispira_banner);

        // Pulse shared by the four icon buttons: it scales from 100% to 105% about the view's
        // centre over 200 ms, then plays once in reverse, so one pulse lasts 400 ms.
        final Animation scaleDownAnimation = new ScaleAnimation(1.f, 1.05f, 1.f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDownAnimation.setDuration(200);
        scaleDownAnimation.setInterpolator(new LinearInterpolator());
        scaleDownAnimation.setRepeatCount(1);
        scaleDownAnimation.setRepeatMode(Animation.REVERSE);

        // The null check on the current focus is needed because it supplies the window token; with
        // no focused view there is no keyboard to hide.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(activity.getCurrentFocus()!=null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

        buttonDigitalizzaBanner.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                openDigitalizza();
            }
        });
        buttonIspirazioneBanner.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                openIspirazione();
            }
        });
        buttonDipingiBanner.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                openDipingi();
            }
        });
        buttonDecoraBanner.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                openDecora();
            }
        });

        // Each icon button pulses first and opens its screen after 300 ms, partway through the 400
        // ms pulse, so the press is seen before the next screen covers it.
        final ImageView decoraBtn = (ImageView) view.findViewById(R.id.decora);
        final TextView decoraLabel = (TextView) view.findViewById(R.id.decoraLbl);
        decoraBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                decoraBtn.startAnimation(scaleDownAnimation);

                // A Handler created here uses the looper of the click thread, the main thread, so
                // the delayed open runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openDecora();
                    }
                }, 300);
            }
        });

        final ImageView dipingiBtn = (ImageView) view.findViewById(R.id.dipingi);

        dipingiBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dipingiBtn.startAnimation(scaleDownAnimation);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openDipingi();
                    }
                }, 300);
            }
        });

        final ImageView digitalizzaBtn = (ImageView) view.findViewById(R.id.digitalizza);
        digitalizzaBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                digitalizzaBtn.startAnimation(scaleDownAnimation);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openDigitalizza();
                    }
                }, 300);
            }
        });

        final ImageView ispirazioneBtn = (ImageView) view.findViewById(R.id.ispirazione);
        ispirazioneBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ispirazioneBtn.startAnimation(scaleDownAnimation);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openIspirazione();
                    }
                }, 300);
            }
        });

        // Modal multi-choice: a long press starts the contextual action mode, and later taps
        // toggle rows while the mode is open.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()
        {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                MenuInflater inflater = mode.getMenuInflater();
                // Fills the contextual bar from cab_color_list; returning true is what lets the
                // action mode start.
                inflater.inflate(R.menu.cab_color_list, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                // False tells the framework the menu was not changed, so it is not redrawn.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                // Only the delete item is handled; any other item returns false and leaves the
                // mode open.
                if (item.getItemId() != R.id.menu_delete)
                {
                    return false;
                }
                deleteSelectItems();
                // Finishing the mode triggers onDestroyActionMode, so deselectAllItems always runs
                // after the deletion.
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                deselectAllItems();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
            {
                // The bar title is the number of checked rows, for example "3" after three rows
                // have been checked.
                final int checkedCount   = list.getCheckedItemCount();
                mode.setTitle(checkedCount + "");
                animateRow(position, checked);
                // The list position is used directly as the index into the model's color list, so
                // the rows must follow that list's order.
                model.getColorsList().get(position).setChecked(checked);
            }
        });

        // The scroll only happens when the key is present and set to true; a missing or false
        // value leaves the list at the top.
        if(getArguments()!=null && getArguments().containsKey(SCROLL_TO_BOTTOM_OF_LIST))
        {
            if(getArguments().getBoolean(SCROLL_TO_BOTTOM_OF_LIST))
            {
                // Posted rather than run now because the adapter is attached only in
                // onViewCreated; the runnable runs later, when getCount reflects the data, so 10
                // rows select index 9.
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        list.setSelection(list.getCount() - 1);
                    }
                });
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built only after onCreateView has returned, so the list and the screen
        // views that updateLayout uses already exist.
        colorKartAdapter = new ColorKartAdapter(activity);
        list.setAdapter(colorKartAdapter);
        // Every notifyDataSetChanged on this adapter, such as the one in deleteSelectItems,
        // re-runs updateLayout so the empty state and the menu follow the data.
        list.getAdapter().registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                updateLayout();
            }
        });

        // The observer only fires on later changes, so this call sets the first layout.
        updateLayout();
    }
    // endregion

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the activity title from the model's current project each time the fragment
        // comes back to the front.
        setTitle();
    }

    // region Event handler
    public void openDecora()
    {
        // The catalog opens at once if either the current project or the model itself holds at
        // least one user preview photo; otherwise the bottom sheet offers to take one or use stock
        // images.
        if((KartModel.getInstance().getCurrentProject()!=null && KartModel.getInstance().getCurrentProject().getUserPreviewPhotos()!=null &&
                KartModel.getInstance().getCurrentProject().getUserPreviewPhotos().size()>0) || (KartModel.getInstance().getUserPreviewPhotos()!=null && KartModel.getInstance().getUserPreviewPhotos().size()>0))
        {
            openDecorativi();
        }
        else
        {
            new CFAlertDialog.Builder(activity, R.style.CFAlertDialog_custom)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setTitle(getString(R.string.acquire_from_decorative_catalog))
                    .setMessage(getString(R.string.no_user_photo_want_to_add) + "\n")
                    .addButton(getString(R.string.take_photo).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // The photo path reaches the catalog only after the picker returns
                            // RESULT_OK, in onActivityResult.
                            openARScreenToPickPhoto();
                        }
                    })
                    .addButton(getString(R.string.use_stock).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            openDecorativi();
                        }
                    })
                    .setBackgroundColor(ContextCompat.getColor(activity, R.color.dialogBackground))
                    .show();
        }
    }

    /**
     * Dispatches "ACQUIRE_FROM_DECORATIVE_CATALOG" to the host; if the host is not an
     * EventListener, nothing happens.
     */
    private void openDecorativi()
    {
        if(activity instanceof EventListener)
        {
            EventDelegate delegate = new EventDelegate("ACQUIRE_FROM_DECORATIVE_CATALOG", this);
            ((EventListener)activity).onEventDispatch(delegate);
        }
    }

    /**
     * Missing permissions are requested first, and onRequestPermissionsResult opens the picker
     * once all of them are granted; with none missing, the picker opens at once.
     */
    private void openARScreenToPickPhoto()
    {
        // Guarded by isStartingIntent, which every activity result clears.
        if(!isStartingIntent)
        {
            List<String> requiredPermissions = AddUserImageUtils.checkPermissions(activity);
            if(requiredPermissions.size() > 0)
            {
                // toArray fills the array sized to the list, so the request holds exactly the
                // missing permissions.
                String[] permissions = new String[requiredPermissions.size()];
                permissions = requiredPermissions.toArray(permissions);
                // The code must match the case in onRequestPermissionsResult, or the picker never opens
                // after the grant.
                requestPermissions(permissions, Constants.REQUEST_PERMISSION_ID);
            }
            else
                selectNewARImage();
        }
        else
            isStartingIntent = false;
    }

    private void selectNewARImage()
    {
        Intent intent = new Intent(activity, ARCVImagePickerActivity.class);
        // This is the code onActivityResult checks before showing the toast and opening the
        // decorative catalog.
        startActivityForResult(intent, Constants.CAPTURE_IMAGE_ARCV_ACTIVITY_REQUEST_CODE);
        // Must follow startActivityForResult to replace the default transition: the picker slides
        // up while this screen stays put.
        activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case Constants.REQUEST_PERMISSION_ID:
            {
                // The length check covers an interrupted request, which delivers empty result
                // arrays; on any denial nothing opens and no message is shown.
                if ((grantResults.length > 0) && AddUserImageUtils.areAllGranted(grantResults))
                {
                    selectNewARImage();
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on every activity result, whatever the request code, so the next call to
        // openARScreenToPickPhoto opens the picker.
        isStartingIntent = false;

        // Only a successful result from the picker goes on; a cancelled picker or any other
        // request code stops after the flag is reset.
        if(requestCode==Constants.CAPTURE_IMAGE_ARCV_ACTIVITY_REQUEST_CODE && resultCode== Activity.RESULT_OK)
        {
            // getActivity is null if the fragment has been detached by the time the result
            // arrives, and then the toast and the catalog are skipped.
            if(getActivity()!=null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        //showToast
                        HUDManager.makeToast(activity, R.string.img_added_to_user_imgs, Toast.LENGTH_SHORT).show();
                        // Now that the picker has added a user image, the catalog opens, the same
                        // as the stock option in openDecora.
                        openDecorativi();
                    }
                });
            }
        }
    }

    /**
     * Dispatches "Acquire_from_catalog" to the host; this does nothing if the host is not an
     * EventListener.
     */
    public void openDipingi()
    {
        if(activity instanceof EventListener)
        {
            EventDelegate delegate = new EventDelegate("Acquire_from_catalog", this);
            ((EventListener)activity).onEventDispatch(delegate);
        }
    }

    /**
     * Dispatches "Acquire_from_image" to the host; this does nothing if the host is not an
     * EventListener.
     */
    public void openIspirazione()
    {
        if(activity instanceof EventListener)
        {
            EventDelegate delegate = new EventDelegate("Acquire_from_image", this);
            ((EventListener)activity).onEventDispatch(delegate);
        }
    }

    /**
     * Three outcomes: a registered user who can send orders goes straight to pairing; a registered
     * user who cannot is sent to buy "order_cube"; an unregistered user is offered the Launcher
     * screen.
     */
    public void openDigitalizza()
    {
        if(new UserInformationDataSource(activity).isInformazionsPresent()){
            if(new UserInformationDataSource(activity).getInformations().canSendOrders())
            {
                showCubePairing();
            }
            else {
                // Pairing for a buyer comes later: onPurchaseVerifiedOnline passes the sku to
                // executeActionAfterPurchaseVerified, which calls showCubePairing.
                mIAPManager.initiatePurchaseFlow("order_cube");
            }
        }
        else
        {   new CFAlertDialog.Builder(activity, R.style.CFAlertDialog_custom)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle(getString(R.string.registered_user_required))
                .setMessage(getString(R.string.registered_user_required_ask)  + "\n")
                .addButton(getString(R.string.yes_register_login).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, Launcher.class);
                        startActivityForResult(intent, 666);
                    }
                })
                .addButton(getString(R.string.no).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.dialogBackground))
                .show();
        }
    }


    // endregion

    // region Menu handler
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflates every item here; onPrepareOptionsMenu decides each time which ones are visible.
        inflater.inflate(R.menu.color_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu)
    {

        final MenuItem share    = menu.findItem(R.id.share);
        final MenuItem menu_save_project = menu.findItem(R.id.menu_save_project);
        final MenuItem menu_save_color = menu.findItem(R.id.save_color);
        final MenuItem search = menu.findItem(R.id.global_search);

        // Search is always shown and save-color always hidden on this screen, whatever the model
        // holds.
        search.setVisible(true);
        menu_save_color.setVisible(false);

        // Save and share appear only when the model has colors; updateLayout invalidates the menu
        // after each data change, so this check runs again.
        if(!model.isEmpty())
        {
            menu_save_project.setVisible(true);
            share.setVisible(true);
        }
        else
        {

            menu_save_project.setVisible(false);
            share.setVisible(false);
        }

        // Visibility is set before calling super, so the framework gets the final state.
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Saving needs a registered user: without one, the same register-or-cancel sheet as in
        // openDigitalizza is shown instead of the save dialog.
        if(item.getItemId() == R.id.menu_save_project)
        {
            if(!new UserInformationDataSource(activity).isInformazionsPresent()) {
                new CFAlertDialog.Builder(activity, R.style.CFAlertDialog_custom)
                        .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                        .setTitle(getString(R.string.registered_user_required))
                        .setMessage(getString(R.string.registered_user_required_ask)  + "\n")
                        .addButton(getString(R.string.yes_register_login).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(ColorFragment.this.getActivity(), Launcher.class);
                                startActivityForResult(intent, 666);
                            }
                        })
                        .addButton(getString(R.string.no).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setBackgroundColor(ContextCompat.getColor(activity, R.color.dialogBackground))
                        .show();
            }
            else
            {
                SaveProjectDialogFragment dialog = new SaveProjectDialogFragment();
                dialog.show(getChildFragmentManager(), "save_project_dialog");
                // Runs the show transaction at once, so the dialog fragment has built its Dialog
                // and getDialog returns it on the next line.
                getChildFragmentManager().executePendingTransactions();

                // On dismiss the menu and title are refreshed, so a project saved or renamed in
                // the dialog shows in the bar right away.
                dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        activity.invalidateOptionsMenu();
                        setTitle();
                    }
                });
            }
        }

        // The item IDs differ, so at most one of these independent checks matches each selection.
        if (item.getItemId() == R.id.global_search)
        {
            if (activity instanceof EventListener)
            {
                EventDelegate delegate = new EventDelegate("GLOBAL_SEARCH", this);
                ((EventListener) activity).onEventDispatch(delegate);
            }
        }

        if(item.getItemId() ==  R.id.share)
        {
            View v = list;
            // Only the list's current on-screen area is drawn, so rows scrolled out of view are
            // not in the image; at 4 bytes per pixel, a 1080 by 1500 list takes about 6.5 MB.
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);

            // The file lives under the app's private files, which another app can read only
            // through the FileProvider URI below; getUriForFile requires this directory to be
            // declared for that authority.
            File picDir = new File(getContext().getFilesDir(), "docs");

            if (!picDir.exists()) {
                picDir.mkdirs();
            }

            // The name is fixed, so each share overwrites the previous snapshot.
            File file = new File(picDir, "share"+".png");

            // If writing fails, the stack trace is printed and the share still goes ahead with
            // whatever the file holds.
            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            Uri photoURI = FileProvider.getUriForFile(activity.getApplicationContext(), getString(R.string.file_provider_authority), file);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            // The file written above is a PNG.
            shareIntent.setType("image/png");
            // Grants the receiving app temporary read access to the content URI, without which it
            // could not open the image.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));

            file.deleteOnExit();
        }

        // Always defers to super, so selecting a handled item still returns the default result.
        return super.onOptionsItemSelected(item);
    }
    // endregion

    // region util methods
    private void showCubePairing()
    {
        // Dispatches "Acquire_from_cube"; it is reached directly from openDigitalizza or after the
        // "order_cube" purchase is verified.
        if(activity instanceof EventListener)
        {
            EventDelegate delegate = new EventDelegate("Acquire_from_cube", this);
            ((EventListener)activity).onEventDispatch(delegate);
        }
    }

    private void animateRow(final int position, boolean checked)
    {
        // Only visible rows have child views, so a checked row scrolled off screen changes state
        // without an animation.
        if(position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition())
        {
            // Squeezes the check icon horizontally about its centre from full width to zero and
            // back, 150 ms each way, 300 ms in all, with the height unchanged.
            final Animation animation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.ABSOLUTE, 0f);
            animation.setDuration(150);
            animation.setRepeatCount(1);
            animation.setRepeatMode(Animation.REVERSE);

            final int wantedPosition     = position;
            final int firstPosition     = list.getFirstVisiblePosition();
            // List children are numbered from the first visible row: with the first visible row at
            // position 10, position 12 is child 2.
            final int wantedChild       = wantedPosition - firstPosition;
            final TextView icon          = (TextView)list.getChildAt(wantedChild)
                                                        .findViewById(R.id.color_type_check);

            if(checked)
            {
                // The visibility change happens on the first start callback; the flag makes a
                // start that follows a repeat only reset the flag, so the icon is shown once,
                // before it shrinks and grows back.
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    private boolean isRepeating = false;

                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        if(isRepeating)
                        {
                            isRepeating = false;
                        }
                        else
                        {
                            icon.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                        isRepeating = true;
                    }
                });
                icon.startAnimation(animation);
            }
            else
            {
                // Mirror of the checked case: the icon is hidden on the first start, and any start
                // after a repeat just resets the flag.
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    private boolean isRepeating = false;

                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        if(isRepeating)
                        {
                            isRepeating = false;
                        }
                        else
                        {
                            icon.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                        isRepeating = true;
                    }
                });
                icon.startAnimation(animation);
            }
        }
    }

    /**
     * Runs when the action mode ends; it unchecks each checked position in both the list and the
     * model so the two stay in step, and does nothing on an empty model.
     */
    private void deselectAllItems()
    {
        if(!model.isEmpty())
        {
            SparseBooleanArray checkedIds = list.getCheckedItemPositions();

            // The loop is bounded by the model's size, so list checks at positions past the end of
            // the model are left alone.
            for(int i=0; i<model.getColorsList().size();i++)
            {
                if(checkedIds.get(i))
                {
                    list.setItemChecked(i, false);
                    model.getColorsList().get(i).setChecked(false);
                }
            }
        }
    }

    /**
     * Collects the checked colors first and removes them in one model call, so indexes do not
     * shift during the loop; the notify then runs updateLayout through the observer.
     */
    private void deleteSelectItems()
    {
        SparseBooleanArray mCheckedIds = list.getCheckedItemPositions();
        List<Color> currentList = model.getColorsList();
        List<Color> toBeDeleted = new ArrayList<Color>();

        //filter the items to be deleted
        for(int i=0;i<currentList.size();i++)
        {
            if(mCheckedIds.get(i))
            {
                //current list removal must be done on other iterator
                toBeDeleted.add(currentList.get(i));
            }
        }
        //remove filtered items from model
        model.removeAll(toBeDeleted);
        //inform adapter of changed dataset
        ((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Wrapped in runOnUiThread so callers on any thread can use it; on the UI thread the runnable
     * runs at once; it is skipped while no activity is set.
     */
    protected void updateLayout()
    {
        if(activity!=null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (model.isEmpty())
                    {
                        screenWithColors.setVisibility(View.GONE);
                        screenWithoutColors.setVisibility(View.VISIBLE);
                        emptyStatePage.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        screenWithColors.setVisibility(View.VISIBLE);
                        screenWithoutColors.setVisibility(View.GONE);
                        emptyStatePage.setVisibility(View.GONE);
                    }
                    // Asks the framework to run onPrepareOptionsMenu again, so save and share
                    // follow the new empty or filled state.
                    activity.invalidateOptionsMenu();
                }
            });
        }
    }

    /**
     * With no current project the title is cleared rather than left from a previous screen.
     */
    protected void setTitle()
    {
        if(model.getCurrentProject()!=null)
            activity.setTitle(model.getCurrentProject().getName());
        else
            activity.setTitle("");
    }
// endregion

    @Override
    public void onPurchaseSuccessful(String sku) {

    }

    @Override
    public void onPurchaseVerifiedOnline(String sku) {
        // Records the sku on the stored user information first, then runs the action tied to that
        // sku.
        new UserInformationDataSource(activity).getInformations().addProduct(sku);
        executeActionAfterPurchaseVerified(sku);
    }

    @Override
    public void onPurchaseNotVerified(String sku, String msg) {
        // Shows the manager's message as a short toast, skipped when no activity is set.
        if(activity!=null)
            HUDManager.makeToast(activity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPurchaseNotSuccessful(String msg) {
        if(activity!=null)
            HUDManager.makeToast(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only "order_cube" maps to an action, pairing; any other sku is recorded by
     * onPurchaseVerifiedOnline but triggers nothing here.
     */
    public void executeActionAfterPurchaseVerified(String sku)
    {
        switch (sku) {
            case "order_cube":
                showCubePairing();
                break;

        }
    }
}
