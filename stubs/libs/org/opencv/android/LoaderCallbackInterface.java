// Stand-in for OpenCV for Android's org.opencv.android.LoaderCallbackInterface (the OpenCV loader's
// callback), written from the app's callers.
package org.opencv.android;

public interface LoaderCallbackInterface {
    /** OpenCV is loaded and ready. */
    int SUCCESS = 0;
    /** OpenCV's native library could not be loaded. */
    int INIT_FAILED = 255;

    void onManagerConnected(int status);
}
