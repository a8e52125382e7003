/*
 * Implements every ExternalCubeListener callback with an empty body, so an instance ignores all
 * notifications: connection and disconnection, live and stored colours, brightness, idle timer,
 * battery, temperature and calibration progress. The class is neither final nor abstract, so a
 * subclass can override only the callbacks it needs.
 */
package com.jalvanor.identikolor.adapters;

import com.jalvanor.identikolor.interfaces.ExternalCubeListener;
import com.zalbevia.cube.sdk.Cube;
import com.zalbevia.cube.sdk.color.ColorSwatch;

public class ExternalCubeAdapter implements ExternalCubeListener {

    public ExternalCubeAdapter() {

    }

    @Override
    public void onConnectedToCube(Cube cube) {

    }

    @Override
    public void onDisconnect(Throwable e) {

    }

    @Override
    public void onFailedToConnectToCubeWithError(Throwable e) {

    }

    @Override
    public void onFetchLiveColor(ColorSwatch colorSwatch) {

    }

    @Override
    public void onFetchBrightness(float value) {

    }

    @Override
    public void onFetchStoredColors(ColorSwatch[] colorSwatches) {

    }

    @Override
    public void onSetIdleTimerValue(int value) {

    }

    @Override
    public void onFetchIdleTimerValue(int value) {

    }

    @Override
    public void onFetchBatteryLevel(int value) {

    }

    @Override
    public void onFetchTemperature(float value) {

    }

    @Override
    public void onCalibratingWithProgress(int progress, int step) {
    }

    @Override
    public void onFinishCalibrating() {
    }


}
