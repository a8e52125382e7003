/*
 * Keeps named manufacturer paint databases and routes swatch lookups to one of them by name.
 * Databases come from JSON read through an asset path, a URL or any stream, all funnelled into
 * addDatabaseFromInputStream. The Context constructor loads every JSON asset under color_db at
 * once. The no-arg constructor starts empty.
 */
package com.zalbevia.cube.sdk.paint;

import android.content.Context;
import android.util.Log;

import com.zalbevia.cube.sdk.color.ColorSwatch;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PaintMatcher {

    public static final String COLOR_DB_DIR = "color_db";
    public static final String FILE_EXTENSION = ".json";

    private Map<String, ManufacturerPaintDB> paintDbs = new HashMap<>();

    public PaintMatcher() {
    }


    public PaintMatcher(Context context) throws Exception {
        Log.d("CubeSDK", "Reading Paint DBs from data assets");
        // Assets not ending in .json, checked case-insensitively, are ignored; any failing file
        // aborts the whole constructor.
        String[] assetFiles = context.getAssets().list(COLOR_DB_DIR);
        for (String fileName : assetFiles) {
            if (fileName.toLowerCase().endsWith(FILE_EXTENSION)) {

                String assetPath = COLOR_DB_DIR + "/" + fileName;
                // Strips the five-character extension and turns underscores into spaces, so
                // "Some_Brand.json" is registered as "Some Brand".
                String dbName = fileName.substring(0, (fileName.length() - FILE_EXTENSION.length())).replace('_', ' ');
                Log.d("CubeSDK", "Loading paint database " + assetPath  + " from assets ");

                addDatabaseFromAssets(context, dbName, assetPath);

            }
        }

        Log.d("CubeSDK", "Completed reading Paint DBs from data assets");
    }

    public void addDatabaseFromURL(String name, URL paintDBUrl) throws Exception {
        addDatabaseFromInputStream(name, paintDBUrl.openStream());
    }

    public void addDatabaseFromAssets(Context context, String name, String assetPath) throws Exception {
        addDatabaseFromInputStream(name, context.getAssets().open(assetPath));
    }

    public void addDatabaseFromInputStream(String name, InputStream inputStream) throws Exception {
        ManufacturerPaintDB db = ManufacturerPaintDB.loadJSON(name,  inputStream);
        // A second database under the same name replaces the first.
        paintDbs.put(name, db);
    }



    public Set<String> getDatabaseNames() {
        // Read-only view over the live key set, so names added later appear in it.
        return Collections.unmodifiableSet(paintDbs.keySet());
    }


    public Paint getBestMatchForSwatch(ColorSwatch swatch, String paintDatabase) {
        return getPaintDb(paintDatabase).bestMatch(swatch);
    }

    public List<Paint> getBestMatchesForSwatch(ColorSwatch swatch, String paintDatabase, int numMatches) {
        return getPaintDb(paintDatabase).bestMatches(swatch, numMatches);
    }


    /**
     * Unknown names raise IllegalArgumentException instead of returning null.
     */
    private ManufacturerPaintDB getPaintDb(String paintRegistryName) {
        if (!paintDbs.containsKey(paintRegistryName)) {
            throw new IllegalArgumentException("No paint DB with name "  + paintRegistryName);
        }

        return paintDbs.get(paintRegistryName);
    }
}
