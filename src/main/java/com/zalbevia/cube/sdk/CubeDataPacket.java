/*
 * Encodes request packets for the cube and decodes its replies, both laid out as a four-byte
 * header (magic 126, attribute, command code, response byte) followed by the payload. A packet
 * built from a command is a request whose attribute is its payload size, serialized by
 * getPacketBytes. A packet built from received bytes goes through parse, which keeps the payload
 * for successful replies and for every version-info reply, and otherwise records the response byte
 * as error. The typed getters read big-endian values from that payload and return -1 for requests
 * or packets without a payload.
 */
package com.zalbevia.cube.sdk;

import android.util.Log;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

class CubeDataPacket {

    private static final int PAYLOAD_OFFSET = 4;

    private static final byte MAGIC = 126;

    /**
     * This value should be used when a request packet's response value doesn't matter.
     */
    public static final byte DONT_CARE = 0;

    /**
     * Initiates the calibration process
     */
    public static final byte START_CALIBRATE = 0x01;

    private static final String LOGTAG = "CubeDataPacket";

    private static final int PACKET_LENGTH = 20;

    /**
     * Values the response byte can carry. parse only tests against RESPONSE_OK; any other value is
     * stored in error for getResponseError, except in CMD_GET_VERSION_INFO replies, whose payload
     * is kept whatever the byte holds.
     */
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_COMMAND_NOT_RECOGNISED = 0xF9;
    private static final int RESPONSE_INVALID_PACKET = 0xFA;
    private static final int RESPONSE_SAMPLE_STORAGE_FULL = 0xFB;
    private static final int RESPONSE_INDEX_OUT_OF_RANGE = 0xFC;
    private static final int RESPONSE_EEPROM_WRITE_ERROR = 0xFD;
    private static final int RESPONSE_EEPROM_READ_ERROR = 0xFE;
    private static final int RESPONSE_DATA_ALREADY_READ = 0xF7;
    private static final int RESPONSE_SETTINGS_VALUE_OUT_OF_RANGE = 0xF6;
    private static final int RESPONSE_FAILURE = 0xFF;
    private static final int RESPONSE_DATA_ERASED = 0xF8;

    private int attribute;
    private CubeCommandCode command;
    private byte[] payload;

    private boolean request;
    private int response;

    /**
     * Stays RESPONSE_OK (0) unless parse reads a reply with a nonzero response byte, so hasError
     * is false for requests and for packets without the reply bit.
     */
    private int error;

    public static final String CALIBRATION_STARTED = "started";
    public static final String CALIBRATION_COMPLETED = "completed";
    public static final String CALIBRATION_INVALID = "invalid";
    /**
     * Indexed by the status byte of a reply: 1 maps to started, 3 to completed, 0 and 2 to
     * invalid.
     */
    private static final String[] CALIBRATION_STATUS = new String[]{
            CALIBRATION_INVALID,
            CALIBRATION_STARTED,
            CALIBRATION_INVALID,
            CALIBRATION_COMPLETED};


    public CubeDataPacket(CubeCommandCode command) {
        this.command = command;
        this.attribute = command.getPayloadSize();
        this.payload = new byte[command.getPayloadSize()];
        this.request = true;
        this.response = RESPONSE_OK;
    }

    /**
     * Throws InvalidParameterException if the first byte is not 126; arrays shorter than 4 bytes
     * fail with an index exception because parse reads bytes 0 to 3 unchecked.
     */
    public CubeDataPacket(byte[] bytes) {
        parse(bytes);
    }


    /**
     * The array length comes from the command's payload size, not payload.length, so a payload set
     * with setPayload longer than that size makes arraycopy throw, and a shorter one leaves zeros
     * at the end. A 2-byte payload gives a 6-byte packet.
     */
    public byte[] getPacketBytes() {
        byte[] bytePacket = new byte[command.getPayloadSize() + PAYLOAD_OFFSET];
        bytePacket[0] = MAGIC;
        bytePacket[1] = (byte) attribute;
        bytePacket[2] = (byte) command.getCommandCode();
        bytePacket[3] = (byte) response;
        if (command.getPayloadSize() > 0) {
            System.arraycopy(payload, 0, bytePacket, PAYLOAD_OFFSET, payload.length);
        }
        return bytePacket;
    }

    public CubeCommandCode getCommand() {
        return command;
    }

    /**
     * Returns the stored array itself, so edits to it change what getPacketBytes sends.
     */
    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public boolean isRequest() {
        return request;
    }


    public float getLData() {
        return getFloatFromPayload(0);
    }

    public float getAData() {
        return getFloatFromPayload(1);
    }

    public float getBData() {
        return getFloatFromPayload(2);
    }


    /**
     * @return Cube's internal temperature.
     */
    public float getTemperature() {
        return getFloatFromPayload(0);
    }

    /**
     * @return Cube's current brightness.
     */
    public float getLightIntensity() {
        return getFloatFromPayload(0);
    }

    /**
     * @return Returns the number of samples stored in EEPROM
     */
    public int getStoredSamples() {
        return getByteFromPayLoad(0);
    }

    /**
     * @return Cube's current idle timer value.
     */
    public int getIdleTimeout() {
        return getIntFromPayLoad(0);
    }

    public int getSampleN() {
        return getByteFromPayLoad(0);
    }

    public float getCalibrationTemperature() {
        return getFloatFromPayload(0);
    }

    /**
     * Reads a signed byte, so status bytes 0x80 to 0xFF come out negative and, like values above 3
     * or the -1 failure result, map to CALIBRATION_INVALID.
     */
    public String getCalibrationStatus() {
        int index = getByteFromPayLoad(0);
        if (index < 0 || index >= CALIBRATION_STATUS.length) {
            return CALIBRATION_INVALID;
        }
        return CALIBRATION_STATUS[index];
    }

    public int getRawCData() {
        return getIntFromPayLoad(0);
    }

    /**
     * The argument is a byte offset, not a field number: the raw C, R, G and B values sit at bytes
     * 0-1, 2-3, 4-5 and 6-7.
     */
    public int getRawRData() {
        return getIntFromPayLoad(2);
    }

    public int getRawGData() {
        return getIntFromPayLoad(4);
    }

    public int getRawBData() {
        return getIntFromPayLoad(6);
    }

    public int getVersion() {
        return getByteFromPayLoad(0);
    }

    public int getResponseError() {
        return error;
    }

    public boolean hasError() {
        return error != RESPONSE_OK;
    }


    /**
     * index counts 4-byte floats, read big-endian by ByteBuffer's default order. Example: getBData
     * on a CMD_GET_STORED_SAMPLE_N reply reads bytes 2*4+1 = 9 to 12 of the payload.
     */
    private float getFloatFromPayload(int index) {
        if (!isValidPayloadResponse()) {
            return -1f;
        }

        int offset = 0;
        if (command == CubeCommandCode.CMD_GET_STORED_SAMPLE_N
                || command == CubeCommandCode.CMD_GET_CALIBRATION_TEMPERATURE) {
            // these responses carry a leading byte before the float data
            offset = 1;
            Log.d(LOGTAG, "using offset for Float read cmd:" + command);
        }

        ByteBuffer bb = ByteBuffer.wrap(payload);
        Log.d(LOGTAG, "get float from " + ByteUtils.prettyPrintBytes(payload));
        return bb.getFloat(index * 4 + offset);
    }

    private int getIntFromPayLoad(int index) {
        if (!isValidPayloadResponse()) {
            return -1;
        }

        Log.d(LOGTAG, "get int from " + ByteUtils.prettyPrintBytes(payload));
        ByteBuffer bb = ByteBuffer.wrap(payload);
        // Reads an unsigned big-endian 16-bit value, 0..65535.
        return bb.getShort(index) & 0xffff;
    }

    /**
     * Returns the byte sign-extended, so 0xFF gives -1, the same value as the failure result.
     */
    private int getByteFromPayLoad(int index) {
        if (!isValidPayloadResponse()) {
            return -1;
        }
        Log.d(LOGTAG, "get byte from " + ByteUtils.prettyPrintBytes(payload));
        return payload[index];
    }

    /**
     * Requests fail because their payload holds outgoing data; decoded non-reply or error packets
     * fail because parse leaves their payload null.
     */
    private boolean isValidPayloadResponse() {
        if (isRequest()) {
            Log.e(LOGTAG, "Packet not a Response");
            return false;
        }
        if (payload == null || payload.length < 1) {
            Log.e(LOGTAG, "null or 0 len payload");
            return false;
        }
        return true;
    }

    protected void parse(byte[] data) {

        // 0xff for bytes to unsigned
        int magic = (data[0] & 0xff);
        if (MAGIC != magic) {
            throw new InvalidParameterException("invalid header byte:" + magic);
        }

        this.attribute = (data[1] & 0xff);
        int commandByte = (data[2] & 0xff);
        this.command = CubeCommandCode.getFromCommandCode(commandByte);
        int responseByte = (data[3] & 0xff);

        // Bit 0x20 of the attribute marks a reply, and the attribute minus 32 is taken as the
        // payload length. Example: attribute 0x2D (45) gives a 13-byte payload.
        if ((attribute & 0x20) == 0x20) {
            Log.d(LOGTAG, "found response");

            if (responseByte == RESPONSE_OK || command == CubeCommandCode.CMD_GET_VERSION_INFO) {
                Log.d(LOGTAG, "res ok");
                this.payload = new byte[attribute - 32];
                // Copies the declared length at most, so a reply padded to a fixed length keeps
                // its payload; fewer bytes leave trailing zeros.
                System.arraycopy(data, PAYLOAD_OFFSET, this.payload, 0, Math.min(data.length - PAYLOAD_OFFSET, this.payload.length));
            } else {
                Log.e(LOGTAG, String.format("res error: 0x%X", responseByte));
                this.error = responseByte;
            }

        } else {
            Log.w(LOGTAG, "parsing non-response packet att:" + attribute);
        }

    }
}
