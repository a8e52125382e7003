package com.jalvanor.identikolor.utils;

import android.graphics.Color;

/**
 * Colour schemes built around one colour by turning its hue on the colour wheel.
 */
public class ColourSchemas {

    public enum ColorScheme {
        /** Neighbours on the wheel: 30 and 60 degrees either side. */
        ColorSchemeAnalagous
    }

    private static final float[] ANALOGOUS_HUE_STEPS = {-60f, -30f, 30f, 60f};

    /**
     * Returns the scheme's colours as packed ARGB ints, the given colour itself not included;
     * they keep its saturation, brightness and alpha.
     */
    public static int[] colorSchemeOfType(int color, ColorScheme scheme) {
        float[] steps;
        switch (scheme) {
            case ColorSchemeAnalagous:
            default:
                steps = ANALOGOUS_HUE_STEPS;
                break;
        }

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        int[] colors = new int[steps.length];
        for (int i = 0; i < steps.length; i++) {
            float hue = (hsv[0] + steps[i] + 360f) % 360f;
            colors[i] = Color.HSVToColor(Color.alpha(color), new float[]{hue, hsv[1], hsv[2]});
        }
        return colors;
    }
}
