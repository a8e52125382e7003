package com.jalvanor.identikolor.utils;

import android.graphics.Bitmap;

import java.util.ArrayDeque;

/**
 * Flood fill of a bitmap, in place: from a start point, the connected pixels whose colour is
 * within the tolerance of the target colour take the replacement colour. Works row by row: each
 * queued span is a run of matching pixels on one row, and the rows above and below it are scanned
 * for further runs.
 */
public class QueueLinearFloodFiller {

    private final Bitmap image;
    private final int width;
    private final int height;
    private final int[] pixels;
    private final boolean[] checked;
    private final int targetColor;
    private final int replacementColor;
    private int tolerance = 0;

    public QueueLinearFloodFiller(Bitmap image, int targetColor, int replacementColor) {
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.pixels = new int[width * height];
        this.checked = new boolean[width * height];
        this.targetColor = targetColor;
        this.replacementColor = replacementColor;
        image.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Largest difference, per channel (0-255), between a pixel and the target colour for the pixel
     * to be filled.
     */
    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    /** Fills from (x, y) and writes the result into the bitmap; a point outside it fills nothing. */
    public void floodFill(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height || !matches(y * width + x)) {
            return;
        }
        ArrayDeque<int[]> spans = new ArrayDeque<>();
        spans.add(fillRow(x, y));
        while (!spans.isEmpty()) {
            int[] span = spans.poll();
            for (int row = span[2] - 1; row <= span[2] + 1; row += 2) {
                if (row < 0 || row >= height) continue;
                for (int col = span[0]; col <= span[1]; col++) {
                    if (matches(row * width + col)) {
                        int[] found = fillRow(col, row);
                        spans.add(found);
                        col = found[1];
                    }
                }
            }
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Fills the run of matching pixels through (x, y) on its row; returns {left, right, y}. */
    private int[] fillRow(int x, int y) {
        int row = y * width;
        int left = x;
        while (left > 0 && matches(row + left - 1)) left--;
        int right = x;
        while (right < width - 1 && matches(row + right + 1)) right++;
        for (int i = left; i <= right; i++) {
            pixels[row + i] = replacementColor;
            checked[row + i] = true;
        }
        return new int[]{left, right, y};
    }

    private boolean matches(int index) {
        if (checked[index]) return false;
        int p = pixels[index];
        for (int shift = 0; shift <= 24; shift += 8) {
            if (Math.abs(((p >>> shift) & 0xff) - ((targetColor >>> shift) & 0xff)) > tolerance) {
                return false;
            }
        }
        return true;
    }
}
