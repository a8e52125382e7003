/*
 * Pairs one request packet with a flag saying whether a reply is awaited and a handler for that
 * reply. handleResponsePacket does nothing here; subclasses override it.
 */
package com.zalbevia.cube.sdk;

class SendDataPacketOperation {

    private CubeDataPacket cubeDataPacket;
    private boolean expectsCallback;

    /**
     * Leaves expectsCallback false, like the command-code constructor without a flag.
     */
    SendDataPacketOperation(CubeDataPacket cubeDataPacket) {
        this.cubeDataPacket = cubeDataPacket;
    }

    SendDataPacketOperation(CubeDataPacket cubeDataPacket, boolean expectsCallback) {
        this.cubeDataPacket = cubeDataPacket;
        this.expectsCallback = expectsCallback;
    }

    SendDataPacketOperation(CubeCommandCode code) {
        this(new CubeDataPacket(code), false);
    }

    SendDataPacketOperation(CubeCommandCode code, boolean expectsCallback) {
        this(new CubeDataPacket(code), expectsCallback);
    }

    public void handleResponsePacket(CubeDataPacket packet, ListenerHelper listenerHelper) {
    }

    public CubeDataPacket getDataPacket() {
        return cubeDataPacket;
    }

    public boolean expectsResponsePacket() {
        return expectsCallback;
    }
}
