// Stand-in for OpenCV for Android's org.opencv.android.BaseLoaderCallback, written from the app's
// callers: they override onManagerConnected and hand every status but SUCCESS back to it.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    private static final String TAG = "OpenCVLoader";

    public BaseLoaderCallback(Context appContext) {
    }

    /** The callers hand failures here: they are logged. */
    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            Log.e(TAG, "OpenCV initialisation failed, status " + status);
        }
    }
}
