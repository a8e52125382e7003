package com.jalvanor.identikolor.utils;

import android.os.Build;
import android.provider.Settings;

/**
 * Details of the device and system the app runs on, as sent with the login.
 */
public class OSUtils {

    /**
     * The installation's ANDROID_ID.
     */
    public static String getDeviceID() {
        return Settings.Secure.getString(AppResources.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSystemName() {
        return "Android";
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Manufacturer and model, e.g. "Google Pixel 7".
     */
    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * True on the SDK's emulator images and the common third-party emulators.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
