/*
 * Sends a queue of cube data packets over one GATT characteristic, one write per call, and matches
 * each notified reply against the operation written last. executeNextOperation takes the head of
 * the queue and writes its serialized packet; notifyCharacteristicChanged decodes the reply and
 * hands it to that operation's handler, which may append further operations. Both report through
 * their boolean result whether the exchange should go on.
 */
package com.zalbevia.cube.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import static com.zalbevia.cube.sdk.LogTags.TAG;

class DataPacketCubeCommand extends CubeCommand {

    /**
     * FIFO order is the order packets reach the cube; handlers may append to it while replies are
     * processed.
     */
    private Queue<SendDataPacketOperation> packetsToSend = new LinkedList<>();
    private UUID serviceUUID;
    private UUID characteristicUUID;
    private SendDataPacketOperation lastExecutedOperation;

    DataPacketCubeCommand(UUID serviceUUID, UUID characteristicUUID, CubeCommandCode... codes) {
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
        for (CubeCommandCode code : codes) {
            packetsToSend.add(new SendDataPacketOperation(code));
        }
    }

    protected void addDataPacket(SendDataPacketOperation operation) {
        this.packetsToSend.add(operation);
    }

    /**
     * remove() throws NoSuchElementException on an empty queue. A missing service throws, while a
     * missing characteristic or a failed set or write returns false.
     */
    @Override
    boolean executeNextOperation(BluetoothGatt bluetoothGatt) {

        SendDataPacketOperation operation = packetsToSend.remove();
        this.lastExecutedOperation = operation;

        CubeDataPacket cubeDataPacket = operation.getDataPacket();

        byte[] msg = cubeDataPacket.getPacketBytes();

        BluetoothGattService service = bluetoothGatt.getService(serviceUUID);
        if (service == null) {
            Log.e(TAG, serviceUUID + " service not found!");
            throw new RuntimeException("NULL BLE Gatt SERVICE");
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if (characteristic == null) {
            Log.e(TAG, characteristicUUID + " charateristic not found!");
            return false;
        }

        boolean success = characteristic.setValue(msg);
        if (!success) {
            Log.e(TAG, "could not SET value for chara for UUID:" + this.characteristicUUID);
            return false;
        }

        Log.d(TAG, "write chara:" + this.characteristicUUID + " to " + ByteUtils.prettyPrintBytes(msg));
        success = bluetoothGatt.writeCharacteristic(characteristic);
        if (!success) {
            Log.e(TAG, "could not start write op for chara UUID:" + this.characteristicUUID);
            return false;
        }

        // Reports whether a response packet is awaited.
        return operation.expectsResponsePacket();
    }

    /**
     * Returns false on an error reply, a reply for another command, or any exception while
     * decoding or handling, including a bad magic byte or a null lastExecutedOperation; otherwise
     * true while operations remain queued. The queue is checked after the handler runs, so
     * operations it appended count.
     */
    @Override
    boolean notifyCharacteristicChanged(BluetoothGattCharacteristic characteristic, ListenerHelper helper) {

        try {
            CubeDataPacket packet = new CubeDataPacket(characteristic.getValue());

            if (packet.hasError()) {
                Log.d(TAG, "cube packet err - stopping processing.  Error number " + packet.getResponseError());
                return false;
            }

            // Pairing is by command code alone, so two queued packets for the same command cannot
            // be told apart here.
            if (packet.getCommand() != lastExecutedOperation.getDataPacket().getCommand()) {
                Log.d(TAG, "Expected command " + lastExecutedOperation.getDataPacket().getCommand() + " but got response for command " + packet.getCommand());
                return false;
            }

            lastExecutedOperation.handleResponsePacket(packet, helper);
        } catch (Exception ex) {
            Log.d(TAG, "Error processing packet", ex);
            return false;
        }

        // if we have more queued operations, the input can continue
        return !packetsToSend.isEmpty();
    }

    @Override
    void notifyCallbackTimeout(CubeListener listener) {
    }
}
