package com.zalbevia.cube.sdk;

import java.util.UUID;

class IdleTimerFetchCubeCommand extends DataPacketCubeCommand {

    IdleTimerFetchCubeCommand(UUID serviceUUID, UUID characteristicUUID) {
        super(serviceUUID, characteristicUUID);
        CubeDataPacket packet = new CubeDataPacket(CubeCommandCode.CMD_GET_IDLE_TIMER);
        // Two zero bytes as payload. The reply's timer is read as an unsigned short from bytes 0 and
        // 1.
        packet.setPayload(new byte[]{0x00, 0x00});

        SendDataPacketOperation op = new SendDataPacketOperation(packet, true) {
            @Override
            public void handleResponsePacket(CubeDataPacket packet, ListenerHelper listenerHelper) {
                listenerHelper.onFetchIdleTimerValue(packet.getIdleTimeout());
            }
        };
        addDataPacket(op);
    }

}
