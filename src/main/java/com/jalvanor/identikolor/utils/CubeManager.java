/*
 * Keeps one process-wide link to a color cube device and relays its events to a single external
 * listener. connectToCube either reports an existing connection at once, or starts the SDK
 * connector along with a watchdog thread. The connector's success callback and cancelConnect wake
 * that thread through the manager's own monitor. If the thread wakes still unconnected, it cancels
 * the attempt and posts a timeout failure on the main thread. Once connected, the fetch and push
 * methods forward requests to the cube, whose answers return through the CubeListener callbacks
 * and reach the listener only when one is set.
 */
package com.jalvanor.identikolor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvanor.identikolor.interfaces.ExternalCubeListener;
import com.zalbevia.cube.sdk.Cube;
import com.zalbevia.cube.sdk.CubeConnector;
import com.zalbevia.cube.sdk.CubeConnectorListener;
import com.zalbevia.cube.sdk.CubeListener;
import com.zalbevia.cube.sdk.color.ColorSwatch;

import java.util.concurrent.TimeoutException;

public class CubeManager implements CubeListener, CubeConnectorListener {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same connection state.
     */
    private static CubeManager instance = new CubeManager();

    protected CubeManager() {
    }

    public static CubeManager getInstance() { return instance; }
    private Cube cube;
    private CubeConnector cubeConnector;
    private Context context;
    private ExternalCubeListener externalCubeListener;
    private boolean cubeConnected;
    private Thread timerThread;
    private final int CONNECTION_TIMEOUT = 300;

    // Waits up to timeout seconds and fails the connection if the cube is still not connected
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            synchronized (CubeManager.this) {
                try {
                    // The default of 300 becomes 300000 ms, while a timeout of 0 becomes wait(0),
                    // which has no limit and waits until notified. Waiting releases the monitor,
                    // so onConnectedToCube and cancelConnect can enter it and call notifyAll.
                    CubeManager.this.wait(timeout * 1000);
                    // Any one of these skips the failure: a connection that arrived, a user
                    // cancel, or a connector already cleared.
                    if (!isConnected()&&!isCanceled&&cubeConnector!=null) {
                        cubeConnector.cancelConnect();
                        cubeConnector = null;
                        // Posted to the main looper so the listener hears of the timeout on the UI
                        // thread, not on this worker.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onFailedToConnectToCubeWithError(new TimeoutException());
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    onFailedToConnectToCubeWithError(e);
                }

            }
        }
    };

    private boolean isCanceled;
    /**
     * Read by the watchdog only when it starts waiting, so setTimeout must come before
     * connectToCube to affect that attempt.
     */
    private int timeout = CONNECTION_TIMEOUT;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Replaces the listener on every call, so only the latest caller hears later events. Resetting
     * isCanceled keeps a cancel from an earlier attempt from silencing this attempt's timeout.
     */
    public void connectToCube(Context context, ExternalCubeListener externalCubeListener){
        this.externalCubeListener = externalCubeListener;
        this.context = context;
        isCanceled = false;
        if(cube!=null && cubeConnected){
            if(externalCubeListener!=null)
                externalCubeListener.onConnectedToCube(cube);
        }else {
            this.cubeConnector = new CubeConnector(context);
            this.cubeConnector.connect(this);
            this.timerThread = new Thread(timer);
            this.timerThread.start();
        }
    }

    /**
     * Acts only while the connector reports an attempt in progress. The listener is cleared before
     * the watchdog is woken, so no failure callback reaches the caller, and isCanceled makes the
     * watchdog skip its own failure.
     */
    public void cancelConnect(){
        if (this.cubeConnector!=null && this.cubeConnector.isConnecting()) {
            this.cubeConnector.cancelConnect();
            this.cubeConnector = null;
            this.externalCubeListener = null;
            this.isCanceled = true;
            synchronized (this) {
                notifyAll();
            }
        }
    }

    public void setCubeListener (ExternalCubeListener externalCubeListener){
        this.externalCubeListener = externalCubeListener;
    }

    public boolean isConnected(){
        return cube!=null && cubeConnected;
    }

    /**
     * This method and the fetch and push methods below do nothing until onConnectedToCube has
     * stored a cube; results arrive later through the matching callback.
     */
    public void fetchBatteryLevel(){
        if(this.cube!=null) this.cube.fetchBatteryLevel();
    }

    public void fetchTemperature(){
        if(this.cube!=null) this.cube.fetchTemperature();
    }

    public void fetchIdleTime(){
        if(this.cube!=null) this.cube.fetchIdleTimerValue();
    }

    public void pushIdleTime(int seconds){
        if(this.cube!=null) this.cube.sendIdleTimerValue(seconds);
    }

    public void fetchBrightness(){
        if(this.cube!=null) this.cube.fetchBrightness();
    }

    public void disconnect(){
        if(this.cube!=null) this.cube.disconnect();
    }

    public void calibrateCube(){
        if(this.cube!=null) this.cube.calibrateDevice();
    }

    public void fetchLiveColor(){
        if(this.cube!=null) this.cube.fetchLiveColor();
    }

    public void fetchStoredColors(){
        if(this.cube!=null) this.cube.fetchStoredColors();
    }

    /**
     * Clears only the flag and keeps the cube reference, so isConnected turns false and a later
     * connectToCube opens a new connection.
     */
    public void onDisconnect(Throwable th){
        cubeConnected = false;
        if(externalCubeListener!=null)
            externalCubeListener.onDisconnect(th);
    }
    public void onFetchStoredColors(ColorSwatch[] swatches) {
        if(externalCubeListener!=null)
            externalCubeListener.onFetchStoredColors(swatches);
    }
    public void onFetchLiveColor(ColorSwatch swatch){
        if(externalCubeListener!=null)
            externalCubeListener.onFetchLiveColor(swatch);
    }
    public void onCalibratingWithProgress(int step, int steps){
        if(externalCubeListener!=null)
            externalCubeListener.onCalibratingWithProgress(step, steps);
    }
    public void onFinishCalibrating(){
        if(externalCubeListener!=null)
            externalCubeListener.onFinishCalibrating();
    }

    public void onFetchTemperature(float temperature){
        if(externalCubeListener!=null)
            externalCubeListener.onFetchTemperature(temperature);
    }
    public void onFetchBrightness(float brightness){
        if(externalCubeListener!=null)
            externalCubeListener.onFetchBrightness(brightness);
    }

    public void onFetchIdleTimerValue(int idleTimerValue){
        if(externalCubeListener!=null)
            externalCubeListener.onFetchIdleTimerValue(idleTimerValue);
    }

    public void onSetIdleTimerValue(int idleTimerValue) {
        if(externalCubeListener!=null)
            externalCubeListener.onSetIdleTimerValue(idleTimerValue);
    }

    public void onFetchBatteryLevel(int batteryLevel){
        if(externalCubeListener!=null)
            externalCubeListener.onFetchBatteryLevel(batteryLevel);
    }

    public void onConnectedToCube(Cube c){
        cubeConnected = true;
        this.cube = c;
        // Registering this manager on the cube routes device replies through the forwarding
        // callbacks above.
        this.cube.setListener(this);
        if(externalCubeListener!=null)
            externalCubeListener.onConnectedToCube(this.cube);
        // Wakes the watchdog early; it then sees isConnected true and exits without failing.
        synchronized (CubeManager.this) {
            notifyAll();
        }
    }
    public void onFailedToConnectToCubeWithError(Throwable th){
        if(externalCubeListener!=null) {
            cubeConnected = false;
            externalCubeListener.onFailedToConnectToCubeWithError(th);
        }
    }


}
