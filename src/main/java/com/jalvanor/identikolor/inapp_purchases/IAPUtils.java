/*
 * Turns a byte array into text with two uppercase hex digits per byte.
 */
package com.jalvanor.identikolor.inapp_purchases;

public class IAPUtils {

    /**
     * Uppercase hex, as SQLite's hex() writes it.
     */
    public static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask gives 0 to 255, so byte -1 prints as FF.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
