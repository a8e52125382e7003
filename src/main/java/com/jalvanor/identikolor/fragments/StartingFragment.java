/*
 * Home screen with four image buttons. Each button plays a short pulse animation and, 300 ms
 * later, asks the host activity to start an acquisition mode by dispatching a named EventDelegate,
 * provided the host implements EventListener. One button is gated: it needs stored user
 * information that allows orders. Otherwise it starts an in-app purchase of "order_cube" through
 * IAPManager, or offers registration if no user information is stored. IAPManager reports back
 * through the BillingUpdatesListener callbacks here, and a verified purchase records the product
 * on the user information and then runs the same pairing step the button would. The options menu
 * shows only global search and forwards it to the host as an event.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.Launcher;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.inapp_purchases.IAPManager;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.utils.HUDManager;

public class StartingFragment extends Fragment implements IAPManager.BillingUpdatesListener {
    /**
     * Host activity captured in onCreate; every event dispatch, data source, dialog and toast in
     * this fragment goes through it.
     */
    private Activity activity;
    /**
     * Billing helper created in onCreate with this fragment as its listener, so purchase results
     * arrive in the onPurchase callbacks below.
     */
    private IAPManager mIAPManager;

    /**
     * Public no-argument constructor that the fragment framework uses when it recreates this
     * fragment.
     */
    public StartingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        activity = getActivity();
        // Built once per fragment instance; the cast requires the host to be a FragmentActivity.
        mIAPManager = new IAPManager((FragmentActivity) activity, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fr_starting, container, false);
        // Locks the host activity to portrait every time this view is inflated.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // One pulse shared by all four buttons: the view grows to 105% around its center over 200
        // ms, then repeats once in reverse, so a tap shows a 400 ms grow-and-shrink; the delayed
        // actions below fire at 300 ms, midway through the shrink.
        final Animation scaleDownAnimation = new ScaleAnimation(1f, 1.05f, 1f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDownAnimation.setDuration(200);
        scaleDownAnimation.setInterpolator(new LinearInterpolator());
        scaleDownAnimation.setRepeatCount(1);
        scaleDownAnimation.setRepeatMode(Animation.REVERSE);

        final ImageView decoraBtn = rootView.findViewById(R.id.decora);

        final TextView decoraLabel = rootView.findViewById(R.id.decoraLbl);

        decoraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decoraBtn.startAnimation(scaleDownAnimation);
                // The handler is created on the UI thread inside onClick, so the dispatched event
                // or dialog also runs on that thread once the 300 ms delay ends.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof EventListener) {
                            // Inside the Runnable, this is the Runnable itself, so that object is
                            // what the delegate carries; when the host is not an EventListener the
                            // tap only animates.
                            EventDelegate delegate = new EventDelegate("ACQUIRE_FROM_DECORATIVE_CATALOG", this);
                            ((EventListener) activity).onEventDispatch(delegate);
                        }
                    }
                }, 300);

            }
        });

        ImageView dipingiBtn = rootView.findViewById(R.id.dipingi);
        dipingiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dipingiBtn.startAnimation(scaleDownAnimation);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof EventListener) {
                            // Same pattern as the first button; only the event name tells the host
                            // which mode to start.
                            EventDelegate delegate = new EventDelegate("Acquire_from_catalog", this);
                            ((EventListener) activity).onEventDispatch(delegate);
                        }
                    }
                }, 300);
            }
        });

        ImageView digitalizzaBtn = rootView.findViewById(R.id.digitalizza);
        digitalizzaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                digitalizzaBtn.startAnimation(scaleDownAnimation);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Three outcomes: no stored user information leads to a registration
                        // prompt, and stored information that can send orders goes straight to
                        // pairing. Any other stored user starts the "order_cube" purchase, whose
                        // verified result comes back through onPurchaseVerifiedOnline.
                        if (new UserInformationDataSource(activity).isInformazionsPresent()) {
                            if (new UserInformationDataSource(activity).getInformations().canSendOrders()) {
                                showCubePairing();
                            }
                            else {
                                mIAPManager.initiatePurchaseFlow("order_cube");
                            }
                        }
                        else {
                            new AlertDialog.Builder(activity).setPositiveButton(R.string.yes_register_login, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, Launcher.class);
                                    // Opens Launcher for a result so the user can register or log
                                    // in before tapping again.
                                    startActivityForResult(intent, 666);
                                }
                            }).setNegativeButton(R.string.no, null).setTitle(R.string.registered_user_required).setMessage(R.string.registered_user_required_ask).create().show();
                        }
                    }
                }, 300);
            }
        });

        final ImageView ispirazioneBtn = rootView.findViewById(R.id.ispirazione);
        ispirazioneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ispirazioneBtn.startAnimation(scaleDownAnimation);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof EventListener) {
                            EventDelegate delegate = new EventDelegate("Acquire_from_image", this);
                            ((EventListener) activity).onEventDispatch(delegate);
                        }
                    }
                }, 300);
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.color_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Of the four items looked up here, only global search stays visible on this screen;
        // share, save project and save color are hidden.
        MenuItem shareItem = menu.findItem(R.id.share);
        MenuItem saveAsItem = menu.findItem(R.id.menu_save_project);
        MenuItem saveColorItem = menu.findItem(R.id.save_color);
        MenuItem searchItem = menu.findItem(R.id.global_search);
        searchItem.setVisible(true);
        saveColorItem.setVisible(false);
        saveAsItem.setVisible(false);
        shareItem.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.global_search) {
            if (activity instanceof EventListener) {
                EventDelegate delegate = new EventDelegate("GLOBAL_SEARCH", this);
                ((EventListener) activity).onEventDispatch(delegate);
            }
        }
        // The search event is dispatched, but the call still returns the superclass result, so the
        // item is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by the gated button and the post-purchase path; it dispatches "Acquire_from_cube"
     * with the fragment as sender when the host listens for events.
     */
    private void showCubePairing() {
        if (activity instanceof EventListener) {
            EventDelegate delegate = new EventDelegate("Acquire_from_cube", this);
            ((EventListener) activity).onEventDispatch(delegate);
        }
    }

    @Override
    public void onPurchaseVerifiedOnline(String productId) {
        // Reads the stored user record and adds the verified product to it before running the
        // product's follow-up action.
        UserInformation information = new UserInformationDataSource(activity).getInformations();

        information.addProduct(productId);

        executeActionAfterPurchaseVerified(productId);
    }

    /**
     * Does nothing; the pairing step waits for onPurchaseVerifiedOnline.
     */
    @Override
    public void onPurchaseSuccessful(String productId) {
    }

    @Override
    public void onPurchaseNotVerified(String productId, String reason) {
        // Failure reasons and errors from the billing manager are shown as short toasts, skipped
        // when no host activity was captured.
        if (activity != null)
            HUDManager.makeToast(activity, reason, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPurchaseNotSuccessful(String error) {
        if (activity != null)
            HUDManager.makeToast(activity, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps a verified product id to its follow-up; only "order_cube" has one, and any other id is
     * ignored.
     */
    public void executeActionAfterPurchaseVerified(String productId) {
        switch (productId) {
            case "order_cube": {
                showCubePairing();
                break;
            }
        }
    }
}
