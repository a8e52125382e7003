/*
 * Downloads every color sample stored on the cube and then clears them. The first request asks for
 * the sample count; its handler either reports an empty array at once or appends one read per
 * sample plus a final clear request, which the parent's queue then sends in order. Each read fills
 * one slot of storedColors, and the filled array goes to onFetchStoredColors only when the clear
 * reply arrives.
 */
package com.zalbevia.cube.sdk;

import com.zalbevia.cube.sdk.color.ColorSwatch;

import java.util.UUID;

public class ReadStoredSamplesCubeCommand extends DataPacketCubeCommand {

    private ColorSwatch[] storedColors;

    ReadStoredSamplesCubeCommand(UUID serviceUUID, UUID characteristicUUID) {
        super(serviceUUID, characteristicUUID);


        CubeDataPacket packet = new CubeDataPacket(CubeCommandCode.CMD_GET_NUMBER_STORED_SAMPLES);
        packet.setPayload(new byte[1]);

        SendDataPacketOperation op = new SendDataPacketOperation(packet, true) {
            @Override
            public void handleResponsePacket(CubeDataPacket packet, ListenerHelper listenerHelper) {
                final int numberStoredSamples = packet.getStoredSamples();
                if (numberStoredSamples == 0) {
                    listenerHelper.onFetchStoredColors(new ColorSwatch[]{});
                } else {
                    generateReadSamplesOperations(numberStoredSamples);
                }
            }
        };
        addDataPacket(op);

    }

    /**
     * Request payload byte 0 carries the sample index; in the reply the L, A and B floats are read
     * at payload bytes 1, 5 and 9.
     */
    private void generateReadSamplesOperations(final int numberStoredSamples) {
        storedColors = new ColorSwatch[numberStoredSamples];

        for (int i = 0; i < numberStoredSamples; i++) {
            CubeDataPacket packet = new CubeDataPacket(CubeCommandCode.CMD_GET_STORED_SAMPLE_N);
            byte[] payload = new byte[13];
            payload[0] = (byte) i;
            packet.setPayload(payload);

            final int sampleIndex = i;
            addDataPacket(new SendDataPacketOperation(packet, true) {
                @Override
                public void handleResponsePacket(CubeDataPacket packet, ListenerHelper listenerHelper) {
                    ColorSwatch c = new ColorSwatch(packet.getLData(), packet.getAData(), packet.getBData());
                    storedColors[sampleIndex] = c;
                }
            });
        }

        // If the clear reply is an error, no colors are reported, because the parent stops before
        // calling this handler.
        addDataPacket(new SendDataPacketOperation(CubeCommandCode.CMD_CLEAR_ALL_STORED_SAMPLES, true) {
            @Override
            public void handleResponsePacket(CubeDataPacket packet, ListenerHelper listenerHelper) {
                listenerHelper.onFetchStoredColors(storedColors);
            }
        });


    }
}
