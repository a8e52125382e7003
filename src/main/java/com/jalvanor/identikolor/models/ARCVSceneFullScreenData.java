/*
 * Lazily created, process-wide holder of one Color: a value stored with setColor is returned to
 * every later getInstance caller until it is replaced.
 */
package com.jalvanor.identikolor.models;

import com.jalvanor.identikolor.entities.Color;

public class ARCVSceneFullScreenData {
    private static ARCVSceneFullScreenData _instance = null;

    private Color color;

    private ARCVSceneFullScreenData() {
    }

    public static final ARCVSceneFullScreenData getInstance() {
        if (_instance == null)
            _instance = new ARCVSceneFullScreenData();
        return _instance;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
