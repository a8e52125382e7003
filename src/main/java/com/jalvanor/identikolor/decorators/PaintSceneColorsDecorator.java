/*
 * A negative right offset pulls each RecyclerView item's right edge in by 50 pixels, so neighbours
 * overlap in a horizontal list; the other sides stay zero.
 */
package com.jalvanor.identikolor.decorators;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PaintSceneColorsDecorator extends RecyclerView.ItemDecoration
{
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		outRect.left = 0;
		outRect.right = - 50;
		outRect.top = 0;
		outRect.bottom = 0;
	}
}
