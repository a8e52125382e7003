/*
 * Drives one BLE session with a cube and exposes its commands. CubeConnector creates it with the
 * device address and passes the callback from getGattCallback to connectGatt. That callback
 * discovers services and enables TX and battery notifications, one descriptor write at a time. It
 * then creates the CommandQueue and queues a serial-number read. When that read returns, the
 * serial is stored, the connect listener is told and dropped, and four fetches are queued.
 * Afterwards every read result and notification is handed to the queue, and the public fetch, send
 * and calibrate methods only add commands to it.
 */
package com.zalbevia.cube.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class Cube {

    private static final String LOG = "CubeSDK";

    static final int CALIBRATION_VALUES_START_ADDRESS = 0x4e;

    final static UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
    final static UUID BATTERY_LEVEL_CHAR_UUID = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");
    private final static UUID DEVICE_INFORMATION_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB");
    private static final UUID MANUFACTURER_NAME_CHAR_UUID = UUID.fromString("00002A29-0000-1000-8000-00805F9B34FB");
    private static final UUID MODEL_NAME_CHAR_UUID = UUID.fromString("00002A24-0000-1000-8000-00805F9B34FB");
    private static final UUID SERIAL_NUMBER_CHAR_UUID = UUID.fromString("00002A25-0000-1000-8000-00805F9B34FB");
    private static final UUID HARDWARE_REVISION_CHAR_UUID = UUID.fromString("00002A27-0000-1000-8000-00805F9B34FB");
    private static final UUID FIRMWARE_REVISION_CHAR_UUID = UUID.fromString("00002A26-0000-1000-8000-00805F9B34FB");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Assigned only on STATE_CONNECTED, so disconnect does nothing before the link is up.
     */
    private BluetoothGatt gatt;
    private Handler handler = new Handler(Looper.getMainLooper());
    private String bluetoothAddress;
    private UUID deviceServiceUUID;
    private UUID deviceRXCharacteristicUUID;
    private UUID deviceTXCharacteristicUUID;
    /**
     * Null until the TX descriptor write succeeds, and every fetch, send and calibrate method
     * dereferences it, so those methods need a finished connection.
     */
    private CommandQueue queue;
    private ListenerHelper listenerHelper = new ListenerHelper(handler);
    /**
     * Non-null while the connection is still being set up and cleared once the serial number
     * arrives; onConnectionStateChange uses this to tell a failed connect from a later disconnect.
     */
    private CubeConnectorListener connectionListener;
    /**
     * Filled from the device information service during setup; CubeConnector compares it with the
     * serial the caller asked for.
     */
    private String serialNumber;

    Cube(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    /**
     * Must be called before the GATT connection starts, because the callback reads these UUIDs and
     * the listener when services are discovered; each call returns a new callback that shares this
     * Cube's state.
     */
    BluetoothGattCallback getGattCallback(CubeConnectorListener connectionListener, UUID deviceServiceUUID, UUID deviceRXCharacteristicUUID, UUID deviceTXCharacteristicUUID) {
        this.deviceServiceUUID = deviceServiceUUID;
        this.deviceRXCharacteristicUUID = deviceRXCharacteristicUUID;
        this.deviceTXCharacteristicUUID = deviceTXCharacteristicUUID;
        this.connectionListener = connectionListener;
        return new GattCallback();
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public CubeListener getListener() {
        return listenerHelper.getWrappedListener();
    }
    public void setListener(CubeListener listener) {
        listenerHelper.setWrappedListener(listener);
    }

    /**
     * Only requests the disconnect; the GATT is closed and listeners are told later, in
     * onConnectionStateChange, when STATE_DISCONNECTED arrives.
     */
    public void disconnect() {
        if(gatt != null) {
            Log.d(LOG,"Requested disconnect from GATT");
            gatt.disconnect();
        }
    }

    private class GattCallback extends BluetoothGattCallback {

        /**
         * Both are kept so onDescriptorWrite can tell, by identity, which of the two writes
         * completed.
         */
        private BluetoothGattDescriptor txDescriptor;
        private BluetoothGattDescriptor batDescriptor;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // Service discovery has to wait for the connected state; its result arrives in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(LOG,"Connected to GATT server, Attempting to start service discovery");
                Cube.this.gatt = gatt;
                gatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if(connectionListener != null) {
                    // disconnected while connecting
                    gatt.close();
                    connectionListener.onFailedToConnectToCubeWithError(new Exception("Disconnected from GATT server when we are trying to connect to cube"));
                    // Cleared so any further disconnect event takes the plain-disconnect branch
                    // instead of reporting this failure twice.
                    connectionListener = null;
                } else {
                    // After setup the connect listener is null, so a drop here is a normal
                    // disconnect and goes through the listener helper.
                    Log.i(LOG,"Disconnected from GATT server.");
                    gatt.close();
                    listenerHelper.onDisconnect(null);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    // The GATT takes one operation at a time: the battery descriptor is only
                    // prepared here and written once the TX one is done; its completion starts
                    // the first command.
                    enableBattNotification(gatt);
                    enableTXNotification(gatt);

                } catch (Exception e) {
                    // A missing service, characteristic or descriptor ends the attempt: the GATT
                    // is closed and the error goes to the connect listener.
                    gatt.close();
                    connectionListener.onFailedToConnectToCubeWithError(e);
                }
            } else {
                // A failed discovery status is reported the same way, with the status code in the
                // message.
                gatt.close();
                connectionListener.onFailedToConnectToCubeWithError(new Exception("onServicesDiscovered received status:" + status));
            }
        }

        private void enableTXNotification(BluetoothGatt gatt) throws Exception {
            // Looks up the configured UART service and TX characteristic, enables notifications
            // locally, then writes the CCCD; that write's completion drives the rest of setup in
            // onDescriptorWrite.
            BluetoothGattService RxService = gatt.getService(deviceServiceUUID);
            if (RxService == null) {
                throw new Exception("Could not find device UART service with id " + deviceServiceUUID);
            }
            BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(deviceTXCharacteristicUUID);
            if (TxChar == null) {
                throw new Exception("Tx Characteristic missing with id " + deviceTXCharacteristicUUID);
            }

            // Enabling notifications locally is not enough: the device only sends them once its
            // CCCD descriptor is written with the enable value.
            gatt.setCharacteristicNotification(TxChar, true);
            txDescriptor = TxChar.getDescriptor(CCCD);
            if (txDescriptor == null) {
                throw new Exception("missing Tx descriptor with id " + CCCD);
            }
            txDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(txDescriptor);
            Log.d(LOG, "BLE UART enabled (aka notifications enabled)");
        }

        private void enableBattNotification(BluetoothGatt gatt) throws Exception {
            BluetoothGattService batteryService = gatt.getService(BATTERY_SERVICE_UUID);

            if (batteryService == null) {
                throw new Exception("cannot set Battery Level Notifications, Batt GATT Service missing with ID " + BATTERY_SERVICE_UUID);
            }

            BluetoothGattCharacteristic battChar = batteryService.getCharacteristic(BATTERY_LEVEL_CHAR_UUID);
            if (battChar == null) {
                throw new Exception("Battery Level Characteristic missing with ID " + BATTERY_LEVEL_CHAR_UUID);
            }

            gatt.setCharacteristicNotification(battChar, true);

            batDescriptor = battChar.getDescriptor(CCCD);
            if (batDescriptor == null) {
                throw new Exception("missing Battery descriptor with ID " + CCCD);
            }
            // The lookups match the TX path, but this descriptor only gets its value here; writing
            // it now would overlap the TX write.
            batDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            Log.d(LOG, "BLE Battery notifications enabled");
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(LOG, "onCharacteristicRead :" + ByteUtils.prettyPrintBytes(characteristic.getValue()));
                // Read results take the same queue path as notifications, so the current command
                // handles the serial-number read like any notification.
                queue.notifyCharacteristicChanged(characteristic);
            } else {
                // A failed read is only logged and is not passed to the queue.
                Log.e(LOG, "onCharacteristicRead ERROR code:" + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Writes are only logged; nothing here advances the queue.
            if (status != BluetoothGatt.GATT_SUCCESS) return;

            Log.d(LOG, "onCharacteristicWrite :" + ByteUtils.prettyPrintBytes(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(LOG, "onCharacteristicChanged :" + ByteUtils.prettyPrintBytes(characteristic.getValue()));
            queue.notifyCharacteristicChanged(characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                      int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // These are reference comparisons: the TX descriptor's completion creates the
                // queue and writes the battery one, whose completion starts the first command.
                if (descriptor == txDescriptor) {
                    // connected
                    queue = new CommandQueue(listenerHelper, gatt, deviceRXCharacteristicUUID, deviceTXCharacteristicUUID);
                    // If the write cannot even be started, the method calls itself with
                    // GATT_FAILURE so the failure branch closes the GATT and reports the error.
                    if (!gatt.writeDescriptor(batDescriptor)) {
                        onDescriptorWrite(gatt, batDescriptor, BluetoothGatt.GATT_FAILURE);
                    }
                } else if (descriptor == batDescriptor) {
                    Log.i(LOG, "descriptor ready, connected to cube, ask for serial number");
                    // This is the first queued command; ReadSerialFinishSetupCubeCommand completes
                    // the connect once the serial comes back.
                    queue.addCommand(new ReadSerialFinishSetupCubeCommand());
                }
            } else {
                // Any failed descriptor write, TX or battery, ends the connection attempt.
                gatt.close();
                connectionListener.onFailedToConnectToCubeWithError(new Exception("TX enable descriptor write FAILED"));
            }
        }
    }

    public void fetchStoredColors() {
        // Like the other command methods below, this only adds a command to the queue built during
        // setup.
        queue.addCommand(new ReadStoredSamplesCubeCommand(deviceServiceUUID, deviceRXCharacteristicUUID));
    }

    public void fetchLiveColor() {
        queue.addCommand(new DataPacketCubeCommand(deviceServiceUUID, deviceRXCharacteristicUUID, CubeCommandCode.CMD_GET_DATA_COLOUR));
    }

    public void calibrateDevice() {
        queue.addCommand(new CalibrateCubeCommand(deviceServiceUUID, deviceRXCharacteristicUUID));
    }

    public void fetchTemperature() { queue.addCommand(new DataPacketCubeCommand(deviceServiceUUID, deviceRXCharacteristicUUID, CubeCommandCode.CMD_GET_DATA_TEMPERATURE)); }

    public void fetchBrightness() { queue.addCommand(new DataPacketCubeCommand(deviceServiceUUID, deviceRXCharacteristicUUID, CubeCommandCode.CMD_GET_DATA_BRIGHTNESS)); }

    public void fetchIdleTimerValue() {
        queue.addCommand(new IdleTimerFetchCubeCommand(deviceServiceUUID, deviceRXCharacteristicUUID));
    }

    public void sendIdleTimerValue(int value) {
        queue.addCommand(new IdleTimerSetCubeCommand(deviceServiceUUID, deviceRXCharacteristicUUID, value));
    }

    public void sendPing() {
        queue.addCommand(new DataPacketCubeCommand(deviceServiceUUID, deviceRXCharacteristicUUID, CubeCommandCode.CMD_PING));
    }

    /**
     * Unlike the other fetches, this command is built without the UART service or RX UUIDs.
     */
    public void fetchBatteryLevel() { queue.addCommand(new ReadBatteryCubeCommand()); }

    /**
     * Setup command, queued once both notification descriptors are written: it reads the serial
     * number from the device information service and then completes the connection.
     */
    class ReadSerialFinishSetupCubeCommand extends CubeCommand {

        @Override
        boolean executeNextOperation(BluetoothGatt gatt) {
            BluetoothGattService serviceInfo;
            BluetoothGattCharacteristic serialReadCharacteristic;

            serviceInfo = gatt.getService(DEVICE_INFORMATION_SERVICE_UUID);
            if (serviceInfo == null) {
                Log.e(LOG, DEVICE_INFORMATION_SERVICE_UUID + " service not found!");
                // A missing information service throws here instead of being reported to the
                // connect listener.
                throw new RuntimeException("NULL BLE Gatt SERVICE");
            }

            serialReadCharacteristic = serviceInfo.getCharacteristic(SERIAL_NUMBER_CHAR_UUID);
            Log.d(LOG, "read chara:" + serialReadCharacteristic);
            if (!gatt.readCharacteristic(serialReadCharacteristic)) {
                Log.e(LOG, "could not start read op for chara UUID:" + SERIAL_NUMBER_CHAR_UUID);
            }
            return true;
        }

        @Override
        boolean notifyCharacteristicChanged(BluetoothGattCharacteristic characteristic, ListenerHelper listener) {
            // getStringValue(0) decodes the whole value, from offset 0, as the serial string.
            serialNumber = characteristic.getStringValue(0);
            Log.d(LOG, "Received serial number " + serialNumber);
            // Reported before the fetches below are queued; once the listener is cleared,
            // onConnectionStateChange treats any drop as a normal disconnect.
            connectionListener.onConnectedToCube(Cube.this);
            connectionListener = null;
            // read some piece of data so we then receive notifications from this cube on
            fetchTemperature();
            fetchBrightness();
            fetchIdleTimerValue();
            fetchBatteryLevel();
            return false;
        }

        @Override
        void notifyCallbackTimeout(CubeListener listener) {
            // If the serial read never completes, the connection is closed and reported as a
            // failed connect.
            gatt.close();
            connectionListener.onFailedToConnectToCubeWithError(new Exception(""));
        }
    }
}
