/*
 * Backs a RecyclerView of colour swatches, one item per Color entity. Each bind fills the swatch
 * with the colour's default value, prints its code in a size picked from its length with a text
 * colour ColorUtils derives from the swatch, overlays the selected product's texture when that
 * product is decorative, and shows the colour's own image when image bytes exist. The ViewHolder
 * can also show or hide a selection icon.
 */
package com.jalvanor.identikolor.adapters;

import android.graphics.Bitmap;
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

public class PaintSceneColorsAdapter extends RecyclerView.Adapter<PaintSceneColorsAdapter.ViewHolder> {
		private List<Color> data;

		public PaintSceneColorsAdapter(List<Color> data) {
			this.data = data;
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			private View colorview;
			private ImageView decorativeTexture;
			private TextView colorCode;
			private ImageView selectedItemIcon;
			private ImageView colorImage;
		    public ViewHolder(View view) {
		        super(view);
				colorview = view.findViewById(R.id.colorview);
				decorativeTexture = (ImageView) view.findViewById(R.id.decorative_texture);
				colorCode = (TextView) view.findViewById(R.id.color_code);
				selectedItemIcon = (ImageView) view.findViewById(R.id.selected_item_icon);
				colorImage = (ImageView) view.findViewById(R.id.color_image);
		    }

			public void showSelectColorIcon() {
				selectedItemIcon.setVisibility(View.VISIBLE);
			}

			public void hideSelectColorIcon() {
				// GONE takes the icon out of the layout entirely, unlike INVISIBLE, which would
				// keep its space.
				selectedItemIcon.setVisibility(View.GONE);
			}

		}

	@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paint_scene_colors_scroll_view_item, parent, false);
        	return new ViewHolder(view);
    }

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
		    Color currentSpot = data.get(position);

			int bgColor = currentSpot.getDefaultColor();
			holder.colorview.setBackgroundColor(bgColor);

			if (currentSpot.getCode() != null) {
				holder.colorCode.setText(currentSpot.getCode());
				// Longer codes get smaller text: a code of 13 or more characters uses size 6, 10
				// to 12 characters size 8, and up to 9 characters size 12; an 11-character code
				// falls into the second branch and gets 8.
				if (currentSpot.getCode().length() > 12) {
					holder.colorCode.setTextSize(6);
				} else if (currentSpot.getCode().length() > 9) {
					holder.colorCode.setTextSize(8);
				} else {
					holder.colorCode.setTextSize(12);
				}
			} else {
				holder.colorCode.setText("");
			}

			holder.colorCode.setTextColor(ColorUtils.getForegroundColorByBackground(bgColor));

			Product selectedProduct = currentSpot.getSelectedProduct();
			if (selectedProduct != null && selectedProduct.isDecorativo()) {
				holder.decorativeTexture.setImageBitmap(selectedProduct.getTexture());
				// The texture sits at 40% opacity over the swatch background.
				holder.decorativeTexture.setAlpha(0.4f);
			} else {
				// Every other case clears the texture, including a recycled holder that showed one
				// before.
				holder.decorativeTexture.setImageBitmap(null);
			}
			if (currentSpot.getImgBytes() != null) {
				// The bitmap is decoded from the stored bytes on every bind, with no caching.
				Bitmap bitmap = BitmapFactory.decodeByteArray(currentSpot.getImgBytes(), 0, currentSpot.getImgBytes().length);
				holder.colorImage.setImageBitmap(bitmap);
			} else {
				holder.colorImage.setImageBitmap(null);
			}
		}

	@Override
	public int getItemCount() {
	    return data.size();
	}



	/**
	 * @param position position of the item in our RecyclerView
	 * @return Color item at that position, or null for a negative position or an empty list
	 */
	public Color getColorForPosition(int position) {
		if (position < 0 || data.size() <= 0) {
			return null;
		}
		return data.get(position);
	}


}
