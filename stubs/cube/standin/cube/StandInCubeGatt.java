/* Part of the stand-in colour reader ("cube"): the BluetoothGatt shadow that hands writes to StandInCube. */
package standin.cube;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Part of the stand-in cube (see {@link StandInCube}): Robolectric's BluetoothGatt shadow, with
 * characteristic reads and writes carried to the stand-in device, which answers them. As on a
 * phone, a read or a descriptor write completes a moment later, and until then the GATT refuses
 * another operation. Install it with {@code @Config(shadows = StandInCubeGatt.class)}.
 */
@Implements(BluetoothGatt.class)
public class StandInCubeGatt extends ShadowBluetoothGatt {

    @RealObject private BluetoothGatt realGatt;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean busy;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        boolean written = !busy && super.writeCharacteristic(characteristic);
        StandInCube cube = StandInCube.forGatt(realGatt);
        if (written && cube != null) {
            cube.onWrite(realGatt, characteristic, value == null ? null : value.clone());
        }
        return written;
    }

    @Implementation
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        StandInCube cube = StandInCube.forGatt(realGatt);
        if (busy || cube == null || characteristic == null || !cube.onRead(realGatt, characteristic)) {
            return false;
        }
        busy = true;
        // after the answer, which the cube has just posted
        handler.post(() -> busy = false);
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (busy) {
            return false;
        }
        busy = true;
        byte[] value = descriptor.getValue() == null ? null : descriptor.getValue().clone();
        handler.post(() -> {
            busy = false;
            StandInCube cube = StandInCube.forGatt(realGatt);
            if (cube != null) {
                cube.onDescriptorWrite(descriptor, value);
            }
            StandInCubeGatt.super.writeDescriptor(descriptor);
        });
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        super.disconnect();
        StandInCube cube = StandInCube.forGatt(realGatt);
        if (cube != null) {
            cube.onDisconnected(realGatt);
        }
    }
}
