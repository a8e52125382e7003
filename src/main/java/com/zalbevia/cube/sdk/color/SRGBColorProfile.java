/*
 * Converts a Lab color to three sRGB channel values in steps. First Lab goes to relative XYZ, then
 * it is scaled by the D50 white point and adapted to D65 by a matrix. Next the linear sRGB matrix
 * is applied, then the sRGB transfer curve, and finally the result is scaled by 255 and passed
 * through boundRGB.
 */
package com.zalbevia.cube.sdk.color;

import android.util.Log;

/**
 * An RGB profile for the CIE LAB to RGB conversion, that represents the SRGB color profile.
 *
 */

class SRGBColorProfile extends RGBColorProfile {
    @Override
    public int[] convertToRgb(ColorSwatchRepresentationLAB colorRepresentation) {
        double lValue = colorRepresentation.getLValue();
        double aValue = colorRepresentation.getAValue();
        double bValue = colorRepresentation.getBValue();
        Log.d("CubeSDK", "converting to RGB Lab:"+lValue+" "+aValue+" "+bValue);
        //step1
        double fy = (lValue + 16) / 116;
        double fx = fy + (aValue / 500);
        double fz = fy - (bValue / 200);

        Log.d("CubeSDK", "step1a:"+ String.format("fx:%f, fy:%f, fz:%f", fx, fy, fz));

        //step2
        double Xr, Yr, Zr;
        // Cubes above 0.00885645 take the cube; smaller ones use the linear segment with slope
        // 903.3.
        Xr = Math.pow(fx, 3) > 0.00885645 ? Math.pow(fx, 3) : ((116 * fx) - 16) / 903.3;

        // L above 8 matches fy cubed above 0.00885645, since 903.3 * 0.00885645 is about 8.
        Yr = lValue > 8 ? Math.pow(fy, 3) : (lValue / 903.3);

        Zr = Math.pow(fz, 3) > 0.00885645 ? Math.pow(fz, 3) : ((116 * fz) - 16) / 903.3;

        Log.d("CubeSDK", "step1b:"+String.format("xr:%f, yr:%f, zr:%f", Xr, Yr, Zr));

        //step3
        final double D50_X = 0.96422;
        final double D50_Y = 1.0;
        final double D50_Z = 0.82521;

        double X, Y, Z;
        X = D50_X * Xr;
        Y = D50_Y * Yr;
        Z = D50_Z * Zr;

        //step4
        final double M50_m31 = 0.9555766, M50_m32 = -0.0230393, M50_m33 = 0.0631636,
                M50_m21 = -0.0282895, M50_m22 = 1.0099416, M50_m23 = 0.0210077,
                M50_m11 = 0.0122982, M50_m12 = -0.0204830, M50_m13 = +1.3299098;


        double Xd65, Yd65, Zd65;
        double Rlin, Glin, Blin;

        // chromatic adaptation D50 -> D65
        Xd65 = M50_m31 * X + M50_m32 * Y + M50_m33 * Z;
        Yd65 = M50_m21 * X + M50_m22 * Y + M50_m23 * Z;
        Zd65 = M50_m11 * X + M50_m12 * Y + M50_m13 * Z;

        // XYZ (D65) to linear sRGB
        Rlin = 3.2404542 * Xd65 + -1.5371385 * Yd65 + -0.4985314 * Zd65;
        Glin = -0.9692660 * Xd65 + 1.8760108 * Yd65 + 0.0415560 * Zd65;
        Blin = 0.0556434 * Xd65 + -0.2040259 * Yd65 + 1.0572252 * Zd65;


        Log.d("CubeSDK", "step 4:"+String.format("Rlin:%f, Glin:%f, Blin:%f", Rlin, Glin, Blin));

        //step5
        double R, G, B;

        // Values below 0.0031308, negatives included, take the linear branch 12.92 * x, so a
        // negative linear value stays negative here. Other values use 1.055 * x^(1/2.4) - 0.055,
        // which gives 1.0 for x = 1.
        R = Rlin < 0.0031308 ? 12.92 * Rlin : ((1 + 0.055) * Math.pow(Rlin, 1 / 2.4) - 0.055);
        G = Glin < 0.0031308 ? 12.92 * Glin : ((1 + 0.055) * Math.pow(Glin, 1 / 2.4) - 0.055);

        B = Blin < 0.0031308 ? 12.92 * Blin : ((1 + 0.055) * Math.pow(Blin, 1 / 2.4) - 0.055);

        R*=255;
        G*=255;
        B*=255;

        Log.d("CubeSDK", "step 5:"+String.format("R:%f, G:%f, B:%f", R,G,B));
        return new int[]{boundRGB(R), boundRGB(G), boundRGB(B)};
    }


    @Override
    public String getName() {
        return "SRGB";
    }

}
