// Stand-in for OpenCV for Android's org.opencv.android.OpenCVLoader, over Debian's OpenCV:
// loads the Java bindings' native library (libopencv_java460 from java.library.path).
package org.opencv.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.opencv.core.Core;

public class OpenCVLoader {
    private static final String TAG = "OpenCVLoader";

    public static final String OPENCV_VERSION_3_0_0 = "3.0.0";

    private static boolean loaded;

    /** Loads OpenCV's native library in this process; false when it cannot be found. */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
                loaded = true;
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "Cannot load " + Core.NATIVE_LIBRARY_NAME + ": " + e.getMessage());
            }
        }
        return loaded;
    }

    /**
     * Loads OpenCV (any version asked for is served by the one installed) and reports SUCCESS or
     * INIT_FAILED to the callback later, on the main thread.
     */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        final int status = initDebug() ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED;
        new Handler(Looper.getMainLooper()).post(() -> callback.onManagerConnected(status));
        return true;
    }
}
