/*
 * Loads one manufacturer's paint list from a JSON stream and finds the paints nearest to a
 * swatch's Lab colour. loadJSON builds an empty instance and streams the top-level object through
 * readData, which hands the "paints" array to readPaintsArray and each element to readPaint. The
 * resulting list is then scanned by bestMatches, which keeps a sorted shortlist of PaintMatch
 * entries ranked by distance.
 */
package com.zalbevia.cube.sdk.paint;

import android.util.JsonReader;
import android.util.Log;

import com.zalbevia.cube.sdk.color.ColorSwatch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ManufacturerPaintDB {

    private static final String JSON_KEY_MANUFACTURER = "manufacturer";
    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_UPPERCASE_TITLES = "uppercasePaintTitles";
    private static final String JSON_KEY_PAINTS = "paints";
    private static final String JSON_KEY_CODE = "code";
    private static final String JSON_KEY_TITLE = "title";
    private static final String JSON_KEY_L_VAL = "lValue";
    private static final String JSON_KEY_A_VAL = "aValue";
    private static final String JSON_KEY_B_VAL = "bValue";

    /**
     * Stays null when the JSON has no "manufacturer" key.
     */
    private String manufacturerName;
    /**
     * Kept in file order; getPaints hands out this same list, so a caller that edits it changes
     * what bestMatches searches.
     */
    private ArrayList<Paint> paints;
    private boolean uppercaseTitles;
    private int paintLoads = 0;

    ManufacturerPaintDB() {
        paints = new ArrayList<Paint>();
        uppercaseTitles = false;
    }

    /**
     * The stream is closed in the finally block even when parsing throws, so callers must not
     * reuse it; any IOException from the reader propagates.
     */
    static ManufacturerPaintDB loadJSON(String fileName, InputStream stream) throws
            IOException {
        ManufacturerPaintDB manufacturerPaintDB;
        Log.i("CubeSDK", "Loading JSON from:" + fileName);
        try {
            manufacturerPaintDB = new ManufacturerPaintDB();
            JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
            manufacturerPaintDB.readData(reader);
            Log.i("CubeSDK", "finished parsing:" + fileName);
        } finally {
            stream.close();
        }
        return manufacturerPaintDB;
    }

    /**
     * Reads top-level keys in whatever order they appear, so "paints" may come before or after
     * "manufacturer".
     */
    private void readData(JsonReader reader) throws IOException {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                if (name.equals(JSON_KEY_MANUFACTURER)) {
                    manufacturerName = reader.nextString();
                }
                else if (name.equals(JSON_KEY_PAINTS)) {
                    readPaintsArray(reader);
                }
                else if (name.equals((JSON_KEY_UPPERCASE_TITLES))) {
                    uppercaseTitles = reader.nextBoolean();
                }
                else if (name.equals(JSON_KEY_VERSION)) {
                    // The version is read only to advance past it; a non-integer value here makes
                    // nextInt throw.
                    reader.nextInt();

                }
                else {
                    // Unknown keys are skipped whole, including nested objects or arrays.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } finally {
            reader.close();
        }
        Log.d("CubeSDK", "paints LOADED:" + paintLoads);

    }


    private void readPaintsArray(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            paints.add(readPaint(reader));
        }
        reader.endArray();
    }




    /**
     * A missing key leaves its default, so a paint with no "code" gets an empty string and a
     * missing lValue, aValue or bValue is 0.0; unknown keys are skipped.
     */
    private Paint readPaint(JsonReader reader) throws IOException {
        String code = "";
        String title = "";
        double lVal = 0.000d;
        double aVal = 0.000d;
        double bVal = 0.000d;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(JSON_KEY_CODE)) {
                code = reader.nextString();
            }
            else if (name.equals(JSON_KEY_TITLE)) {
                title = reader.nextString();
            }
            else if (name.equals(JSON_KEY_L_VAL)) {
                lVal = reader.nextDouble();
            }
            else if (name.equals(JSON_KEY_A_VAL)) {
                aVal = reader.nextDouble();
            }
            else if (name.equals(JSON_KEY_B_VAL)) {
                bVal = reader.nextDouble();
            }
            else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return new Paint(code, title, lVal, aVal, bVal);
    }


    public String getManufacturerName() {
        return manufacturerName;
    }

    public ArrayList<Paint> getPaints() {
        return paints;
    }

    /**
     * Throws IndexOutOfBoundsException when the database holds no paints, because the shortlist
     * comes back empty.
     */
    public Paint bestMatch(ColorSwatch swatch) {
        return bestMatches(swatch, 1).get(0);
    }

    /**
     * Returns at most numMatches paints, nearest first; fewer when the database is smaller. The
     * cutoff starts huge and only tightens once the shortlist is full. Example with numMatches 2
     * and distances 5, 3, 4: [5], then [3,5] with cutoff 5, then 4 beats 5, so 5 is dropped,
     * giving [3,4] with cutoff 4.
     */
    public List<Paint> bestMatches(ColorSwatch swatch, int numMatches) {
        double matchDistance = Float.MAX_VALUE;
        double distance;
        float colorL  = swatch.getLabRepresentation().getLValue();
        float colorA  = swatch.getLabRepresentation().getAValue();
        float colorB  = swatch.getLabRepresentation().getBValue();

        List<PaintMatch> matchedPaints = new ArrayList<>(numMatches);

        for (Paint paint : paints) {

             distance = distance(colorL, colorA, colorB, paint.getL(), paint.getA(), paint.getB());

            // Strict comparison: a paint tying the current worst kept distance is not added, so
            // earlier paints win ties.
            if (distance < matchDistance) {
                if (matchedPaints.size() == numMatches) {
                    // The last entry is the farthest because the list is re-sorted after every
                    // insert.
                    matchedPaints.remove(matchedPaints.size()-1);
                }
                matchedPaints.add(new PaintMatch(paint, distance));
                // Collections.sort is stable, so equal distances keep their insertion order.
                Collections.sort(matchedPaints);

                if (matchedPaints.size() == numMatches) {
                    // Once full, only paints closer than the current farthest entry can get in.
                    matchDistance = matchedPaints.get(matchedPaints.size()-1).distance;
                }



            }

        }


        List<Paint> paints = new ArrayList<>(matchedPaints.size());
        for (PaintMatch paintMatch : matchedPaints) {
            paints.add(paintMatch.paint);
        }


        return paints;
    }

    /**
     * Plain Euclidean distance between two Lab triples, the CIE76 colour difference; for example
     * (50,0,0) against (53,4,0) gives sqrt(9+16) = 5.
     */
    private double distance(double paletteL, double paletteA, double paletteB, double paintL, double paintA, double paintB) {
        return Math.sqrt(Math.pow(paletteL - paintL, 2)
                + Math.pow(paletteA - paintA, 2)
                + Math.pow(paletteB - paintB,2));
    }

    /**
     * Pairs a paint with its distance so the shortlist can be sorted ascending by distance.
     */
    private class PaintMatch implements Comparable<PaintMatch> {

        public PaintMatch(Paint paint, double distance) {
            this.paint = paint;
            this.distance = distance;
        }

        private Paint paint;
        private double distance;

        @Override
        public int compareTo(PaintMatch other) {
            if (this.distance < other.distance)
                return -1;
            else if (this.distance > other.distance) {
                return 1;
            } else {
                return 0;
            }
        }
    }

}
