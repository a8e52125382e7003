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
     * @param maskAddr native address of a Mat that receives the painted region (255 inside), or
     *                 -1 for none
     * @param replace  true: the region's pixels become exactly the colour, so (0, 0, 0, 0) cuts
     *                 it out as transparent; false: the colour is laid over them at opacity a,
     *                 keeping their light and shade
     * @return the number of pixels painted; 0 when the point is outside the image or on an edge
     */
    public static native int processImage(long matAddr, int r, int g, int b, int a, int x, int y,
                                          int cannyT1, int cannyT2, long maskAddr, boolean replace);
}
