package com.zalbevia.cube.sdk;

import com.zalbevia.cube.sdk.color.ColorSwatch;

/**
 * Listens for state changes on a {@link Cube}.
 */
public interface CubeListener {

    /**
     * Called when a cube disconnects.
     *
     * @param t Error that may have occurred.
     */
    void onDisconnect(Throwable t);

    /**
     * Called when battery level is fetched.
     *
     * @param batteryLevel Battery level
     */
    void onFetchBatteryLevel(int batteryLevel);

    /**
     * Called when all stored swatches have been collected from Cube.
     *
     * @param colors Stored color swatches
     */
    void onFetchStoredColors(ColorSwatch[] colors);

    /**
     * Called when a live color is fetched.
     *
     * @param currentColor color most recently scanned.
     */
    void onFetchLiveColor(ColorSwatch currentColor);

    /**
     * Called to report calibration progress.
     *
     * @param currentCount   current step taken in calibration process
     * @param numberOfLimits maximum number of steps in calibration
     */
    void onCalibratingWithProgress(int currentCount, int numberOfLimits);

    /**
     * Called when calibration has finished.
     */
    void onFinishCalibrating();

    /**
     * Called when Cube's temperature is fetched
     *
     * @param temp Cube's temperature
     */
    void onFetchTemperature(float temp);

    /**
     * Called when Cube's brightness is fetched.
     */
    void onFetchBrightness(float brightness);

    /**
     * Called when Cube's idle timer is fetched.
     */
    void onFetchIdleTimerValue(int idleTimerValue);

    /**
     * Called when Cube's idle timer is set.
     */
    void onSetIdleTimerValue(int idleTimerValue);
}
