package com.zalbevia.cube.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * This class represents one of the operations that we run on the cube. Different operations require different steps in the GATT session, e.g. writing data, replying to notifications
 * and also we cannot have 2 gatt operations outstanding simultaneously.
 */
abstract class CubeCommand
{
    abstract boolean executeNextOperation(BluetoothGatt gatt);

    abstract void notifyCallbackTimeout(CubeListener listener);

    /**
     * Gets both characteristic reads and notifications forwarded by Cube's GATT callback.
     */
    abstract boolean notifyCharacteristicChanged(BluetoothGattCharacteristic characteristic, ListenerHelper listener);
}
