/*
 * Implementers supply the painting settings (tool, colour, fill tolerance, brush and eraser sizes)
 * and keep pan and zoom state through paired setters and getters. Callers push touched photo
 * points, undo-button availability and model deletions back to the implementer, and
 * areEventsEnabled lets the implementer report whether input is currently accepted.
 */
package com.jalvanor.identikolor.interfaces;

import android.graphics.Point;
import android.graphics.PointF;

import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;

/**
 * Interface to delegate the method between parent activity and fragment
 */
public interface Colorable {

    int getCurrentPaintTool();
    Color getSelectedColor();
    int getCurrentWallPaintingTolerance();
    int getCurrentBrushSize();
    int getCurrentEraserSize();
    void setMovePoint(PointF p);
    PointF getMovePoint();
    void setScalePoint(PointF p);
    PointF getScalePoint();
    void setScaleFactor(float sf);
    float getScaleFactor();
    void touchedPhotoPoint(Point touchPoint);
    void setUndoButtonEnabled(boolean isEnabled);
    boolean isDeleteVisible();
    void deleteThisModel(PaintScenePreviewsModel modelToDelete);

    boolean areEventsEnabled();
}
