/*
 * Receives true when the zoom reaches its threshold and false when it drops back below.
 */
package com.jalvanor.identikolor.components.paintpalette;

public interface SMIZoomLayoutListener {

    void onZoomLevelDetected(boolean reached);

}
