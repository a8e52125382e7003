/*
 * Shows a horizontal set of colour cells for one parent product in a RecyclerView. Each bind
 * paints the cell with the colour, prints its code in a size that shrinks as the code gets longer,
 * overlays the parent's texture when that product is decorative, and shows the colour's image if
 * it has one. Binding does not touch the selection icon. Its visibility is left to whoever calls
 * the holder's showSelectColorIcon and hideSelectColorIcon.
 */
package com.jalvanor.identikolor.adapters;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.utils.ColorUtils;

import java.util.List;

public class DecorativePaintSelectionAdapter extends RecyclerView.Adapter<DecorativePaintSelectionAdapter.ViewHolder> {
    private List<Color> data;
    /**
     * Applies to every cell: its decorative flag and texture decide the overlay for all colours in
     * the list.
     */
    private Product fatherProduct;

    public DecorativePaintSelectionAdapter(List<Color> data, Product fatherProduct){
        this.data = data;
        this.fatherProduct = fatherProduct;
    }

    @NonNull
    @Override
    public DecorativePaintSelectionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.decorative_paint_products_colors_scroll_view_item,
                parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DecorativePaintSelectionAdapter.ViewHolder holder, int position) {
        Color color = data.get(position);
        int defaultColor = color.getDefaultColor();
        holder.colorview.setBackgroundColor(defaultColor);
        if(color.getCode() != null){
            holder.colorCode.setText(color.getCode());
            // Longer codes get smaller text so they fit the cell. More than 12 characters gives
            // 6sp, 10 to 12 gives 8sp, and anything shorter gives 12sp. A 13-character code is
            // drawn at 6sp, an 11-character one at 8sp.
            if(color.getCode().length()>12){
                holder.colorCode.setTextSize(6f);
            } else if(color.getCode().length()>9){
                holder.colorCode.setTextSize(8f);
            } else
                holder.colorCode.setTextSize(12f);
        } else
            holder.colorCode.setText("");
        holder.colorCode.setTextColor(ColorUtils.getForegroundColorByBackground(defaultColor));

        // The texture and image are set when present and cleared otherwise, so a recycled holder
        // keeps nothing an earlier bind set.
        if(fatherProduct != null && fatherProduct.isDecorativo()) {
            holder.decorativeTexture.setImageBitmap(fatherProduct.getTexture());
            holder.decorativeTexture.setAlpha(0.4f);
        } else {
            holder.decorativeTexture.setImageBitmap(null);
        }

        if(color.getImgBytes() != null){
            holder.colorImage.setImageBitmap(BitmapFactory.decodeByteArray(color.getImgBytes(), 0, color.getImgBytes().length));
        } else {
            holder.colorImage.setImageBitmap(null);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Returns null for a negative position or an empty list. A position at or past the list size
     * is not checked here, so callers must keep it below getItemCount().
     */
    public Color getColorForPosition(int position){
        if(position >= 0 && data.size()>0){
            return data.get(position);
        }
        return null;
    }

    /**
     * Not static, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private View colorview;
        private ImageView decorativeTexture;
        private TextView colorCode;
        private ImageView selectedItemIcon;
        private ImageView colorImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            colorview = itemView.findViewById(R.id.colorview);
            decorativeTexture = (ImageView)itemView.findViewById(R.id.decorative_texture);
            colorCode = (TextView)itemView.findViewById(R.id.color_code);
            selectedItemIcon = (ImageView)itemView.findViewById(R.id.selected_item_icon);
            colorImage = (ImageView)itemView.findViewById(R.id.color_image);
        }

        public void showSelectColorIcon(){
            selectedItemIcon.setVisibility(View.VISIBLE);
        }

        public void hideSelectColorIcon(){
            selectedItemIcon.setVisibility(View.GONE);
        }

    }
}
