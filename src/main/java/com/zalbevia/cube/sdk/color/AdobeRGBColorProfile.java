package com.zalbevia.cube.sdk.color;

import android.util.Log;

/**
 * An RGB profile for the CIE LAB to RGB conversion, that represents the Adobe RGB color profile.
 */
class AdobeRGBColorProfile extends RGBColorProfile {
    /**
     * Converts Lab (D50) to 8-bit Adobe RGB. It goes Lab to XYZ, then Bradford adaptation to D65,
     * then linear RGB, then the transfer curve, then a 0..255 scale. Steps 1 to 4 match
     * SRGBColorProfile.
     */
    @Override
    public int[] convertToRgb(ColorSwatchRepresentationLAB colorRepresentation) {
        double lValue = colorRepresentation.getLValue();
        double aValue = colorRepresentation.getAValue();
        double bValue = colorRepresentation.getBValue();
        Log.d("CubeSDK", "converting to Adobe RGB Lab:"+lValue+" "+aValue+" "+bValue);
        //step1
        double fy = (lValue + 16) / 116;
        double fx = fy + (aValue / 500);
        double fz = fy - (bValue / 200);

        //step2
        double Xr, Yr, Zr;
        Xr = Math.pow(fx, 3) > 0.00885645 ? Math.pow(fx, 3) : ((116 * fx) - 16) / 903.3;

        Yr = lValue > 8 ? Math.pow(fy, 3) : (lValue / 903.3);

        Zr = Math.pow(fz, 3) > 0.00885645 ? Math.pow(fz, 3) : ((116 * fz) - 16) / 903.3;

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


        double Rlin, Glin, Blin;
        // chromatic adaptation D50 -> D65
        double Xd65 = M50_m31 * X + M50_m32 * Y + M50_m33 * Z;
        double Yd65 = M50_m21 * X + M50_m22 * Y + M50_m23 * Z;
        double Zd65 = M50_m11 * X + M50_m12 * Y + M50_m13 * Z;


        // XYZ (D65) to linear Adobe RGB (1998) primaries. This matrix and the gamma below differ
        // from the sRGB path.
        Rlin =   2.0413690 * Xd65 + -0.5649464 * Yd65 + -0.3446944 * Zd65;
        Glin =   -0.9692660 * Xd65 + +1.8760108 * Yd65 + +0.0415560 * Zd65;
        Blin =   0.0134474 * Xd65 +  -0.1183897 * Yd65 +  +1.0154096 * Zd65;

        //step5
        double R, G, B;

        // Adobe RGB (1998) gamma of 563/256, about 2.2. A negative linear value gives NaN, which
        // boundRGB turns into 0.
        R = Math.pow(Rlin, 256 / 563.0);
        G = Math.pow(Glin, 256 / 563.0);

        B = Math.pow(Blin, 256 / 563.0);

        R*=255;
        G*=255;
        B*=255;

        return new int[]{boundRGB(R),boundRGB(G), boundRGB(B)};
    }


    @Override
    public String getName() {
        return "AdobeRGB";
    }

}
