/*
 * Settings screen for pairing and calibrating a Cube colour reader over Bluetooth, through the
 * shared CubeManager singleton. On start it requests coarse location permission. Once the view is
 * created it prompts the user when Bluetooth or the GPS provider is off. The pair and calibrate
 * buttons open dialog fragments; this fragment implements their listener interfaces, and those
 * callbacks start the real connection or calibration behind a spinner. Cube events reach
 * externalCubeAdapter, which updates the buttons and the spinner. onPause cancels any pairing in
 * progress and disconnects the cube, and onResume restarts a cancelled pairing and reattaches the
 * listener.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.adapters.ExternalCubeAdapter;
import com.jalvanor.identikolor.fragments.cube.CalibrateDialogFragment;
import com.jalvanor.identikolor.fragments.cube.PairingDialogFragment;
import com.jalvanor.identikolor.utils.CubeManager;
import com.zalbevia.cube.sdk.Cube;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SettingsFragment extends Fragment
        implements PairingDialogFragment.StartPairingListener, CalibrateDialogFragment.StartCalibratingListener {

    /**
     * Request code that matches the location permission request in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_ID = 236;

    private SharedPreferences preference;

    private ProgressDialog progress;

    private View contentView;
    private Button pairButton;
    private Button calibrateButton;

    private Activity activity;

    /**
     * Starts true and is only ever set to false, on a denial. Together with the Bluetooth state,
     * it decides whether either button can be enabled.
     */
    private boolean isPermissionGranted = true;

    /**
     * Set when a pairing still in progress is cancelled on pause, so onResume starts it again.
     */
    private boolean isPairingPaused;

    /**
     * Receives events from the cube. Each connection outcome hides the spinner, shows a toast and
     * re-evaluates the buttons; a failed connection uses the same message as a disconnect.
     */
    private ExternalCubeAdapter externalCubeAdapter = new ExternalCubeAdapter() {
        @Override
        public void onConnectedToCube(Cube connected) {
            showProgressBar(false);
            Toast.makeText(getActivity(), R.string.cube_connected_msg, Toast.LENGTH_LONG).show();
            resetUIConnectedState();
        }

        @Override
        public void onDisconnect(Throwable throwable) {
            showProgressBar(false);
            Toast.makeText(getActivity(), R.string.cube_disconnected_msg, Toast.LENGTH_LONG).show();
            resetUIConnectedState();
        }

        @Override
        public void onFailedToConnectToCubeWithError(Throwable throwable) {
            showProgressBar(false);
            Toast.makeText(getActivity(), R.string.cube_disconnected_msg, Toast.LENGTH_LONG).show();
            resetUIConnectedState();
        }

        @Override
        public void onFinishCalibrating() {
            showProgressBar(false);
            Toast.makeText(getActivity(), R.string.cube_calibrated_msg, Toast.LENGTH_LONG).show();
            // Stores the calibration time in epoch milliseconds under the last-calibration key.
            // commit writes it synchronously.
            SharedPreferences.Editor editor = preference.edit();
            editor.putLong(getString(R.string.last_calibration_time_key), new Date().getTime());
            editor.commit();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.action_settings);
        preference = PreferenceManager.getDefaultSharedPreferences(getActivity());

        activity = getActivity();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_cube_main, container, false);

        contentView = view.findViewById(R.id.contentPanel);

        pairButton = view.findViewById(R.id.pair_button);
        pairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pairTask();
            }
        });

        calibrateButton = view.findViewById(R.id.calibrate_button);
        calibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibrateTask();
            }
        });

        // The progress dialog is created here, so showProgressBar and onPause rely on onCreateView
        // having run.
        initializeProgress();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When Bluetooth is off, the user can open the system enable request (request code 1) or
        // dismiss the prompt. The buttons stay disabled until resetUIConnectedState sees Bluetooth
        // enabled, for example on the next resume.
        if (!isBluetoothEnabled()) {
            new CFAlertDialog.Builder(activity, R.style.CFAlertDialog_custom)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setTitle(getString(R.string.warning_title))
                    .setMessage(getString(R.string.bluetooth_disable_msg)+"\n")
                    .addButton(getString(R.string.enable_bluetooth_msg).toUpperCase(), ContextCompat.getColor(activity,
                            R.color.colorAccentDark), ContextCompat.getColor(activity,
                            R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE,
                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(enableBtIntent, 1);
                                }
                            })
                    .addButton(getString(R.string.not_enable_bluetooth_msg).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight),
                            CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setBackgroundColor(ContextCompat.getColor(activity, R.color.dialogBackground))
                    .show();
        }

        // Runs after the Bluetooth check, so both prompts can be shown at once.
        checkLocationEnabled();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_ID) {
            // Any result other than a single granted entry counts as a denial. For example, an
            // interrupted request with an empty grantResults array also disables the buttons.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), R.string.grant_permission_msg, Toast.LENGTH_LONG).show();
                isPermissionGranted = false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        List<String> permissionRequest = new ArrayList<>();

        // Only coarse location is requested, and only while it is not yet granted; the check
        // repeats on every start.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionRequest.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (permissionRequest.size() > 0)
            requestPermissions(permissionRequest.toArray(new String[permissionRequest.size()]), REQUEST_PERMISSION_ID);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Bluetooth, permission or connection state may have changed while the screen was hidden,
        // so the buttons are refreshed on each resume.
        resetUIConnectedState();

        // Restarts a pairing that onPause cancelled, showing the spinner again.
        if (isPairingPaused) {
            isPairingPaused = false;
            onStartPairingClick();
        }

        // onPause detached the listener, so it is attached again when a cube is still connected.
        if (CubeManager.getInstance().isConnected()) {
            CubeManager.getInstance().setCubeListener(externalCubeAdapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The cube never stays connected while this screen is paused. The listener is detached
        // both before and after the disconnect, and a pairing still in progress is cancelled
        // with its spinner.
        CubeManager.getInstance().setCubeListener(null);
        // A pairing counts as in progress when the spinner is showing but no cube is connected
        // yet.
        isPairingPaused = progress.isShowing() && !CubeManager.getInstance().isConnected();
        if (isPairingPaused) {
            CubeManager.getInstance().cancelConnect();
            showProgressBar(false);
        }
        if (CubeManager.getInstance().isConnected()) {
            CubeManager.getInstance().disconnect();
            CubeManager.getInstance().setCubeListener(null);
        }
    }

    /**
     * Pair is enabled only while no cube is connected, and calibrate only while one is. Both are
     * disabled when Bluetooth is off or the permission was denied.
     */
    private void resetUIConnectedState() {
        if (isBluetoothEnabled() && isPermissionGranted) {
            boolean isCubeConnected = CubeManager.getInstance().isConnected();
            pairButton.setEnabled(!isCubeConnected);

            calibrateButton.setEnabled(isCubeConnected);
        } else {
            pairButton.setEnabled(false);
            calibrateButton.setEnabled(false);
        }
    }

    private void calibrateTask() {
        CalibrateDialogFragment fragment = new CalibrateDialogFragment();
        // Shown with the child fragment manager, so the dialog belongs to this fragment.
        fragment.show(getChildFragmentManager(), "Calibrating_dialog");
    }

    private void pairTask() {
        PairingDialogFragment pairingDialogFragment = new PairingDialogFragment();
        pairingDialogFragment.show(getChildFragmentManager(), "Pairing_dialog");
    }

    @Override
    public void onStartPairingClick() {
        showProgressBar(true);
        // The adapter passed here is the listener that receives the connection result and hides
        // the spinner.
        CubeManager.getInstance().connectToCube(getActivity(), externalCubeAdapter);
    }

    @Override
    public void onStartCalibratingClick() {
        showProgressBar(true);
        // The spinner stays visible until onFinishCalibrating hides it.
        CubeManager.getInstance().calibrateCube();
    }

    protected void initializeProgress() {
        progress = new ProgressDialog(getActivity());
        // The dialog can be cancelled with back but not by touching outside it; cancelling aborts
        // any connection attempt.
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
    }

    protected void showProgressBar(boolean isVisible) {
        if (isVisible) {
            progress.show();
            // The custom layout and transparent background are applied after show(), so they
            // replace the dialog's default look, which is set up when it is first shown.
            progress.setContentView(R.layout.progress_dialog);
            progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } else {
            progress.dismiss();
        }
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A null default adapter means the device has no Bluetooth, which is reported as disabled.
        if (mBluetoothAdapter == null)
            return false;

        return mBluetoothAdapter.isEnabled();
    }

    public void checkLocationEnabled() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. The prompt cannot be cancelled, so the user must
        // choose one of the two buttons.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new CFAlertDialog.Builder(activity, R.style.CFAlertDialog_custom)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setTitle(getString(R.string.warning_title))
                    .setMessage(getString(R.string.location_disable_msg)+"\n")
                    .addButton(getString(R.string.enable_location_msg).toUpperCase(), ContextCompat.getColor(activity,
                            R.color.colorAccentDark), ContextCompat.getColor(activity,
                            R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE,
                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                    .addButton(getString(R.string.not_enable_location_msg).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight),
                            CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setBackgroundColor(ContextCompat.getColor(activity, R.color.dialogBackground))
                    .setCancelable(false)
                    .show();
        }
    }
}
