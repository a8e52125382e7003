/*
 * Log tag strings shared across the SDK's classes.
 */
package com.zalbevia.cube.sdk;

public class LogTags {

    public static final String TAG = "CubeSDK";

    public static final String CALIBRATOR_TAG = "CubeSDK-Calibrator";


}
