package com.jalvanor.identikolor.models;

import com.jalvanor.identikolor.entities.Color;

/**
 * Process-wide holder for one Color. getInstance creates the instance lazily without
 * synchronization, so call it from one thread.
 */
public class AVCVSceneFullscreenData {
    private static AVCVSceneFullscreenData _instance = null;

    private Color color;

    private AVCVSceneFullscreenData() {
    }

    public static final AVCVSceneFullscreenData getInstance() {
        if (_instance == null)
            _instance = new AVCVSceneFullscreenData();
        return _instance;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
