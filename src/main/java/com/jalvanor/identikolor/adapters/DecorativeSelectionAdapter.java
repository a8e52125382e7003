/*
 * Fills a list of decorative category tiles. Each tile shows a drawable found by the name
 * "dec_cat_<id>", the category name aligned by position parity, and a random background colour. A
 * minimum height is worked out from the screen height, less the action bar and 24dp, so the tiles
 * share the screen between them. The context must be an AppCompatActivity, because it is cast to
 * Activity for the window manager and to AppCompatActivity for the support action bar.
 */
package com.jalvanor.identikolor.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.entities.DecorativeCategory;
import com.jalvanor.identikolor.utils.AppResources;

import java.util.List;
import java.util.Random;

public class DecorativeSelectionAdapter extends BaseAdapter {
    private List<DecorativeCategory> categories;
    private Context localContext;
    private final LayoutInflater mInflater;


    public DecorativeSelectionAdapter(Context c, List<DecorativeCategory> categories){
        localContext = c;
        mInflater = LayoutInflater.from(c);
        this.categories = categories;

    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView picture;
        TextView pictureText;

        if(convertView==null){
            // Inflate a new view and keep its child views as tags for reuse
             convertView = mInflater.inflate(R.layout.fr_decorative_selection_item, parent, false);
             picture = convertView.findViewById(R.id.picture);
             pictureText = convertView.findViewById(R.id.picturetext);
             // The child views are kept as tags under their own ids, so recycled tiles skip
             // findViewById.
             convertView.setTag(R.id.picture, picture);
             convertView.setTag(R.id.picturetext, pictureText);

        } else {
            picture = (ImageView) convertView.getTag(R.id.picture);
            pictureText = (TextView) convertView.getTag(R.id.picturetext);
        }

        DecorativeCategory category = categories.get(position);

        //Setting view data
        picture.setTransitionName("dec_cat_transition_"+category.getId());

        // A fresh random opaque colour is drawn on every bind, so a tile's background changes
        // whenever it is rebound.
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        picture.setBackgroundColor(color);


        // Converts 24dp to pixels: at density 2.0 this gives 48px.
        final float scale = localContext.getResources().getDisplayMetrics().density;
        int pixels = (int) (24 * scale);
        // For example, a 1920px display minus a 112px action bar minus 48px leaves 1760px. With 6
        // categories that is 3 parts, so each tile is at least 586px tall.
        int availHeight = ((Activity) localContext).getWindowManager().getDefaultDisplay().getHeight()-getActionBarHeight()-pixels;
        // Two categories share a row's height; a single category takes it whole.
        int parts = Math.max(1, categories.size()/2);
        convertView.findViewById(R.id.main).setMinimumHeight(availHeight/parts);


        // getIdentifier looks the drawable up by name at run time and returns 0 when no resource
        // of that name exists.
        int drawableId =  AppResources.getContext().getResources().getIdentifier("dec_cat_"+category.getId(), "drawable", AppResources.getContext().getPackageName());
        picture.setImageResource(drawableId);
        pictureText.setText(category.getName());

        // Alternate text alignment by position parity
        if(position %2 == 0){
            pictureText.setGravity(Gravity.START);
        } else {
            pictureText.setGravity(Gravity.END);
        }

        return convertView;
    }

    /**
     * First uses the support action bar's measured height. That is 0 before layout, in which case
     * it falls back to the theme's actionBarSize attribute. Below Honeycomb it returns 0 without
     * consulting the theme.
     */
    private int getActionBarHeight() {

        int actionBarHeight = ((AppCompatActivity)localContext).getSupportActionBar().getHeight();
        if (actionBarHeight != 0){
            return actionBarHeight;
        }
        final TypedValue tv = new TypedValue();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            return actionBarHeight;
        }
        if (localContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the theme's dimension to pixels for this display, for example 56dp at
            // density 2.0 gives 112px.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,localContext.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }


}
