/* Part of the stand-in colour reader ("cube"): the BluetoothGatt shadow that hands writes to StandInCube. */
package standin.cube;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Part of the stand-in cube (see {@link StandInCube}): Robolectric's BluetoothGatt shadow, with
 * characteristic reads and writes carried to the stand-in device, which answers them. Install it
 * with {@code @Config(shadows = StandInCubeGatt.class)}.
 */
@Implements(BluetoothGatt.class)
public class StandInCubeGatt extends ShadowBluetoothGatt {

    @RealObject private BluetoothGatt realGatt;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        boolean written = super.writeCharacteristic(characteristic);
        StandInCube cube = StandInCube.forGatt(realGatt);
        if (written && cube != null) {
            cube.onWrite(realGatt, characteristic, value == null ? null : value.clone());
        }
        return written;
    }

    @Implementation
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        StandInCube cube = StandInCube.forGatt(realGatt);
        return cube != null && characteristic != null && cube.onRead(realGatt, characteristic);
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
