/*
 * Starts a single read of the battery level characteristic from the battery service and waits for
 * no notified reply.
 */
package com.zalbevia.cube.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import static com.zalbevia.cube.sdk.LogTags.TAG;

class ReadBatteryCubeCommand extends CubeCommand {

    /**
     * Returns false whether or not the read started; the result comes back through the GATT read
     * callback rather than notifyCharacteristicChanged. A missing battery service throws
     * RuntimeException.
     */
    @Override
    boolean executeNextOperation(BluetoothGatt bluetoothGatt) {
        BluetoothGattService service = bluetoothGatt.getService(Cube.BATTERY_SERVICE_UUID);
        if (service == null) {
            Log.e(TAG, Cube.BATTERY_SERVICE_UUID + " service not found!");
            throw new RuntimeException("NULL BLE Gatt SERVICE");
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(Cube.BATTERY_LEVEL_CHAR_UUID);

        Log.d(TAG, "read chara:" + characteristic);
        boolean result = bluetoothGatt.readCharacteristic(characteristic);
        if (!result) {
            Log.e(TAG, "could not start read op for chara UUID:" + Cube.BATTERY_LEVEL_CHAR_UUID);
        }

        return false;
    }

    /**
     * Battery data never arrives as a notification here, so any notification is ignored.
     */
    @Override
    boolean notifyCharacteristicChanged(BluetoothGattCharacteristic characteristic, ListenerHelper listenerHelper) {
        return false;
    }

    @Override
    void notifyCallbackTimeout(CubeListener listener) {

    }
}
