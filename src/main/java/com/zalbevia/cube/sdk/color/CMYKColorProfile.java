/*
 * Loads three integer tables from app assets for one named CMYK profile and uses them to turn a
 * Lab color into four CMYK fractions. Conversion runs in a fixed order: the input curve maps
 * scaled L, a and b to grid keys, a 33x33x33 table is sampled at the eight surrounding nodes and
 * blended trilinearly, and the output curve maps each blended channel before it is divided by 255.
 * All tables are read once in the constructor into the shared curves map, which every lookup then
 * reads.
 */
package com.zalbevia.cube.sdk.color;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A profile for CMYK color model conversion.
 * Includes CMYK curves files lookup logic.
 */
public class CMYKColorProfile {

    /**
     * Table keys that double as file-name parts, so each profile needs three assets, for example
     * "cmyk/fogra39_inputcurves.txt", "cmyk/fogra39_outputcurves.txt" and "cmyk/fogra39_clut.txt".
     */
    private static final String INPUT_CURVE = "inputcurves";
    private static final String OUTPUT_CURVE = "outputcurves";
    private static final String CLUT_CURVE = "clut";
    private static final String CURVE_FILE_SUFFIX = ".txt";
    private static final String CURVE_FILE_PREFIX = "cmyk/";

    private String curveName;
    /**
     * Rows of each table in file order; a row's list position is its lookup key, and columns 1 to
     * 4 hold the values read.
     */
    private HashMap<String, ArrayList<int[]>> curves;

    /**
     * Any missing or malformed table throws here, so a half-loaded profile is never returned; the
     * input curve has 4 columns, the other two tables 5.
     */
    CMYKColorProfile(String profileFile, Context context) throws IOException {
        curves = new HashMap<>();
        this.curveName = profileFile;
        Log.d("CubeSDK", "loading curve data for:"+profileFile);
        curves.put(INPUT_CURVE, loadCurveFile(context, new File(CURVE_FILE_PREFIX+ profileFile + "_" + INPUT_CURVE + CURVE_FILE_SUFFIX), 4));
        curves.put(OUTPUT_CURVE, loadCurveFile(context, new File(CURVE_FILE_PREFIX+ profileFile + "_" + OUTPUT_CURVE + CURVE_FILE_SUFFIX), 5));
        curves.put(CLUT_CURVE, loadCurveFile(context, new File(CURVE_FILE_PREFIX+ profileFile + "_" + CLUT_CURVE + CURVE_FILE_SUFFIX), 5));
        Log.d("CubeSDK", String.format("Finished loading curves: %s", profileFile));
    }

    /**
     * The "CMYK-" prefix makes the map keys in ColorProfileProvider "CMYK-fogra39" and
     * "CMYK-USswopv2", not the bare curve names.
     */
    public String getName(){
        return "CMYK-"+this.curveName;
    }

    /**
     * Loads the CMYK profile curves files.
     *
     * @param context context used for loading an asset.
     * @param curveFile input curve file name.
     * @param numberOfColumns number of columns in the file.
     * @return an array containing all loaded lines of the file.
     */
    private ArrayList<int[]> loadCurveFile(Context context, File curveFile, int numberOfColumns) throws IOException {
        ArrayList<int[]> result = new ArrayList<>();


        // The File is only used to build the asset path string; nothing is read from the file
        // system.
        InputStream is = context.getAssets().open(curveFile.getPath());
        // Closing the reader also closes the asset stream opened above.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
            String mLine = reader.readLine();
            while (mLine != null) {
                // Splitting on a single whitespace character means two spaces in a row or a
                // trailing space yield an empty token, so the column count no longer matches; an
                // empty line yields one token and also fails.
                String[] elm = mLine.split("\\s");
                if (elm.length != numberOfColumns) {
                    throw new RuntimeException("Invalid line, invalid number of entries:"+elm.length);
                }
                int[] value = new int[numberOfColumns];
                for (int i = 0; i < elm.length; i++) {
                    // Every token must be a plain decimal integer; anything else throws
                    // NumberFormatException from Integer.parseInt.
                    value[i] = Integer.parseInt(elm[i]);
                }
                result.add(value);
                mLine = reader.readLine();
            }
        }

        return result;
    }

    /**
     * main method to convert Lab to CMYK.
     */
    public float[] convertToCmyk(ColorSwatchRepresentationLAB colorRepresentation) {
        // L in 0..100 is scaled to 0..255 and a and b are shifted by 128, so a = 0 becomes key
        // 128; L = 50 gives 127.5, which the lookup resolves as the midpoint of rows 127 and 128.
        float Lvalue = (colorRepresentation.getLValue() / 100)*255;
        float Avalue = colorRepresentation.getAValue() + 128;
        float Bvalue = colorRepresentation.getBValue() + 128;

        //get index from curves
        int l_curve_index = lookupInputCurve(Lvalue, 1);
        int a_curve_index = lookupInputCurve(Avalue, 2);
        int b_curve_index = lookupInputCurve(Bvalue, 3);

        // clut is 33x33x33 matrix
        float l_float_index = (l_curve_index/7.96875f);
        float a_float_index = (a_curve_index/7.96875f);
        float b_float_index = (b_curve_index/7.96875f);


        // The divisor 7.96875 equals 255/32, so keys 0..255 land on grid positions 0..32; for
        // example 100 gives 12.549, floor 12, ceil 13, fraction 0.549. On a whole position floor
        // equals ceil, the fraction is 0, and both corners are the same node.
        int L_FLOOR, L_CEIL, A_FLOOR, A_CEIL, B_FLOOR, B_CEIL;
        L_FLOOR = (int)Math.floor(l_float_index);
        L_CEIL = (int)Math.ceil(l_float_index);
        A_FLOOR = (int)Math.floor(a_float_index);
        A_CEIL = (int)Math.ceil(a_float_index);
        B_FLOOR = (int)Math.floor(b_float_index);
        B_CEIL = (int)Math.ceil(b_float_index);
        float l_fract_index = l_float_index-L_FLOOR;
        float a_fract_index = a_float_index-A_FLOOR;
        float b_fract_index = b_float_index-B_FLOOR;

        int C_FFF, M_FFF, Y_FFF, K_FFF;
        int C_FCF, M_FCF, Y_FCF, K_FCF;
        int C_FFC, M_FFC, Y_FFC, K_FFC;
        int C_FCC, M_FCC, Y_FCC, K_FCC;
        int C_CFF, M_CFF, Y_CFF, K_CFF;
        int C_CCF, M_CCF, Y_CCF, K_CCF;
        int C_CFC, M_CFC, Y_CFC, K_CFC;
        int C_CCC, M_CCC, Y_CCC, K_CCC;

        // Each of the eight corner rows is L*1089 + A*33 + B, since 1089 = 33*33; for example (12,
        // 13, 14) is row 13068 + 429 + 14 = 13511. In the suffixes the letters give L, A, B in
        // that order, F for floor and C for ceil.
        int idx_FFF = (L_FLOOR*1089)+(A_FLOOR*33)+B_FLOOR;
        C_FFF = lookupCLUTByRow(idx_FFF, 1);
        M_FFF = lookupCLUTByRow(idx_FFF, 2);
        Y_FFF = lookupCLUTByRow(idx_FFF, 3);
        K_FFF = lookupCLUTByRow(idx_FFF, 4);

        int idx_CFF = (L_CEIL*1089)+(A_FLOOR*33)+B_FLOOR;
        C_CFF = lookupCLUTByRow(idx_CFF, 1);
        M_CFF = lookupCLUTByRow(idx_CFF, 2);
        Y_CFF = lookupCLUTByRow(idx_CFF, 3);
        K_CFF = lookupCLUTByRow(idx_CFF, 4);

        int idx_FCF = (L_FLOOR*1089)+(A_CEIL*33)+B_FLOOR;
        C_FCF = lookupCLUTByRow(idx_FCF, 1);
        M_FCF = lookupCLUTByRow(idx_FCF, 2);
        Y_FCF = lookupCLUTByRow(idx_FCF, 3);
        K_FCF = lookupCLUTByRow(idx_FCF, 4);

        int idx_CCF = (L_CEIL*1089)+(A_CEIL*33)+B_FLOOR;
        C_CCF = lookupCLUTByRow(idx_CCF, 1);
        M_CCF = lookupCLUTByRow(idx_CCF, 2);
        Y_CCF = lookupCLUTByRow(idx_CCF, 3);
        K_CCF = lookupCLUTByRow(idx_CCF, 4);

        int idx_FFC = (L_FLOOR*1089)+(A_FLOOR*33)+B_CEIL;
        C_FFC = lookupCLUTByRow(idx_FFC, 1);
        M_FFC = lookupCLUTByRow(idx_FFC, 2);
        Y_FFC = lookupCLUTByRow(idx_FFC, 3);
        K_FFC = lookupCLUTByRow(idx_FFC, 4);

        int idx_CFC = (L_CEIL*1089)+(A_FLOOR*33)+B_CEIL;
        C_CFC = lookupCLUTByRow(idx_CFC, 1);
        M_CFC = lookupCLUTByRow(idx_CFC, 2);
        Y_CFC = lookupCLUTByRow(idx_CFC, 3);
        K_CFC = lookupCLUTByRow(idx_CFC, 4);

        int idx_FCC = (L_FLOOR*1089)+(A_CEIL*33)+B_CEIL;
        C_FCC = lookupCLUTByRow(idx_FCC, 1);
        M_FCC = lookupCLUTByRow(idx_FCC, 2);
        Y_FCC = lookupCLUTByRow(idx_FCC, 3);
        K_FCC = lookupCLUTByRow(idx_FCC, 4);

        int idx_CCC = (L_CEIL*1089)+(A_CEIL*33)+B_CEIL;
        C_CCC = lookupCLUTByRow(idx_CCC, 1);
        M_CCC = lookupCLUTByRow(idx_CCC, 2);
        Y_CCC = lookupCLUTByRow(idx_CCC, 3);
        K_CCC = lookupCLUTByRow(idx_CCC, 4);


        float CBXL_FFF, CBXL_CFF, CBXL_FCF, CBXL_CCF, CBXL_FFC, CBXL_CFC, CBXL_FCC, CBXL_CCC;
        float MBXL_FFF, MBXL_CFF, MBXL_FCF, MBXL_CCF, MBXL_FFC, MBXL_CFC, MBXL_FCC, MBXL_CCC;
        float YBXL_FFF, YBXL_CFF, YBXL_FCF, YBXL_CCF, YBXL_FFC, YBXL_CFC, YBXL_FCC, YBXL_CCC;
        float KBXL_FFF, KBXL_CFF, KBXL_FCF, KBXL_CCF, KBXL_FFC, KBXL_CFC, KBXL_FCC, KBXL_CCC;

        // First pass along L: each floor-L corner is weighted by 1 minus the L fraction and its
        // ceil-L partner by the fraction.
        CBXL_FFF = (float)C_FFF*(1-l_fract_index);
        CBXL_CFF = (float)C_CFF*(l_fract_index);
        MBXL_FFF = (float)M_FFF*(1-l_fract_index);
        MBXL_CFF = (float)M_CFF*(l_fract_index);
        YBXL_FFF = (float)Y_FFF*(1-l_fract_index);
        YBXL_CFF = (float)Y_CFF*(l_fract_index);
        KBXL_FFF = (float)K_FFF*(1-l_fract_index);
        KBXL_CFF = (float)K_CFF*(l_fract_index);

        CBXL_FCF = (float)C_FCF*(1-l_fract_index);
        CBXL_CCF = (float)C_CCF*(l_fract_index);
        MBXL_FCF = (float)M_FCF*(1-l_fract_index);
        MBXL_CCF = (float)M_CCF*(l_fract_index);
        YBXL_FCF = (float)Y_FCF*(1-l_fract_index);
        YBXL_CCF = (float)Y_CCF*(l_fract_index);
        KBXL_FCF = (float)K_FCF*(1-l_fract_index);
        KBXL_CCF = (float)K_CCF*(l_fract_index);

        CBXL_FFC = ((float)C_FFC*(1-l_fract_index));
        CBXL_CFC = ((float)C_CFC*(l_fract_index));
        MBXL_FFC = ((float)M_FFC*(1-l_fract_index));
        MBXL_CFC = ((float)M_CFC*(l_fract_index));
        YBXL_FFC = ((float)Y_FFC*(1-l_fract_index));
        YBXL_CFC = ((float)Y_CFC*(l_fract_index));
        KBXL_FFC = ((float)K_FFC*(1-l_fract_index));
        KBXL_CFC = ((float)K_CFC*(l_fract_index));

        CBXL_FCC = ((float)C_FCC*(1-l_fract_index));
        CBXL_CCC = ((float)C_CCC*(l_fract_index));
        MBXL_FCC = ((float)M_FCC*(1-l_fract_index));
        MBXL_CCC = ((float)M_CCC*(l_fract_index));
        YBXL_FCC = ((float)Y_FCC*(1-l_fract_index));
        YBXL_CCC = ((float)Y_CCC*(l_fract_index));
        KBXL_FCC = ((float)K_FCC*(1-l_fract_index));
        KBXL_CCC = ((float)K_CCC*(l_fract_index));


        // Each sum is one channel at a fixed (A, B) corner after the L blend; the two letters now
        // give A then B, so CXL_CF is A ceil, B floor.
        float CXL_FF = CBXL_FFF+CBXL_CFF;
        float CXL_CF = CBXL_FCF+CBXL_CCF;
        float CXL_FC = CBXL_FFC+CBXL_CFC;
        float CXL_CC = CBXL_FCC+CBXL_CCC;


        float MXL_FF = MBXL_FFF+MBXL_CFF;
        float MXL_CF = MBXL_FCF+MBXL_CCF;
        float MXL_FC = MBXL_FFC+MBXL_CFC;
        float MXL_CC = MBXL_FCC+MBXL_CCC;


        float YXL_FF = YBXL_FFF+YBXL_CFF;
        float YXL_CF = YBXL_FCF+YBXL_CCF;
        float YXL_FC = YBXL_FFC+YBXL_CFC;
        float YXL_CC = YBXL_FCC+YBXL_CCC;


        float KXL_FF = KBXL_FFF+KBXL_CFF;
        float KXL_CF = KBXL_FCF+KBXL_CCF;
        float KXL_FC = KBXL_FFC+KBXL_CFC;
        float KXL_CC = KBXL_FCC+KBXL_CCC;

        float CXA_F, MXA_F, YXA_F, KXA_F;
        float CXA_C, MXA_C, YXA_C, KXA_C;



        // Second pass along A for the B-floor pair.
        CXA_F = CXL_FF*(1-a_fract_index);
        CXA_C = CXL_CF*a_fract_index;

        MXA_F = MXL_FF*(1-a_fract_index);
        MXA_C = MXL_CF*a_fract_index;

        YXA_F = YXL_FF*(1-a_fract_index);
        YXA_C = YXL_CF*a_fract_index;

        KXA_F = KXL_FF*(1-a_fract_index);
        KXA_C = KXL_CF*a_fract_index;


        // The same A blend for the B-ceil pair.
        float CXAY_FC = CXL_FC*(1-a_fract_index);
        float CXAY_CC = CXL_CC*a_fract_index;

        float MXAY_FC = MXL_FC*(1-a_fract_index);
        float MXAY_CC = MXL_CC*a_fract_index;

        float YXAY_FC = YXL_FC*(1-a_fract_index);
        float YXAY_CC = YXL_CC*a_fract_index;

        float KXAY_FC = KXL_FC*(1-a_fract_index);
        float KXAY_CC = KXL_CC*a_fract_index;


        float C_CA = (CXAY_FC+CXAY_CC);
        float CA = (CXA_F+CXA_C);


        float M_CA = (MXAY_FC+MXAY_CC);
        float MA = (MXA_F+MXA_C);

        float Y_CA = (YXAY_FC+YXAY_CC);
        float YA = (YXA_F+YXA_C);

        float K_CA = (KXAY_FC+KXAY_CC);
        float KA = (KXA_F+KXA_C);


        // Last pass along B; the result is the trilinear blend of all eight nodes, e.g. with every
        // fraction 0 it equals the FFF node exactly.
        float C_CAB = (CA*(1-b_fract_index))+(C_CA*b_fract_index);
        float M_CAB = (MA*(1-b_fract_index))+(M_CA*b_fract_index);
        float Y_CAB = (YA*(1-b_fract_index))+(Y_CA*b_fract_index);
        float K_CAB = (KA*(1-b_fract_index))+(K_CA*b_fract_index);

        //get from output curves
        float C_PRE = lookupOutputCurve (C_CAB, 1);
        float M_PRE = lookupOutputCurve (M_CAB, 2);
        float Y_PRE = lookupOutputCurve (Y_CAB, 3);
        float K_PRE = lookupOutputCurve (K_CAB, 4);

        // Each output-curve value is divided by 255; the slots are filled through the COLOR_
        // indexes, so the array order is C, M, Y, K.
        float[] result = new float[]{0,0,0,0};
        result[COLOR_CYAN] = C_PRE / 255;
        result[COLOR_MAGENTA] = M_PRE / 255;
        result[COLOR_YELLOW] = Y_PRE / 255;
        result[COLOR_BLACK] = K_PRE / 255;

        Log.d("CubeSDK", String.format("cal CMYK C:%f, Y:%f, M:%f, K:%f", result[COLOR_CYAN], result[COLOR_MAGENTA], result[COLOR_YELLOW], result[COLOR_BLACK]));

        return result;
    }

    /**
     * Positions of the channels in the returned array, which ColorSwatchRepresentationCMYK reads
     * as indexes 0 to 3.
     */
    private static final int COLOR_CYAN = 0;
    private static final int COLOR_MAGENTA = 1;
    private static final int COLOR_YELLOW = 2;
    private static final int COLOR_BLACK = 3;


    /**
     * functions that look up into the curves; fractional keys use the midpoint of the neighbouring rows.
     */
    private int lookupInputCurve(double Lab, int curveColumn) {
        // All three lookups read only columns 1 to 4; column 0 is never read here, so a row is
        // chosen by its list position alone.
        return lookupCurveData(INPUT_CURVE, Lab, curveColumn);
    }

    private int lookupOutputCurve(double Lab, int curveColumn) {
        return lookupCurveData(OUTPUT_CURVE, Lab, curveColumn);
    }

    private int lookupCLUTByRow(int row, int curveColumn) {
        return lookupCurveData(CLUT_CURVE, row, curveColumn);
    }

    /**
     * A whole key reads one row; a fractional key reads the floor and ceil rows and takes their
     * midpoint, without weighting by the fraction. For example, values 10 and 15 give 10 + 2 = 12,
     * whether the key is 3.1 or 3.9.
     */
    private int lookupCurveData(String curveTable, double key, int curveColumn) {
        int value = 0;
        if (key % 1 == 0) {
            // Math.round on a whole key only converts it to an int index.
            value = curves.get(curveTable).get((int) Math.round(key))[curveColumn];
        } else {
            int value1 = curves.get(curveTable).get((int) Math.floor(key))[curveColumn];
            int value2 = curves.get(curveTable).get((int) Math.ceil(key))[curveColumn];
            // The difference is halved with integer division before Math.round, so an odd gap is
            // truncated toward zero: 15 - 10 gives 2, and 10 - 15 gives -2.
            value = value1 + Math.round((value2 - value1) / 2);
        }

        return value;
    }
}
