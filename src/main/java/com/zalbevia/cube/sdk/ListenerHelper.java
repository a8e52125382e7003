/*
 * Stands between the SDK's worker code and an application CubeListener: every callback is wrapped
 * in a Runnable and posted to the handler, so the application receives it on that handler's thread
 * in posting order. The wrapped listener may be absent or replaced at any time, and each Runnable
 * checks it only when it runs.
 */
package com.zalbevia.cube.sdk;

import android.os.Handler;

import com.zalbevia.cube.sdk.color.ColorSwatch;

/**
 * Forwards listener calls to the wrapped listener through {@link Handler#post(Runnable)}.
 */
class ListenerHelper implements CubeListener {

    /**
     * Decides the thread on which every wrapped callback runs.
     */
    private Handler handler;

    public CubeListener getWrappedListener() {
        return wrappedListener;
    }

    /**
     * Also affects callbacks already posted but not yet run, because each Runnable reads the field
     * at run time.
     */
    public void setWrappedListener(CubeListener wrappedListener) {
        this.wrappedListener = wrappedListener;
    }

    /**
     * May be null; callbacks that run while it is null are dropped, not kept for a later listener.
     */
    private CubeListener wrappedListener;

    /**
     * Leaves the listener null until setWrappedListener is called, so callbacks that run before
     * then are lost.
     */
    public ListenerHelper(Handler handler) {
        this.handler = handler;
    }

    public ListenerHelper(Handler handler, CubeListener wrappedListener) {
        this.handler = handler;
        this.wrappedListener = wrappedListener;
    }

    @Override
    public void onDisconnect(final Throwable t) {
        // The argument is captured as a final local, so the value passed now is the one delivered
        // later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wrappedListener != null) {
                    wrappedListener.onDisconnect(t);
                }
            }
        });
    }

    @Override
    public void onFetchStoredColors(final ColorSwatch[] colors) {
        // The array is passed on by reference, so changes the caller makes to it before the
        // Runnable runs are visible to the listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wrappedListener != null) {
                    wrappedListener.onFetchStoredColors(colors);
                }
            }
        });
    }

    @Override
    public void onFetchLiveColor(final ColorSwatch currentColor) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wrappedListener != null) {
                    wrappedListener.onFetchLiveColor(currentColor);
                }
            }
        });
    }

    @Override
    public void onCalibratingWithProgress(final int currentCount, final int numberOfLimits) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wrappedListener != null) {
                    wrappedListener.onCalibratingWithProgress(currentCount, numberOfLimits);
                }
            }
        });
    }

    @Override
    public void onFinishCalibrating() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wrappedListener != null) {
                    wrappedListener.onFinishCalibrating();
                }
            }
        });
    }

    @Override
    public void onFetchTemperature(final float temp) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wrappedListener != null) {
                    wrappedListener.onFetchTemperature(temp);
                }
            }
        });
    }

    @Override
    public void onFetchBrightness(final float brightness) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wrappedListener != null) {
                    wrappedListener.onFetchBrightness(brightness);
                }
            }
        });
    }

    @Override
    public void onFetchIdleTimerValue(final int idleTimerValue) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wrappedListener != null) {
                    wrappedListener.onFetchIdleTimerValue(idleTimerValue);
                }
            }
        });
    }

    @Override
    public void onSetIdleTimerValue(final int idleTimerValue) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wrappedListener != null) {
                    wrappedListener.onSetIdleTimerValue(idleTimerValue);
                }
            }
        });
    }

    @Override
    public void onFetchBatteryLevel(final int batteryLevel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wrappedListener != null) {
                    wrappedListener.onFetchBatteryLevel(batteryLevel);
                }
            }
        });
    }
}
