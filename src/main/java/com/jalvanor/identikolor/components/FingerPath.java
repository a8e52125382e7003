package com.jalvanor.identikolor.components;

import android.graphics.Path;

/**
 * One brush stroke of PaintView: its path and how it is drawn, fixed when the stroke starts.
 */
public class FingerPath {

	public int color;
	public boolean emboss;
	public boolean blur;
	public int strokeWidth;
	public Path path;

	public FingerPath(int color, boolean emboss, boolean blur, int strokeWidth, Path path) {
		this.color = color;
		this.emboss = emboss;
		this.blur = blur;
		this.strokeWidth = strokeWidth;
		this.path = path;
	}
}
