/*
 * Wraps a ZoomLayout and reports when the zoom crosses 13 in either direction. Engine updates
 * reach onUpdate, which keeps a flag for whether the threshold is reached and calls the listener
 * only when that flag flips, so repeated updates on the same side of the threshold stay silent.
 */
package com.jalvanor.identikolor.components.paintpalette;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.otaliastudios.zoom.ZoomEngine;
import com.otaliastudios.zoom.ZoomLayout;

public class SMIZoomLayout  extends ZoomLayout{

    private boolean zoomLevelAlreadyReached = false;
    private SMIZoomLayoutListener listener;


    public SMIZoomLayout(Context context) {
        this(context, null);
    }

    public SMIZoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SMIZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ZoomLayout 1.9 is no longer the engine's listener, so this layout registers itself.
        getEngine().addListener(new ZoomEngine.Listener() {
            @Override
            public void onUpdate(ZoomEngine engine, Matrix matrix) {
                SMIZoomLayout.this.onUpdate(engine, matrix);
            }

            @Override
            public void onIdle(ZoomEngine engine) {
            }
        });
    }

    public void onUpdate(ZoomEngine engine, Matrix matrix) {

        float zoomLevel = engine.getZoom();
        // Example: going from zoom 12 to 13.5 reports true once, 14 reports nothing, and dropping
        // to 12.9 reports false.
        if (zoomLevel >= 13){
            // The flag changes only while a listener is set, so a listener attached when already
            // zoomed in still gets true on the next update at 13 or more.
            if (listener != null && !zoomLevelAlreadyReached){
                zoomLevelAlreadyReached = true;
                listener.onZoomLevelDetected(zoomLevelAlreadyReached);
            }
        }
        else{
            if (listener != null && zoomLevelAlreadyReached){
                zoomLevelAlreadyReached = false;
                listener.onZoomLevelDetected(zoomLevelAlreadyReached);
            }
        }
    }

    public SMIZoomLayoutListener getListener() {
        return listener;
    }

    public void setListener(SMIZoomLayoutListener listener) {
        this.listener = listener;
    }
}
