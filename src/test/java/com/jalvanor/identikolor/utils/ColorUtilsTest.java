/*
 * Converts an orange RGB triple to Lab and back, expecting it within one unit per channel, and
 * checks that white maps to L 100, a 0, b 0 within 0.05.
 */
package com.jalvanor.identikolor.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ColorUtilsTest {

    @Test
    public void rgbToLabAndBackKeepsTheColour() {
        double[] lab = ColorUtils.convertRGBToLab(200, 80, 30);
        assertArrayEquals(new double[]{200, 80, 30}, ColorUtils.convertLabToRGB(lab[0], lab[1], lab[2]), 1.0);
        assertArrayEquals(new double[]{100, 0, 0}, ColorUtils.convertRGBToLab(255, 255, 255), 0.05);
    }
}
