package com.zalbevia.cube.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.UUID;

import static com.zalbevia.cube.sdk.LogTags.CALIBRATOR_TAG;

/**
 * Runs the cube's calibration. It writes CMD_DO_CALIBRATION with START_CALIBRATE, then stays
 * active while the cube reports its progress on TX:
 * <pre>7E 23 06 00 &lt;status&gt; &lt;step&gt; &lt;steps&gt;</pre>
 * A status of "started" reports step of steps through onCalibratingWithProgress, "completed"
 * reports onFinishCalibrating and ends the command. An error reply or an invalid status ends it
 * without a callback. Each reply restarts the queue's timeout.
 */
class CalibrateCubeCommand extends DataPacketCubeCommand {

    private boolean started;

    CalibrateCubeCommand(UUID serviceUUID, UUID characteristicUUID) {
        super(serviceUUID, characteristicUUID);
        CubeDataPacket packet = new CubeDataPacket(CubeCommandCode.CMD_DO_CALIBRATION);
        packet.setPayload(new byte[]{CubeDataPacket.START_CALIBRATE});
        addDataPacket(new SendDataPacketOperation(packet, true));
    }

    /**
     * Sends the start packet on the first call. Later calls send nothing and keep waiting for the
     * next progress reply.
     */
    @Override
    boolean executeNextOperation(BluetoothGatt gatt) {
        if (!started) {
            started = true;
            return super.executeNextOperation(gatt);
        }
        return true;
    }

    @Override
    boolean notifyCharacteristicChanged(BluetoothGattCharacteristic characteristic, ListenerHelper listener) {
        CubeDataPacket packet;
        try {
            packet = new CubeDataPacket(characteristic.getValue());
        } catch (Exception ex) {
            Log.d(CALIBRATOR_TAG, "Error processing packet", ex);
            return false;
        }
        if (packet.getCommand() != CubeCommandCode.CMD_DO_CALIBRATION) {
            Log.d(CALIBRATOR_TAG, "Expected calibration reply but got response for command " + packet.getCommand());
            return false;
        }
        if (packet.hasError()) {
            Log.d(CALIBRATOR_TAG, "calibration failed. Error number " + packet.getResponseError());
            return false;
        }
        String status = packet.getCalibrationStatus();
        if (CubeDataPacket.CALIBRATION_STARTED.equals(status)) {
            byte[] payload = packet.getPayload();
            if (payload.length >= 3) {
                listener.onCalibratingWithProgress(payload[1] & 0xff, payload[2] & 0xff);
            }
            return true;
        }
        if (CubeDataPacket.CALIBRATION_COMPLETED.equals(status)) {
            listener.onFinishCalibrating();
        } else {
            Log.d(CALIBRATOR_TAG, "calibration status " + status);
        }
        return false;
    }

    @Override
    void notifyCallbackTimeout(CubeListener listener) {
        Log.w(CALIBRATOR_TAG, "calibration timed out");
    }
}
