package com.zalbevia.cube.sdk.color;

import java.io.Serializable;

/**
 * Represents the XYZ values (D65, 0..1 scale) of a ColorSwatch, as XYZColorProfile computes them.
 */
public class ColorSwatchRepresentationXYZ implements Serializable {

    private float xValue;
    private float yValue;
    private float zValue;

    /**
     * Reads indices 0..2 as X, Y, Z, the order XYZColorProfile.convertToXyz writes.
     */
    ColorSwatchRepresentationXYZ(float[] xyzValues) {
        this.xValue = xyzValues[0];
        this.yValue = xyzValues[1];
        this.zValue = xyzValues[2];
    }
}
