package com.jalvanor.identikolor.wrappers;

/**
 * Entry point of the native library "mixed_sample" (src/main/cpp), which the caller loads with
 * System.loadLibrary once OpenCV is initialised.
 */
public class OpenCVWrapper {

    /**
     * Paints in place, in the colour (r, g, b, a), the region of the RGBA image at matAddr that
     * holds the point (x, y) and is bounded by the image's Canny edges (thresholds cannyT1 and
     * cannyT2).
     *
     * Nothing is painted when the point is outside the image or on an edge.
     *
     * @param maskAddr the callers pass -1; not used
     * @param replace  true: the region's pixels become exactly the colour, so (0, 0, 0, 0) cuts
     *                 it out as transparent; false: the colour is laid over them at opacity a,
     *                 keeping their light and shade
     */
    public static native void processImage(long matAddr, int r, int g, int b, int a, int x, int y,
                                          int cannyT1, int cannyT2, long maskAddr, boolean replace);
}
