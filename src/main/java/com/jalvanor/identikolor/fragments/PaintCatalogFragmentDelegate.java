/*
 * Callback through which a catalog page reports that its colors are rendered.
 */
package com.jalvanor.identikolor.fragments;

interface PaintCatalogFragmentDelegate {
    public void didRenderColors();
}
