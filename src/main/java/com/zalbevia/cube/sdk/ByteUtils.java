package com.zalbevia.cube.sdk;

/**
 * Byte helpers for logging packets.
 */
class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Bytes as upper-case hex pairs separated by spaces, e.g. "7E 01 06 00 01". A null array
     * gives "null".
     */
    static String prettyPrintBytes(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
