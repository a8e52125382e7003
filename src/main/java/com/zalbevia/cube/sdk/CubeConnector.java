/*
 * Scans for BLE devices named Cube and connects to them one at a time until one with the wanted
 * serial number finishes setup. Each scan result is posted to the main looper. A matching device
 * that is not ignored gets a new Cube, whose GATT callback reports through a wrapper listener. The
 * wrapper either hands the cube to the caller and stops the scan, or disconnects a cube with the
 * wrong serial, ignores its address and lets the running scan try the next. A failed attempt
 * reports the error and stops the scan.
 */
package com.zalbevia.cube.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class CubeConnector {
    private static final String LOG = "CubeSDK";
    /**
     * Default UART service and characteristics used by the one-argument constructor; the other
     * constructor lets callers supply their own.
     */
    private static final UUID UART_SERVICE_UUID = UUID.fromString("9B2A0001-FDDE-11E2-B778-0800200C9A66");
    private static final UUID RX_CHAR_UUID = UUID.fromString("9B2A0002-FDDE-11E2-B778-0800200C9A66");
    private static final UUID TX_CHAR_UUID = UUID.fromString("9B2A0003-FDDE-11E2-B778-0800200C9A66");
    private static final String CUBE_BT_NAME = "Cube";

    private Context context;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * True while a GATT connection is in progress, so further scan results are ignored until that
     * attempt ends.
     */
    private boolean pauseScanning = false;
    /**
     * Addresses of cubes already rejected for a wrong serial during this scan; cleared on each new
     * connect call.
     */
    private Set<String> ignoreCubeAddresses = new HashSet<String>();
    private UUID deviceServiceUUID;
    private UUID deviceRXCharacteristicUUID;
    private UUID deviceTXCharacteristicUUID;

    public CubeConnector(Context context, UUID deviceServiceUUID, UUID deviceRXCharacteristicUUID, UUID deviceTXCharacteristicUUID) {
        this.context = context;
        this.deviceServiceUUID = deviceServiceUUID;
        this.deviceRXCharacteristicUUID = deviceRXCharacteristicUUID;
        this.deviceTXCharacteristicUUID = deviceTXCharacteristicUUID;
    }

    public CubeConnector(Context context) {
        this(context, UART_SERVICE_UUID, RX_CHAR_UUID, TX_CHAR_UUID);
    }

    /**
     * An empty serial matches any cube, so the first cube that finishes setup is accepted.
     */
    public void connect(CubeConnectorListener listener) { connectWithSerialNumber(listener, ""); }

    public void connectWithSerialNumber(CubeConnectorListener listener, final String serialNumber) {

        // The adapter is looked up once and cached. The feature check runs only on the call that
        // sets it; the enabled check on every call, since Bluetooth can be switched off meanwhile.
        if(bluetoothAdapter == null) {
            if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                listener.onFailedToConnectToCubeWithError(new Exception("BLE not supported on this device"));
                return;
            }
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            listener.onFailedToConnectToCubeWithError(new Exception("Bluetooth is disabled"));
            return;

        }
        // A scan that is already running is stopped first, so this connector keeps a single scan
        // callback.
        if(leScanCallback != null) {
            cancelConnect();
        }

        Log.d(LOG,"initialised BT adapter:" + bluetoothAdapter + " Starting to scan");
        pauseScanning = false;
        ignoreCubeAddresses.clear();

        // Scan results are posted here, where the wrapper's runnables also run, so the pause flag
        // and the ignore set are only touched on the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        final ConnectCallbackListenerWrapper listenerHelper = new ConnectCallbackListenerWrapper(listener, handler, serialNumber);

        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String name = device.getName();
                        if (name != null && name.equalsIgnoreCase(CUBE_BT_NAME) &&  !pauseScanning && !ignoreCubeAddresses.contains(device.getAddress()))  {

                            Log.d(LOG,"Found Cube:" + device.getName() + " [" + device.getAddress() + "] ");
                            Cube cube = new Cube(device.getAddress());
                            // autoConnect false requests a direct connection; the Cube's callback
                            // drives service discovery and setup and reports back through the
                            // wrapper.
                            device.connectGatt(context, false, cube.getGattCallback(listenerHelper, deviceServiceUUID, deviceRXCharacteristicUUID, deviceTXCharacteristicUUID));
                            Log.d(LOG,"Created new Gatt connection");
                            // stop scanning until the connect either succeeds or fails
                            pauseScanning = true;
                        } else {
                            Log.d(LOG,"Found other device name:" + device.getName() + " [" + device.getAddress() + "] ");
                        }
                    }
                });

            }
        };

        bluetoothAdapter.startLeScan(leScanCallback);
    }

    /**
     * Stops the scan only; a GATT connection already made is left alone.
     */
    public void cancelConnect() {
        if(isConnecting()) {
            bluetoothAdapter.stopLeScan(leScanCallback);
            leScanCallback = null;
        }
    }

    /**
     * True from the start of the scan until cancelConnect, including while a found cube is still
     * being set up.
     */
    public boolean isConnecting() {
        return leScanCallback != null;
    }

    /**
     * Sits between Cube and the caller's listener: it decides whether a connected cube is accepted
     * or dropped, and moves both outcomes onto the main looper.
     */
    private class ConnectCallbackListenerWrapper implements CubeConnectorListener {
        private CubeConnectorListener wrappedListener;
        private Handler handler;
        private String serial;

        public ConnectCallbackListenerWrapper(CubeConnectorListener wrappedListener, Handler handler, String serial) {
            this.wrappedListener = wrappedListener;
            this.handler = handler;
            this.serial = serial;
        }

        @Override
        public void onConnectedToCube(final Cube cube) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(wrappedListener != null) {
                        if(serialNumberMatches(cube)) {
                            wrappedListener.onConnectedToCube(cube);
                            cancelConnect();
                        } else {
                            Log.d(LOG, "Found cube with serial number of " + cube.getSerialNumber() + " but we are looking for " + serial + ".  Adding " + cube.getBluetoothAddress() + " to ignore list");
                            // The rejected address is skipped for the rest of this scan, and
                            // clearing pauseScanning lets the next scan result be tried.
                            ignoreCubeAddresses.add(cube.getBluetoothAddress());
                            cube.disconnect();
                            pauseScanning = false;
                        }
                    } else {
                        // received a new connection but have already disconnected, so disconnect now
                        cube.disconnect();
                        cancelConnect();
                    }
                }
            });
        }

        private boolean serialNumberMatches(Cube cube) {
            // A null or empty serial accepts any cube; otherwise the match is exact, e.g. "A1"
            // accepts "A1" but not "a1".
            return serial == null || serial.isEmpty() || serial.equals(cube.getSerialNumber());
        }

        @Override
        public void onFailedToConnectToCubeWithError(final Throwable error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Any failure ends the whole search: scanning stops rather than moving on to
                    // another cube.
                    if(wrappedListener != null) {
                        wrappedListener.onFailedToConnectToCubeWithError(error);
                        cancelConnect();
                    }
                }
            });
        }
    }
}
