/*
 * Lists the cube's command codes, each with the payload size it carries, and maps received codes
 * back to constants. The static block indexes every constant by its code, so getFromCommandCode
 * can turn a code byte from the device into its constant.
 */
package com.zalbevia.cube.sdk;

import java.util.HashMap;

/**
 * Commands sent to the cube
 */
enum CubeCommandCode {
    CMD_POWER_OFF(0x00, 0),
    CMD_RESET(0x01, 0),
    CMD_PING(0x02, 0),
    CMD_SET_CALIBRATION(0x03, 5),
    CMD_GET_CALIBRATION(0x04, 5),
    CMD_GET_CALIBRATION_TEMPERATURE(0x05, 5),
    CMD_DO_CALIBRATION(0x06, 1),

    CMD_GET_STORAGE_CAPACITY(0x20, 1),
    CMD_GET_NUMBER_STORED_SAMPLES(0x21, 1),
    CMD_GET_STORED_SAMPLE_N(0x22, 13),
    CMD_CLEAR_ALL_STORED_SAMPLES(0x23, 0),

    CMD_GET_DATA_COLOUR(0x40, 12),
    CMD_GET_DATA_TEMPERATURE(0x41, 4),
    CMD_GET_DATA_LIGHT_C(0x42, 2),                 // Clear Light
    CMD_GET_DATA_LIGHT_R(0x43, 2),                 // Red Light
    CMD_GET_DATA_LIGHT_G(0x44, 2),                 // Green light
    CMD_GET_DATA_LIGHT_B(0x45, 2),                 // Blue light
    CMD_GET_DATA_BRIGHTNESS(0x46, 4),
    CMD_GET_DATA_LIGHT_CRGB(0x47, 8),              // Lum, R G B, 2 bytes each
    CMD_GET_DATA_RED(0x48, 8),
    CMD_GET_DATA_GREEN(0x49, 8),
    CMD_GET_DATA_BLUE(0x4a, 8),

    CMD_SET_IDLE_TIMER(0x50, 2),
    CMD_GET_IDLE_TIMER(0x51, 2),
    CMD_SET_VERSION_INFO(0x52, 1),
    CMD_GET_VERSION_INFO(0x53, 1);

    private static final HashMap<Integer, CubeCommandCode> MAP = new HashMap<Integer, CubeCommandCode>();

    static {
        // All codes are distinct, so no entry overwrites another.
        for (CubeCommandCode command : CubeCommandCode.values()) {
            MAP.put(command.command, command);
        }
    }

    /**
     * Payload byte count for this command, e.g. 4 for CMD_GET_DATA_TEMPERATURE and 12 for
     * CMD_GET_DATA_COLOUR.
     */
    private int payloadSize;

    protected int getCommandCode() {
        return command;
    }

    public int getPayloadSize() {
        return payloadSize;
    }

    private int command;

    CubeCommandCode(int commandId, int size) {
        command = commandId;
        payloadSize = size;
    }

    /**
     * Returns null for a code with no constant, such as 0x07; 0x41 gives CMD_GET_DATA_TEMPERATURE.
     */
    static CubeCommandCode getFromCommandCode(int commandCode) {
        return MAP.get(commandCode);
    }
}
