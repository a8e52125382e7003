/*
 * Inflates one palette cell and paints both its layout view and its inner color view with the same
 * fill, so the layout shows no contrast until the cell is selected. Selecting paints the layout
 * black, and deselecting copies the inner view's fill back onto it. setImageVisible reads the
 * model, so the model must be assigned before that call.
 */
package com.jalvanor.identikolor.components.paintpalette;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvanor.identikolor.R;

public class ColorGridItemView extends RelativeLayout{

    private View rootView;
    private View colorItemView;
    private ImageView colorItemViewImg;
    private View colorGridViewItemLayout;
    private TextView colorcode;


    //Model
    public ColorGridItemModel model;


    public ColorGridItemView(Context context) {
        this(context, null);
    }

    /**
     * attrs is not passed to super, so XML attributes given for this view have no effect on it.
     */
    public ColorGridItemView(Context context, AttributeSet attrs) {
        super(context);

        rootView = inflate(context, R.layout.color_grid_view_item, this);
        colorGridViewItemLayout = rootView.findViewById(R.id.colorgridviewitemlayout);
        colorItemView = rootView.findViewById(R.id.colorViewItem);
        colorItemViewImg = (ImageView) rootView.findViewById(R.id.colorViewItemImg);
        colorcode = (TextView) rootView.findViewById(R.id.colorcode);


    }

    public void setColor(int color){
        colorGridViewItemLayout.setBackgroundColor(color);
        colorItemView.setBackgroundColor(color);
    }

    public void setColorCode(String code){
        colorcode.setText(code);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected){
            colorGridViewItemLayout.setBackgroundColor(android.graphics.Color.BLACK);
        }
        else{
            // The layout's original color is read back from the inner view, which setColor always
            // paints. The cast assumes that background is still a plain ColorDrawable.
            int color = ((ColorDrawable) colorItemView.getBackground()).getColor();
            colorGridViewItemLayout.setBackgroundColor(color);
        }
    }

    public void setImageVisible(boolean visible){
        // Cells whose color reports a red value of -1 never change their image; for the others the
        // fade-in takes 2000 ms and the fade-out 1500 ms.
        if (model.color.getRgbR() != -1){
            if (visible){
                colorItemViewImg.animate().setDuration(2000).alpha(1.0f);
            }
            else
            {
                colorItemViewImg.animate().setDuration(1500).alpha(0.0f);
            }
        }
    }
}
