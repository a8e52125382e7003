/*
 * Converts a Lab color to XYZ in float precision, using the same Lab-to-relative-XYZ steps as
 * SRGBColorProfile. It then scales by the D50 white point and applies the same D50 to D65
 * adaptation matrix. It stops before any RGB matrix, so the result is D65 XYZ with white near
 * {0.9505, 1.0, 1.0888} rather than on a 0..100 scale.
 */
package com.zalbevia.cube.sdk.color;

/**
 * A profile for XYZ color model conversion.
 */
class XYZColorProfile{
    /*
conv from CIE 1976 cie lab values to CIE 1931 xyz values
     */
    public float[] convertToXyz(ColorSwatchRepresentationLAB colorRepresentation) {
        float Lvalue = colorRepresentation.getLValue();
        float Avalue = colorRepresentation.getAValue();
        float Bvalue = colorRepresentation.getBValue();
        //step1
        float fy = (Lvalue + 16) / 116f;
        float fx = fy + (Avalue / 500);
        float fz = fy - (Bvalue / 200);

        //step2
        float Xr, Yr, Zr;
        // Math.pow works in double, so each cube is compared in double and then cast to float;
        // 0.00885645 and 903.3 are the same cutoff and slope used in the RGB paths.
        Xr = (Math.pow(fx, 3) > 0.00885645f ? (float)Math.pow(fx, 3) : ((116 * fx) - 16) / 903.3f);
        Yr = (Lvalue > 8 ? (float)Math.pow(fy, 3) : (Lvalue / 903.3f));
        Zr = (Math.pow(fz, 3) > 0.00885645f ? (float)Math.pow(fz, 3) : ((116 * fz) - 16) / 903.3f);

        //step3
        final float D50_X = (float) 0.96422;
        final float D50_Y = (float) 1.0;
        final float D50_Z = (float) 0.82521;


        // convert to XYZ space (D50 light source)
        float x50 = Xr * D50_X;
        float y50 = Yr * D50_Y;
        float z50 = Zr * D50_Z;


        final float  M50_m31=(float)0.9555766,   M50_m32=(float)-0.0230393,   M50_m33=(float)0.0631636,
                M50_m21=(float)-0.0282895,  M50_m22=(float)1.0099416,   M50_m23=(float)0.0210077,
                M50_m11=(float)0.0122982,   M50_m12=(float)-0.0204830,  M50_m13= (float)1.3299098;

        // chromatic adaptation D50 -> D65
        float x65, y65, z65;
        // Rows apply the D50 to D65 adaptation; for L = 100, a = b = 0 they return about 0.9505,
        // 1.0, 1.0888.
        x65 = M50_m31 * x50 + M50_m32 * y50 + M50_m33 * z50;
        y65 = M50_m21 * x50 + M50_m22 * y50 + M50_m23 * z50;
        z65 = M50_m11 * x50 + M50_m12 * y50 + M50_m13 * z50;

        return new float[] { x65, y65, z65 };
    }


    public String getName() {
        return "XYZ";
    }
}
