/*
 * Holds one grid cell's row, column and palette color, plus the color value the cell fades to when
 * shown.
 */
package com.jalvanor.identikolor.components.paintpalette;

import com.jalvanor.identikolor.entities.Color;

public class ColorGridItemModel {

    public int row;
    public int col;
    public Color color;
    public int colorForView;

}
