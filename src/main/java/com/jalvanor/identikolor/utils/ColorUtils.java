/*
 * Converts colors between sRGB channels (0 to 255), CIE XYZ on a 0 to 100 scale and CIE L*a*b*
 * with the D65 white, and picks black or white text for a background. The convert methods chain
 * pairwise steps through XYZ: RGB goes RGB_XYZ then XYZ_LAB, and Lab goes LAB_XYZ then XYZ_RGB.
 */
package com.jalvanor.identikolor.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * The values go through LAB_XYZ and back through XYZ_LAB, both with the D65 white, so they are
     * read as L*, a*, b*.
     */
    public static double[] convertD50ToD65(double xD50, double yD50, double zD50) {
        double[] xyz = LAB_XYZ(xD50, yD50, zD50);
        return XYZ_LAB(xyz[0], xyz[1], xyz[2]);
    }


    public static double[] convertRGBToLab(double R, double G, double B) {
        double[] xyz = RGB_XYZ(R,G,B);
        return XYZ_LAB(xyz[0], xyz[1], xyz[2]);
    }

    public static double[] convertLabToRGB(double Ls, double As, double Bs) {
        double[] xyz = LAB_XYZ(Ls, As, Bs);
        return XYZ_RGB(xyz[0], xyz[1], xyz[2]);
    }

    public static double[] LAB_XYZ(double Ls, double As, double Bs) {

        // This reverses XYZ_LAB: it rebuilds the f values from L, a and b, then cubes them above ε
        // 0.008856 and uses the linear κ 903.3 segment below it. Example: L=50, a=b=0 gives
        // var_Y≈0.569, a ratio of ≈0.1842, and so Xs≈17.51, Ys≈18.42, Zs≈20.05.
        double var_Y = ( Ls + 16d ) / 116d;
        double var_X = As / 500d + var_Y;
        double var_Z = var_Y - Bs / 200d;

        double pow_X = Math.pow(var_X, 3d);
        double pow_Z = Math.pow(var_Z, 3d);

        double Xr = pow_X > 0.008856451679035631 ? pow_X : ( var_X * 116d - 16d ) / 903.2962962962963;
        // L > 8 is κ·ε, the same threshold as the cube test, expressed on L.
        double Yr = Ls > 8d ? Math.pow(var_Y, 3d) : Ls / 903.2962962962963;
        double Zr = pow_Z > 0.008856451679035631 ? pow_Z : ( var_Z * 116d - 16d ) / 903.2962962962963;

        // Ratios are clamped to 0..1 before scaling, so L=110 still gives Ys=100 and out-of-range
        // inputs land on the edge.
        double Xs = CropRange(Xr, 0d, 1d) * 0.95047d * 100d;
        double Ys = CropRange(Yr, 0d, 1d) * 1d * 100d;
        double Zs = CropRange(Zr, 0d, 1d) * 1.08883d * 100d;

        return new double[]{ Xs, Ys, Zs };
    }


    public static double[] XYZ_LAB(double Xs, double Ys, double Zs) {
        double ReferenceX = 95.047d; // Observer= 2°, Illuminant= D65
        double ReferenceY = 100.000d;
        double ReferenceZ = 108.883d;

        double xr_XYZ = Xs / ReferenceX;
        double yr_XYZ = Ys / ReferenceY;    // Ref_XYZ-valores de
        double zr_XYZ = Zs / ReferenceZ;	// X, Y y Z como referencia.

        double fx_XYZ;
        double fy_XYZ;
        double fz_XYZ;

        // A cube root is used above ε and the linear segment below it, which meets the root at ε.
        // Example: the white point (95.047, 100, 108.883) gives all ratios 1, so L=100 and a=b=0.
        if ( xr_XYZ > 0.008856451679035631 ) {
            fx_XYZ = Math.pow(xr_XYZ , 0.3333333333333333d);
        } else {
            fx_XYZ = ( xr_XYZ * 903.2962962962963 + 16.0 ) / 116.0;
        }

        if ( yr_XYZ > 0.008856451679035631 ) {
            fy_XYZ = Math.pow( yr_XYZ , 0.3333333333333333d);
        } else {
            fy_XYZ = ( yr_XYZ * 903.2962962962963 + 16.0 ) / 116.0;
        }

        if ( zr_XYZ > 0.008856451679035631 ) {
            fz_XYZ = Math.pow( zr_XYZ , 0.3333333333333333d);
        } else {
            fz_XYZ = ( zr_XYZ * 903.2962962962963 + 16.0 ) / 116.0;
        }

        double L_LAB = ( 116.0 * fy_XYZ )  - 16.0;
        double a_LAB = 500.0 * ( fx_XYZ - fy_XYZ );
        double b_LAB = 200.0 * ( fy_XYZ - fz_XYZ );

        return new double[]{ L_LAB, a_LAB, b_LAB };
    }

    public static double[] RGB_XYZ(double R, double G, double B) {
        //conversione a linear RGB
        double tempR = ( R / 255.0 ) ;
        double tempG = ( G / 255.0 );
        double tempB = ( B / 255.0 );
        // This removes the sRGB gamma: the 2.4 power curve above 0.04045, a 1/12.92 slope below
        // it. Example: 128 gives 0.502, then ≈0.2159, so Y≈21.59.
        tempR = tempR > 0.04045 ? Math.pow(( tempR + 0.055 ) / ( 1 + 0.055 ), 2.4 ) : tempR / 12.92;
        tempG = tempG > 0.04045 ? Math.pow(( tempG + 0.055 ) / ( 1 + 0.055 ), 2.4 ) : tempG / 12.92;
        tempB = tempB > 0.04045 ? Math.pow(( tempB + 0.055 ) / ( 1 + 0.055 ), 2.4 ) : tempB / 12.92;

        tempR = tempR * 100.0;
        tempG = tempG * 100.0;
        tempB = tempB * 100.0;
        // These are the sRGB-to-XYZ matrix rows for D65. The Y row sums to 1, so grey input gives
        // Y equal to the linear value.
        double var_X = ( tempR * 0.4124 ) + ( tempG * 0.3576 ) + ( tempB * 0.1805 );
        double var_Y = ( tempR * 0.2126 ) + ( tempG * 0.7152 ) + ( tempB * 0.0722 );
        double var_Z = ( tempR * 0.0193 ) + ( tempG * 0.1192 ) + ( tempB * 0.9505 );
        return new double[]{ var_X, var_Y, var_Z };
    }

    public static double[] XYZ_RGB(double var_X, double var_Y, double var_Z) {
        double r;
        double g;
        double b;
        double X_Macbeth = var_X / 100.0;
        double Y_Macbeth = var_Y / 100.0;
        double Z_Macbeth = var_Z / 100.0;

        //Observer. = 2°, Illuminant = D65
        // compute rgb here

        double var_R = X_Macbeth * 3.2406 + Y_Macbeth * -1.5372 + Z_Macbeth * -0.4986;
        double var_G = X_Macbeth * -0.9689 + Y_Macbeth * 1.8758 + Z_Macbeth * 0.0415;
        double var_B = X_Macbeth * 0.0557 + Y_Macbeth * -0.2040 + Z_Macbeth * 1.0570;

        if ( var_R > 0.0031308 ) {
            var_R = 1.055 * Math.pow( var_R , ( 1.0 / 2.4 ) ) - 0.055;
        } else {
            var_R = 12.92 * var_R;
        }
        if ( var_G > 0.0031308 ) {
            var_G = 1.055 * Math.pow( var_G, ( 1.0 / 2.4 ) ) - 0.055;
        } else {
            var_G = 12.92 * var_G;
        }
        if ( var_B > 0.0031308 ) {
            var_B = 1.055 * Math.pow( var_B , ( 1.0 / 2.4 ) ) - 0.055;
        } else {
            var_B = 12.92 * var_B;
        }

        r = var_R*255;
        g = var_G*255;
        b = var_B*255;

        // Channels outside range clamp to 0 or 255 and in-range ones round, so every result is a
        // whole number held as a double.
        if ( r <= 0.0 ){
            r = 0.0;
        } else if ( r > 255.0 ) {
            r = 255.0;
        } else {
            r = Math.round( r );
        }

        if ( g <= 0.0 ){
            g = 0.0;
        } else if ( g > 255.0 ) {
            g = 255.0;
        } else {
            g = Math.round( g );
        }

        if ( b <= 0.0 ){
            b = 0.0;
        } else if ( b > 255.0 ) {
            b = 255.0;
        } else {
            b = Math.round( b );
        }

        return new double[]{ r, g, b };
    }

    public static int getForegroundColorByBackground(int bgColor) {
        return getForegroundColorByBackground(new int[]{ Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor) });
    }


    public static int getForegroundColorByBackground(int[] bgColorRGB) {
        // Each channel is linearized with the 0.03928 threshold and weighted by the sRGB Y row.
        // The array needs at least three entries; extra ones are converted but unused.
        double[] colors_sRGB = new double[bgColorRGB.length];

        for (int i = 0 ; i < bgColorRGB.length ; i++){
            double c = bgColorRGB[i]/255d;
            colors_sRGB[i] = c <= 0.03928 ? c/12.92 : Math.pow(((c+0.055)/1.055), 2.4);
        }

        //0.2126 * R + 0.7152 * G + 0.0722 * B
        double luminance = (0.2126 * colors_sRGB[0] + 0.7152 * colors_sRGB[1] + 0.0722 * colors_sRGB[2]);

        // 0.179 is where (L+0.05)/0.05 equals 1.05/(L+0.05), so black and white text give equal
        // contrast there. Example: grey 128 gives ≈0.2159, so the text is black.
        if ( luminance > 0.179) return Color.BLACK;
        else return Color.WHITE;

    }

    /**
     * NaN passes through unchanged, since both comparisons are false for it.
     */
    public static double CropRange(double v, double min, double max) {
        if(v < min)
            return min;

        if(v > max)
            return max;

        return v;
    }

}
