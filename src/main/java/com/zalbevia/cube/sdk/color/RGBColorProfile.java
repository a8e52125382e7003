package com.zalbevia.cube.sdk.color;

/**
 * Base of the profiles that convert a Lab (D50) swatch into 8-bit RGB channels.
 */
public abstract class RGBColorProfile {

    /**
     * @return the red, green and blue channels, each 0..255.
     */
    public abstract int[] convertToRgb(ColorSwatchRepresentationLAB colorRepresentation);

    public abstract String getName();

    /**
     * Rounds a channel scaled to 0..255 and clamps it into that range, so out-of-gamut colours
     * are clipped. NaN gives 0.
     */
    protected int boundRGB(double value) {
        if (Double.isNaN(value) || value < 0) {
            return 0;
        }
        if (value > 255) {
            return 255;
        }
        return (int) Math.round(value);
    }
}
