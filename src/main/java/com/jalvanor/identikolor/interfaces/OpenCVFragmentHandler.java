/*
 * Pairs a start-and-capture call with a stop call for a visible OpenCV view.
 */
package com.jalvanor.identikolor.interfaces;

public interface OpenCVFragmentHandler {
    void startVisibleOpenCVAndCapture();
    void stopVisibleOpenCV();
}
