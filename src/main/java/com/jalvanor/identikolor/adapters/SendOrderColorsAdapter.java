/*
 * Shows a list of colours as swatch items in a RecyclerView. Each item gets the colour as its
 * background and the colour code in a contrasting text colour, scaled down for long codes. It can
 * also show a faded texture when the selected product is decorative, and a photo decoded from the
 * colour's stored bytes. Callers can look up the colour at a position and show or hide each item's
 * selection icon through its holder.
 */
package com.jalvanor.identikolor.adapters;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.utils.ColorUtils;

import java.util.List;

public class SendOrderColorsAdapter extends RecyclerView.Adapter<SendOrderColorsAdapter.ViewHolder> {

    /**
     * The list passed to the constructor is stored as given, so the item count and binding always
     * read the caller's current list.
     */
    private List<Color> data;

    public SendOrderColorsAdapter(List<Color> data) {
        this.data = data;
    }

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    // Passing the parent gives the item its layout parameters, and false leaves attaching to
	    // the RecyclerView.
	    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_order_colors_scroll_view_item,
	        parent, false);
	
	    ViewHolder vh = new ViewHolder(view);
	    return vh;
	}

    @Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {

		Color color = data.get(position);
        int colorInt = color.getDefaultColor();
        viewHolder.colorview.setBackgroundColor(colorInt);

        if (color.getCode() != null) {
            viewHolder.colorCode.setText(color.getCode());
            // Longer codes get smaller text so they fit the swatch: 13 or more characters use 6,
            // 10 to 12 use 8, and up to 9 use 12.
            if (color.getCode().length() > 12){
                viewHolder.colorCode.setTextSize(6);
            } else if (color.getCode().length() > 9){
                viewHolder.colorCode.setTextSize(8);
            } else {
                viewHolder.colorCode.setTextSize(12);
            }
        } else {
            // Holders are recycled, so the text is cleared here or the previous item's code would
            // stay visible.
            viewHolder.colorCode.setText("");
        }

        // The text colour is derived from the background so the code stays readable on both light
        // and dark swatches.
        int colorFontInt = ColorUtils.getForegroundColorByBackground(colorInt);
        viewHolder.colorCode.setTextColor(colorFontInt);

        Product product = color.getSelectedProduct();

        //Se il colore è decorativo e quindi presente la texture, la aggiungo all'item
        if (product != null && product.isDecorativo()){
            viewHolder.decorativeTexture.setImageBitmap(product.getTexture());
            viewHolder.decorativeTexture.setAlpha(0.4f);
        } else {
            // Cleared for the same recycling reason, so a plain colour never shows a texture from
            // an earlier decorative item.
            viewHolder.decorativeTexture.setImageBitmap(null);
        }

        //Se il colore ha bisogno della foto di riferimento, la mostro nell'apposito container
        if (color.getImgBytes() != null){
            // The bytes are decoded again on every bind, because no bitmap is cached between
            // calls.
            viewHolder.colorImage.setImageBitmap(BitmapFactory.decodeByteArray(color.getImgBytes(), 0,
                                                 color.getImgBytes().length));
        } else {
            viewHolder.colorImage.setImageBitmap(null);
        }
	}
	
	@Override
	public int getItemCount() {
        return data.size();
    }

    public Color getColorForPosition(int aPosition){

        // A negative position or an empty list returns null instead of reading the list.
        if (aPosition >= 0 && data.size() > 0) {
            return data.get(aPosition);
        }

        return null;
    }

	public class ViewHolder extends RecyclerView.ViewHolder {
	    private View colorview;
	    private TextView colorCode;
        private ImageView decorativeTexture;
        /**
         * Binding never changes this icon, so its visibility stays as the last show or hide call
         * left it, even after the holder is recycled.
         */
        private ImageView selectedItemIcon;
        private ImageView colorImage;

	    public ViewHolder(View itemView) {
	        super(itemView);
	        this.colorview = itemView.findViewById(R.id.colorview);
	        this.decorativeTexture = (ImageView) itemView.findViewById(R.id.decorative_texture);
	        this.colorCode = (TextView)itemView.findViewById(R.id.color_code);
            this.selectedItemIcon = (ImageView) itemView.findViewById(R.id.selected_item_icon);
            this.colorImage = (ImageView) itemView.findViewById(R.id.color_image);
	    }

        public void showSelectColorIcon(){
            this.selectedItemIcon.setVisibility(View.VISIBLE);
        }

        public void hideSelectColorIcon(){
            // GONE removes the icon from the layout, so it takes no space while hidden.
            this.selectedItemIcon.setVisibility(View.GONE);
        }
	}
}
