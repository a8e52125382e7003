package com.zalbevia.cube.sdk.color;

import android.graphics.Color;

import java.io.Serializable;

/**
 * A <code>ColorSwatch</code> that holds a color presented at multiple color profiles,
 * also supports conversion to device colors. It also implements <code>Serializable</code> for fast saving.
 */

public class ColorSwatch implements Serializable {

    private int defaultRGB;
    private ColorSwatchRepresentationLAB labRepresentation;

    /**
     * Lab is stored with L clamped to 0..100. The sRGB color is computed once here, so getColor
     * never reconverts; Color.rgb sets alpha to 255.
     */
    public ColorSwatch(float l, float a, float b) {
        labRepresentation = new ColorSwatchRepresentationLAB(l, a, b);
        int[] rgb = ColorProfileProvider.DEFAULT_RGB_PROFILE.convertToRgb(labRepresentation);
        defaultRGB = Color.rgb(rgb[0], rgb[1], rgb[2]);
    }

    /**
     * get default rgb color
     *
     * @return rgb color as int
     */
    public int getColor() {
        // return rgb representation in int format
        return defaultRGB;
    }

    /**
     * get internal lab representation
     *
     * @return lab representation
     */
    public ColorSwatchRepresentationLAB getLabRepresentation() {
        return labRepresentation;
    }

    /**
     * get cmyk representation
     *
     * @return cmyk representation
     */
    public ColorSwatchRepresentationCMYK getCmykRepresentationWithProfile(CMYKColorProfile profile) {
        // Converts anew on every call, with nothing cached. A null profile, such as the result of
        // getDefaultCmykProfile, throws NullPointerException.
        float[] cmykValues = profile.convertToCmyk(labRepresentation);
        return new ColorSwatchRepresentationCMYK(cmykValues);
    }

    /**
     * get rgb representation
     *
     * @return rgb representation
     */
    public ColorSwatchRepresentationRGB getRgbRepresentationWithProfile(RGBColorProfile profile) {
        int[] rgbValues = profile.convertToRgb(labRepresentation);
        return new ColorSwatchRepresentationRGB(rgbValues);
    }

    /**
     * get xyz representation
     *
     * @return xyz representation
     */
    public ColorSwatchRepresentationXYZ getXyzRepresentationWithProfile(XYZColorProfile profile) {
        float[] xyzValues = profile.convertToXyz(labRepresentation);
        return new ColorSwatchRepresentationXYZ(xyzValues);
    }


}
