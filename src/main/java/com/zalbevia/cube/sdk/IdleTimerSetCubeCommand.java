/*
 * Queues one request that writes a new idle timer value to the cube and passes the value echoed in
 * its reply to onSetIdleTimerValue.
 */
package com.zalbevia.cube.sdk;

import java.nio.ByteBuffer;
import java.util.UUID;

class IdleTimerSetCubeCommand extends DataPacketCubeCommand {

    IdleTimerSetCubeCommand(UUID serviceUUID, UUID characteristicUUID, int idleTimer) {
        super(serviceUUID, characteristicUUID);
        CubeDataPacket packet = new CubeDataPacket(CubeCommandCode.CMD_SET_IDLE_TIMER);

        // putChar stores the low 16 bits big-endian: 300 becomes 0x01 0x2C.
        ByteBuffer b = ByteBuffer.wrap(new byte[2]);
        b.putChar((char) idleTimer);
        packet.setPayload(b.array());

        SendDataPacketOperation op = new SendDataPacketOperation(packet, true) {
            @Override
            public void handleResponsePacket(CubeDataPacket packet, ListenerHelper listenerHelper) {
                listenerHelper.onSetIdleTimerValue(packet.getIdleTimeout());
            }
        };
        addDataPacket(op);
    }
}
