/*
 * Lazily created singleton holding bitmaps, colours and a preview model for one paint scene, so
 * one component can fill it through setters and another read the same values through getInstance.
 * Nothing is cleared automatically: each field, bitmaps included, keeps its last value until it is
 * overwritten. A reader can therefore see values left from an earlier scene if a writer skips a
 * field.
 */
package com.jalvanor.identikolor.models;

import android.graphics.Bitmap;

public class PaintSceneFullScreenData {
    private static PaintSceneFullScreenData _instance = null;

    private Bitmap imageDay;
    /**
     * This and decorativeColor default to 0 until set, and a reader cannot tell that default apart
     * from a stored 0.
     */
    private int imageDayBgColor;
    private Bitmap decorativeTexture;
    private Bitmap imageOverlay;
    private Bitmap colorImage;
    private int decorativeColor;
    private PaintScenePreviewsModel paintScenePreviewModel;

    private PaintSceneFullScreenData() {
    }

    public static final PaintSceneFullScreenData getInstance() {
        if (_instance == null)
            _instance = new PaintSceneFullScreenData();
        return _instance;
    }

    public Bitmap getImageDay() {
        return imageDay;
    }

    public void setImageDay(Bitmap imageDay) {
        this.imageDay = imageDay;
    }

    public int getImageDayBgColor() {
        return imageDayBgColor;
    }

    public void setImageDayBgColor(int imageDayBgColor) {
        this.imageDayBgColor = imageDayBgColor;
    }

    public Bitmap getDecorativeTexture() {
        return decorativeTexture;
    }

    public void setDecorativeTexture(Bitmap decorativeTexture) {
        this.decorativeTexture = decorativeTexture;
    }

    public int getDecorativeColor() {
        return decorativeColor;
    }

    public void setDecorativeColor(int decorativeColor) {
        this.decorativeColor = decorativeColor;
    }

    public Bitmap getImageOverlay() {
        return imageOverlay;
    }

    public void setImageOverlay(Bitmap imageOverlay) {
        this.imageOverlay = imageOverlay;
    }

    public PaintScenePreviewsModel getPaintScenePreviewModel() {
        return paintScenePreviewModel;
    }

    public void setPaintScenePreviewModel(PaintScenePreviewsModel paintScenePreviewModel) {
        this.paintScenePreviewModel = paintScenePreviewModel;
    }

    public Bitmap getColorImage() {
        return colorImage;
    }

    public void setColorImage(Bitmap colorImage) {
        this.colorImage = colorImage;
    }
}
