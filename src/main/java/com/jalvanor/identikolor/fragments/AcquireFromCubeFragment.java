/*
 * Connects to an external colour-reading cube through the shared CubeManager singleton, shows
 * connection and battery state, and matches each live colour reading against colour cards.
 * onCreateView builds a tabbed pager with one ColorsScrollViewFragment per ColorGrid read from the
 * database. onResume either starts a connection or, if already connected, re-registers this
 * fragment as the listener; onPause tears the connection down, so it lives only while the screen
 * is visible. Each live reading is stored in currentColor, converted to a Color with RGB and
 * CIELAB values, and passed to the fragment of the selected tab, which is also refreshed when the
 * tab changes. The menu's save item sends the selected card colour to the hosting activity as an
 * event.
 */
package com.jalvanor.identikolor.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.adapters.ColorsCategoryPagerAdapter;
import com.jalvanor.identikolor.db.ColorGridDataSource;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.ColorGrid;
import com.jalvanor.identikolor.fragments.cube.CalibrateDialogFragment;
import com.jalvanor.identikolor.fragments.cube.PairingDialogFragment;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.interfaces.ExternalCubeListener;
import com.jalvanor.identikolor.utils.CubeManager;
import com.google.android.material.tabs.TabLayout;
import com.zalbevia.cube.sdk.Cube;
import com.zalbevia.cube.sdk.color.ColorSwatch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AcquireFromCubeFragment extends Fragment implements ExternalCubeListener, PairingDialogFragment.StartPairingListener, CalibrateDialogFragment.StartCalibratingListener {

    private ImageView cubeImage;
    /**
     * One spinner dialog shared by connecting and calibrating; cancelling it always aborts a
     * pending connection attempt, even when it was shown for calibration.
     */
    private ProgressDialog progress;
    /**
     * Host activity captured once in onCreate and used for the data source, dialogs and the event
     * dispatch check.
     */
    private Activity activity;
    private TextView batteryLevel;
    private View colorPreview;
    private View batteryPanel;
    private View messageTapTxt;
    private TextView connectTxT;
    private TabLayout tabLayout;
    private ColorsCategoryPagerAdapter adapter;
    private ViewPager viewPager;

    private LinearLayout tabsContainer;

    /**
     * Request code sent with the location permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_ID = 236;
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000, computed in int arithmetic but well
     * below the int limit, so it does not overflow before widening to long.
     */
    private final long TIME_LAPSED = 24 * 60 * 60 * 1000;
    /**
     * Last live colour from the cube as a packed ARGB int; it stays 0 until the first reading, so
     * a tab change before any reading builds the cards from 0.
     */
    private int currentColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.acquire_from_cube, container, false);

        // The screen is locked to portrait whenever this view is built.
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        colorPreview = v.findViewById(R.id.color_preview);
        tabsContainer = (LinearLayout) v.findViewById(R.id.tabs_container);

        batteryLevel = (TextView) v.findViewById(R.id.battery_level);
        progress = new ProgressDialog(getActivity());
        // Back cancels the spinner and triggers the cancel listener below, while touches outside
        // are ignored so a stray tap cannot abort the connection.
        progress.setCancelable(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(false);
        progress.setIndeterminate(true);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CubeManager.getInstance().cancelConnect();
                progress.dismiss();
            }
        });

        cubeImage = (ImageView) v.findViewById(R.id.image_cube);
        batteryPanel = v.findViewById(R.id.battery_panel);
        messageTapTxt = v.findViewById(R.id.message_tap_to_acquire);
        connectTxT = (TextView) v.findViewById(R.id.message_disconnect);

        // The disconnected message doubles as a button; the pairing dialog it opens leads to
        // onStartPairingClick, which retries the connection.
        connectTxT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PairingDialogFragment().show(getChildFragmentManager(),"Pairing_dialog");
            }
        });

        // CREATING THE MAIN COLOR PAGER
        adapter = new ColorsCategoryPagerAdapter(getChildFragmentManager());


        // Pages are added in the order the data source returns the grids, each tab titled with the
        // grid name and given the grid through its arguments.
        ColorGridDataSource cgDS = new ColorGridDataSource(activity);
        List<ColorGrid> colorsgrids= cgDS.getAllColorGrids();

        for (ColorGrid grid: colorsgrids) {
            Bundle args = new Bundle();
            args.putSerializable(ColorsScrollViewFragment.COLORGRID, grid);

            ColorsScrollViewFragment asvf = new ColorsScrollViewFragment();
            asvf.setArguments(args);

            adapter.addFrag(asvf,grid.getName());
        }

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Changing tabs recomputes the new page's cards against the same stored colour, so every
        // tab reflects the latest reading.
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        fetchColorCardColors();
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }
                });

        // Preview and tabs stay hidden until onFetchLiveColor delivers the first reading and makes
        // them visible.
        colorPreview.setVisibility(View.INVISIBLE);
        tabsContainer.setVisibility(View.INVISIBLE);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Bluetooth sheet and the location sheet below are independent, so both can be shown
        // one after the other.
        if(!isBluetoothEnabled()){

            new CFAlertDialog.Builder(activity,R.style.CFAlertDialog_custom)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setTitle(getString(R.string.warning_title))
                    .setMessage(getString(R.string.bluetooth_disable_msg)+"\n")
                    .addButton(getString(R.string.enable_bluetooth_msg).toUpperCase(), ContextCompat.getColor(activity,R.color.colorAccentDark),
                            ContextCompat.getColor(activity,R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    // Asks the system to turn Bluetooth on, using request code 1.
                                    startActivityForResult(enableBtIntent, 1);
                                }
                            })
                    .addButton(getString(R.string.not_enable_bluetooth_msg).toUpperCase(), ContextCompat.getColor(activity,R.color.colorAccentDark),
                            ContextCompat.getColor(activity,R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setBackgroundColor(ContextCompat.getColor(activity,R.color.dialogBackground))
                    .show();
        }

        checkLocationEnabled();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only permissions not yet granted are collected, so the request is skipped entirely when
        // coarse location is already held.
        List<String> permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permissions.size() > 0) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_PERMISSION_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.action_colors);
        // A fresh connection reports back through onConnectedToCube; an existing one only needs
        // the listener re-attached and the battery level refreshed.
        if (!CubeManager.getInstance().isConnected()) {
            relayout(false);
            showProgressBar(true);
            CubeManager.getInstance().connectToCube(getActivity(), this);
        } else {
            relayout(true);
            CubeManager.getInstance().setCubeListener(this);
            CubeManager.getInstance().fetchBatteryLevel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The listener is detached first, so callbacks fired by the disconnect below do not reach
        // a paused fragment. The connection, or the attempt and its spinner, never outlives the
        // visible screen: it is dropped here and rebuilt in onResume.
        CubeManager.getInstance().setCubeListener(null);

        if (CubeManager.getInstance().isConnected()) {
            CubeManager.getInstance().disconnect();
            CubeManager.getInstance().setCubeListener(null);
        } else {
            CubeManager.getInstance().cancelConnect();
            showProgressBar(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_ID) {
            // Anything other than exactly one granted result, which matches the single permission
            // requested, counts as refused and shows a hint.
            if (grantResults.length != 1
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), R.string.grant_permission_msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onStartPairingClick() {
        showProgressBar(true);
        CubeManager.getInstance().connectToCube(getActivity(), this);
    }

    @Override
    public void onStartCalibratingClick() {
        // The spinner stays up until onFinishCalibrating dismisses it.
        showProgressBar(true);
        CubeManager.getInstance().calibrateCube();
    }

    // Override callbacks from the External Cube Manager
    @Override
    public void onConnectedToCube(Cube cube) {
        showProgressBar(false);
        relayout(true);

        // Worked example: with no stored time the default 0 makes timelapse the full current epoch
        // time, far above 86,400,000, so calibration is offered; if calibrated 2 hours ago,
        // 7,200,000 is below the limit and nothing is shown; exactly one day is not greater, so no
        // prompt either.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        long lastCalibrateTime = settings.getLong(getString(R.string.last_calibration_time_key),0);
        Date currentTime = new Date();
        long timelapse = currentTime.getTime()-lastCalibrateTime;

        if(timelapse > TIME_LAPSED){
            calibrateCube();
        }
    }

    /**
     * Switches between the connected layout (tap hint, battery, cube with finger) and the
     * disconnected one (tappable connect message, disconnected cube image).
     */
    private void relayout(boolean isConnected) {
        if (isConnected) {
            connectTxT.setVisibility(View.GONE);
            messageTapTxt.setVisibility(View.VISIBLE);
            batteryPanel.setVisibility(View.VISIBLE);
            cubeImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.cube_and_finger));
        } else {
            connectTxT.setVisibility(View.VISIBLE);
            messageTapTxt.setVisibility(View.GONE);
            batteryPanel.setVisibility(View.GONE);
            cubeImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.cube_disconnected));
        }
    }

    @Override
    public void onFailedToConnectToCubeWithError(Throwable error) {
        // Failure resets the same state a successful connect sets, so the user can retry from the
        // connect message.
        showProgressBar(false);
        relayout(false);
        Toast.makeText(getActivity(), R.string.cube_disconnected_msg, Toast.LENGTH_LONG).show();
    }

    protected void calibrateCube(){
        new CalibrateDialogFragment().show(getChildFragmentManager(),"Calibrating_dialog");
    }

    @Override
    public void onDisconnect(Throwable error) {
        // Unlike a failed connect, this does not dismiss the spinner.
        relayout(false);
        Toast.makeText(getActivity(), R.string.cube_disconnected_msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFetchLiveColor(ColorSwatch color) {
        colorPreview.setVisibility(View.VISIBLE);
        tabsContainer.setVisibility(View.VISIBLE);

        // Stored before refreshing the cards so later tab changes and the save action use this
        // reading.
        int androidColor = color.getColor();
        colorPreview.setBackgroundColor(androidColor);
        this.currentColor = androidColor;

        fetchColorCardColors();
    }

    @Override
    public void onFetchStoredColors(ColorSwatch[] colors) {

    }

    @Override
    public void onFinishCalibrating() {
        showProgressBar(false);
        Toast.makeText(getActivity(), R.string.cube_calibrated_msg, Toast.LENGTH_LONG).show();

        // Saves the time used by onConnectedToCube to decide whether to offer calibration again;
        // commit writes synchronously.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(getString(R.string.last_calibration_time_key), new Date().getTime());
        editor.commit();
    }

    @Override
    public void onCalibratingWithProgress(int itterations, int totalItterations) {

    }

    @Override
    public void onFetchBatteryLevel(int percent) {
        // Shown as a plain percentage, for example 87 becomes "87%".
        batteryLevel.setText(percent + "%");
    }

    @Override
    public void onFetchTemperature(float temp) {

    }

    @Override
    public void onFetchBrightness(float temp) {

    }

    @Override
    public void onFetchIdleTimerValue(int time) {

    }

    @Override
    public void onSetIdleTimerValue(int time) {

    }

    // utility methods
    protected void showProgressBar(boolean show) {
        if (show) {
            // The custom layout is set after show so it replaces the content the ProgressDialog
            // installs when first shown, and the transparent window background leaves only that
            // layout visible.
            progress.show();
            progress.setContentView(R.layout.progress_dialog);
            progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } else {
            progress.dismiss();
        }
    }

    /**
     * Returns false both when the device has no Bluetooth adapter and when the adapter is switched
     * off.
     */
    protected boolean isBluetoothEnabled() {


        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            return false;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            return false;
        }

        return true;

    }

    public void checkLocationEnabled(){

        LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is checked; the enable button opens the system location settings
        // screen.
        if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            new CFAlertDialog.Builder(activity,R.style.CFAlertDialog_custom)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setTitle(getString(R.string.warning_title))
                    .setMessage(getString(R.string.location_disable_msg)+"\n")
                    .addButton(getString(R.string.enable_location_msg).toUpperCase(), ContextCompat.getColor(activity,R.color.colorAccentDark),
                            ContextCompat.getColor(activity,R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(viewIntent);
                                }
                            })
                    .addButton(getString(R.string.not_enable_location_msg).toUpperCase(), ContextCompat.getColor(activity,R.color.colorAccentDark),
                            ContextCompat.getColor(activity,R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setBackgroundColor(ContextCompat.getColor(activity,R.color.dialogBackground))
                    .show();
        }

    }

    /**
     * adapter.getItem returns the page fragment added in onCreateView for the selected tab, which
     * then looks up matching cards for the colour.
     */
    private void fetchColorCardColors(){
        Color color = buildColorFromCurrentAndroidColor();
        int selectedViewPagerID = viewPager.getCurrentItem();
        ColorsScrollViewFragment fragment = ((ColorsScrollViewFragment)adapter.getItem(selectedViewPagerID));
        fragment.fetchColorCardColors(color);
    }

    /**
     * Worked example: currentColor 0xFF336699 gives red 0x33 = 51, green 0x66 = 102, blue 0x99 =
     * 153; each LAB component is rounded to two decimals, so 41.23456 becomes round(4123.456) /
     * 100 = 41.23.
     */
    private Color buildColorFromCurrentAndroidColor() {
        Color color = new Color();
        color.setDefaultColor(currentColor);

        int red = android.graphics.Color.red(currentColor);
        int blue = android.graphics.Color.blue(currentColor);
        int green = android.graphics.Color.green(currentColor);

        color.setRgbR(red);
        color.setRgbB(blue);
        color.setRgbG(green);

        double[] lab = new double[3];
        ColorUtils.colorToLAB(currentColor, lab);

        color.setCieL(Math.round(lab[0]*100.0)/100.0);
        color.setCieA(Math.round(lab[1]*100.0)/100.0);
        color.setCieB(Math.round(lab[2]*100.0)/100.0);

        return color;
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.color_menu, menu);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem saveProjMenuItem = menu.findItem(R.id.menu_save_project);
        MenuItem shareItem = menu.findItem(R.id.share);
        MenuItem saveColorMenuItem = menu.findItem(R.id.save_color);
        MenuItem searchItem = menu.findItem(R.id.global_search);

        // Search, share and save-project are always hidden here; save-color shows only while the
        // current tab has a selected card.
        searchItem.setVisible(false);
        shareItem.setVisible(false);
        saveProjMenuItem.setVisible(false);
        saveColorMenuItem.setVisible(getSelectedColorInSelectedViewPager() != null);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only save_color is handled, and only when a card is selected; every item still falls
        // through to the superclass.
        switch (id) {
            case R.id.save_color:
                Color selectedColorInSelectedViewPager = getSelectedColorInSelectedViewPager();
                if(selectedColorInSelectedViewPager!=null) {
                    selectColor(selectedColorInSelectedViewPager);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the selected card of the current tab's fragment, or null when none is selected.
     */
    private Color getSelectedColorInSelectedViewPager() {
        int selectedViewPagerID = viewPager.getCurrentItem();
        ColorsScrollViewFragment fragment = ((ColorsScrollViewFragment)adapter.getItem(selectedViewPagerID));

        return fragment.getSelectedColor();
    }


    private void selectColor(Color color) {

        // The description is cleared before the colour is sent on; dispatch happens only when the
        // host implements EventListener, with this fragment and the colour in the
        // "on_colordb_choosen" event.
        color.setUserDescription("");
        if(activity instanceof EventListener) {
            EventDelegate eventDelegate = new EventDelegate("on_colordb_choosen",this,color);
            ((EventListener)getActivity()).onEventDispatch(eventDelegate);
        }
    }


}
