package com.zalbevia.cube.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalbevia.cube.sdk.color.ColorSwatch;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import static com.zalbevia.cube.sdk.LogTags.TAG;

/**
 * Runs the queued CubeCommands one at a time on the GATT of one cube.
 * <ul>
 * <li>A command runs through executeNextOperation: true means it waits for a reply, which is
 * then handed to its notifyCharacteristicChanged (true: still active, so it runs again; false:
 * done). false means done, and the next command starts.</li>
 * <li>A command that waits longer than {@link #COMMAND_TIMEOUT_MS} for a reply gets
 * notifyCallbackTimeout and is dropped.</li>
 * <li>Packets the cube sends on its own (live colour, temperature, brightness) and battery level
 * values are turned into listener calls and never reach a command.</li>
 * </ul>
 * Everything runs on the main looper, in the order the GATT callbacks arrived.
 */
class CommandQueue {

    static final long COMMAND_TIMEOUT_MS = 10000;

    private final ListenerHelper listenerHelper;
    private final BluetoothGatt gatt;
    private final UUID txCharacteristicUUID;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Queue<CubeCommand> commands = new LinkedList<>();
    private CubeCommand current;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            CubeCommand timedOut = current;
            current = null;
            if (timedOut != null) {
                Log.w(TAG, "command timed out: " + timedOut.getClass().getSimpleName());
                fail(timedOut);
            }
            runNext();
        }
    };

    /**
     * The commands carry their own RX characteristic; the TX one tells the cube's packets apart.
     */
    CommandQueue(ListenerHelper listenerHelper, BluetoothGatt gatt, UUID rxCharacteristicUUID, UUID txCharacteristicUUID) {
        this.listenerHelper = listenerHelper;
        this.gatt = gatt;
        this.txCharacteristicUUID = txCharacteristicUUID;
    }

    void addCommand(final CubeCommand command) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                commands.add(command);
                if (current == null) {
                    runNext();
                }
            }
        });
    }

    /**
     * Takes a notification or a read result. The value is copied at once, since the GATT reuses
     * the characteristic for the next value.
     */
    void notifyCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        final BluetoothGattCharacteristic copy = new BluetoothGattCharacteristic(characteristic.getUuid(),
                characteristic.getProperties(), characteristic.getPermissions());
        copy.setValue(value == null ? new byte[0] : value.clone());
        handler.post(new Runnable() {
            @Override
            public void run() {
                handle(copy);
            }
        });
    }

    private void handle(BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        byte[] value = characteristic.getValue();
        if (Cube.BATTERY_LEVEL_CHAR_UUID.equals(uuid)) {
            if (value.length > 0) {
                listenerHelper.onFetchBatteryLevel(value[0] & 0xff);
            }
            return;
        }
        if (txCharacteristicUUID.equals(uuid) && handleUnsolicited(value)) {
            return;
        }
        if (current == null) {
            Log.d(TAG, "no command waiting for " + uuid + ": " + ByteUtils.prettyPrintBytes(value));
            return;
        }
        handler.removeCallbacks(timeout);
        boolean active;
        try {
            active = current.notifyCharacteristicChanged(characteristic, listenerHelper);
        } catch (RuntimeException e) {
            Log.e(TAG, "command failed on reply", e);
            active = false;
        }
        if (active) {
            execute(current);
        } else {
            current = null;
        }
        runNext();
    }

    /**
     * Live colour, temperature and brightness packets go straight to the listener, whichever
     * command is running.
     */
    private boolean handleUnsolicited(byte[] value) {
        CubeDataPacket packet;
        try {
            packet = new CubeDataPacket(value);
        } catch (RuntimeException e) {
            return false;
        }
        CubeCommandCode code = packet.getCommand();
        if (code != CubeCommandCode.CMD_GET_DATA_COLOUR && code != CubeCommandCode.CMD_GET_DATA_TEMPERATURE
                && code != CubeCommandCode.CMD_GET_DATA_BRIGHTNESS) {
            return false;
        }
        if (packet.hasError() || packet.getPayload() == null) {
            Log.d(TAG, "unusable " + code + " packet: " + ByteUtils.prettyPrintBytes(value));
            return true;
        }
        try {
            if (code == CubeCommandCode.CMD_GET_DATA_COLOUR) {
                listenerHelper.onFetchLiveColor(new ColorSwatch(packet.getLData(), packet.getAData(), packet.getBData()));
            } else if (code == CubeCommandCode.CMD_GET_DATA_TEMPERATURE) {
                listenerHelper.onFetchTemperature(packet.getTemperature());
            } else {
                listenerHelper.onFetchBrightness(packet.getLightIntensity());
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "short " + code + " packet: " + ByteUtils.prettyPrintBytes(value));
        }
        return true;
    }

    private void runNext() {
        while (current == null && !commands.isEmpty()) {
            current = commands.poll();
            execute(current);
        }
    }

    /**
     * Runs the command's next operation and arms the timeout if it waits for a reply; otherwise
     * the command is done and current is cleared (the caller then runs the next one).
     */
    private void execute(CubeCommand command) {
        boolean waiting;
        try {
            waiting = command.executeNextOperation(gatt);
        } catch (RuntimeException e) {
            Log.e(TAG, "command failed to run", e);
            current = null;
            fail(command);
            return;
        }
        if (waiting) {
            handler.postDelayed(timeout, COMMAND_TIMEOUT_MS);
        } else {
            current = null;
        }
    }

    private void fail(CubeCommand command) {
        try {
            command.notifyCallbackTimeout(listenerHelper);
        } catch (RuntimeException e) {
            Log.e(TAG, "command failure not reported", e);
        }
    }
}
