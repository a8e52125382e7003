package com.zalbevia.cube.sdk.color;

import java.io.Serializable;

/**
 * Represents the RGB values (0..255) of a ColorSwatch in a given RGB Profile.
 */
public class ColorSwatchRepresentationRGB implements Serializable {

    private int rValue;
    private int gValue;
    private int bValue;

    /**
     * Reads indices 0..2 as R, G, B, the order RGBColorProfile.convertToRgb writes.
     */
    ColorSwatchRepresentationRGB(int[] rgbValues) {
        this.rValue = rgbValues[0];
        this.gValue = rgbValues[1];
        this.bValue = rgbValues[2];
    }
}
