/*
 * Receives taps on palette grid cells, with their position and color, and a notice once the grid
 * has finished drawing.
 */
package com.jalvanor.identikolor.components.paintpalette;

import com.jalvanor.identikolor.entities.Color;

public interface ColorGridTouchListener {
    void onTouchItem(int row, int col, Color color);
    void onGridViewRendered();
}
