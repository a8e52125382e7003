/*
 * Binds each colour in the shared KartModel colour list to a card row and turns taps on that row
 * into actions. getView fills a row from one Color: its swatch, an optional decoded image, the
 * chosen product's name, and the quantity needed. It also wires click listeners that do one of
 * three things: dispatch an EventDelegate to the context when it is an EventListener, open
 * ColorNameDialogFragment, or remove the colour from the model. The adapter holds no list of its
 * own and reads the model's list on every call. The dialog calls back through onCloseDialog, which
 * rebinds the rows.
 */
package com.jalvanor.identikolor.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.fragments.ColorNameDialogFragment;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.utils.ColorUtils;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Serves as the dialog's listener, so a ColorNameDialogFragment opened from a row can ask this
 * adapter to refresh when it closes.
 */
public class ColorKartAdapter extends BaseAdapter implements ColorNameDialogFragment.MyDialogListener {
    /**
     * Comes from KartModel.getInstance(), and every count, bind and delete goes through its
     * getColorsList().
     */
    private KartModel model;
    /**
     * Doubles as the inflater source and as the event target. It is cast to EventListener,
     * FragmentActivity or Activity depending on the action, so it must be an activity that fits
     * the branch taken.
     */
    private Context context;

    public ColorKartAdapter(Context c){
        context = c;
        model = KartModel.getInstance();
    }


    @Override
    public int getCount() {
        // With no list yet, the adapter reports zero rows instead of dereferencing null.
        if(model.getColorsList() ==null) return 0;
        return model.getColorsList().size();
    }

    @Override
    public Object getItem(int position) {
        return model.getColorsList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift for every row after a deleted one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when there is nothing to recycle. Every view below is set on
        // both branches of each if, so a reused row keeps nothing from the colour it showed
        // before.
        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.color_list_row, null);
        }

        final Color color = model.getColorsList().get(position);
        View colorSelected = convertView.findViewById(R.id.color_selected);
        ImageView colorImage = (ImageView)convertView.findViewById(R.id.color_image);
        ImageView decorative_texture = (ImageView)convertView.findViewById(R.id.decorative_texture);
        TextView productTxt = (TextView)convertView.findViewById(R.id.product_txt);
        ImageView colorQtaIcon = (ImageView) convertView.findViewById(R.id.color_qta_icon);
        TextView colorQta = (TextView)convertView.findViewById(R.id.color_qta);
        View colorTypeCheck = convertView.findViewById(R.id.color_type_check);

        ImageView deleteColor = (ImageView)convertView.findViewById(R.id.delete_color);
        TextView colorName = (TextView)convertView.findViewById(R.id.color_name);
        ImageView editColorName = convertView.findViewById(R.id.edit_color_name);

        CardView card = (CardView)convertView.findViewById(R.id.card);
        final View colorNameArea = convertView.findViewById(R.id.color_name_area);
        ImageView productTxtChange = (ImageView) convertView.findViewById(R.id.product_txt_change);

        // The image is decoded from bytes on each bind. Without bytes it is cleared, so a recycled
        // row does not show another colour's picture.
        if(color.getImgBytes() != null) {
            colorImage.setImageBitmap(BitmapFactory.decodeByteArray(color.getImgBytes(), 0, color.getImgBytes().length));
        } else {
            colorImage.setImageBitmap(null);
        }
        colorSelected.setBackgroundColor(color.getDefaultColor());
        Product selectedProduct = color.getSelectedProduct();
        // Text and icon tints are picked from the swatch colour, so they stay readable against it.
        productTxt.setTextColor(ColorUtils.getForegroundColorByBackground(color.getDefaultColor()));
        productTxtChange.setColorFilter(ColorUtils.getForegroundColorByBackground(color.getDefaultColor()));
        productTxtChange.setAlpha(0.7f);

        if(selectedProduct != null){
            productTxt.setText(selectedProduct.getName());
            productTxt.setAlpha(1f);
            colorQtaIcon.setVisibility(View.VISIBLE);
            colorQta.setVisibility(View.VISIBLE);
            // The quantity is the colour's surface divided by the product's yield, with a missing
            // surface counted as 0. For example, 7 over a yield of 3 is 2.333…, which HALF_UP to
            // two places prints as "2.33" followed by the yield unit.
            Double qta = (color.getSupQta() == null ? 0.0 : color.getSupQta());
            qta = qta / selectedProduct.getResa();
            DecimalFormat df2 = new DecimalFormat("0.00");
            df2.setRoundingMode(RoundingMode.HALF_UP);
            colorQta.setText("" + df2.format(qta) +" "+selectedProduct.getResaUnit());
            // A decorative product overlays its texture at 40% and hides the change-product icon.
            // The click handlers below also send decorative products to the calculator instead of
            // the product list.
            if(selectedProduct.isDecorativo()){
                decorative_texture.setImageBitmap(selectedProduct.getTexture());
                decorative_texture.setAlpha(0.4f);
                productTxtChange.setVisibility(View.GONE);
            } else {
                decorative_texture.setImageBitmap(null);
                decorative_texture.setAlpha(0f);
                productTxtChange.setVisibility(View.VISIBLE);
                productTxtChange.setAlpha(0.5f);
            }
        } else {
            // With no product chosen, the row shows a dimmed placeholder and hides the quantity
            // and change icon.
            productTxt.setText(R.string.choose_product_dots);
            productTxt.setAlpha(0.5f);
            decorative_texture.setImageBitmap(null);
            decorative_texture.setAlpha(0f);
            colorQtaIcon.setVisibility(View.GONE);
            colorQta.setVisibility(View.GONE);
            productTxtChange.setVisibility(View.GONE);
        }
        // A non-empty user description replaces the placeholder title and hides the edit icon.
        // Both null and "" fall to the placeholder branch.
        if(color.getUserDescription()!=null && !color.getUserDescription().equals("")){
            colorName.setText(""+color.getUserDescription());
            editColorName.setVisibility(View.GONE);
            colorName.setAlpha(0.8f);
            editColorName.setAlpha(0.8f);
        } else {
            colorName.setText(R.string.color_name_dialog_title);
            editColorName.setVisibility(View.VISIBLE);
            colorName.setAlpha(0.5f);
            editColorName.setAlpha(0.3f);
        }

        int foregroundColor = ColorUtils.getForegroundColorByBackground(color.getDefaultColor());
        colorQtaIcon.setColorFilter(foregroundColor);
        colorQtaIcon.setAlpha(0.5f);
        colorQta.setTextColor(foregroundColor);
        colorQta.setAlpha(0.5f);

        // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift
        // between checked and unchecked rows.
        if(color.isChecked())
            colorTypeCheck.setVisibility(View.VISIBLE);
        else
            colorTypeCheck.setVisibility(View.INVISIBLE);


        // The two conditions in this handler are complements, so exactly one event fires. With no
        // product or a non-decorative one, it asks the host to choose a product for this colour.
        // With a decorative one, it opens the paint calculator with the colour and a WeakReference
        // to this adapter, which does not keep the adapter reachable.
        productTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(color.getSelectedProduct()==null || !color.getSelectedProduct().isDecorativo()) {
                    if (context instanceof EventListener) {
                        EventDelegate event = new EventDelegate("on_colordb_choosen", ColorKartAdapter.this, color);
                        ((EventListener) context).onEventDispatch(event);
                    }
                }

                if(color.getSelectedProduct()!=null && color.getSelectedProduct().isDecorativo()){
                    Object[] params = new Object[2];
                    params[0] = color;
                    params[1] =  new WeakReference<ColorKartAdapter>(ColorKartAdapter.this);
                    EventDelegate event = new EventDelegate("show_paint_calculato", this, params);
                    ((EventListener) context).onEventDispatch(event);
                }
            }
        });

        // Uses the same guard as the product text. The icon is only visible for non-decorative
        // products anyway, so a tap here always leads to product selection.
        productTxtChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(color.getSelectedProduct()==null || !color.getSelectedProduct().isDecorativo()) {
                    if (context instanceof EventListener) {
                        EventDelegate event = new EventDelegate("on_colordb_choosen", ColorKartAdapter.this, color);
                        ((EventListener) context).onEventDispatch(event);
                    }
                }
            }
        });

        // Opens the naming dialog with the colour serialised into its arguments and this adapter
        // as listener. executePendingTransactions makes the show take effect at once instead of on
        // a later frame.
        colorNameArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorNameDialogFragment g = new ColorNameDialogFragment(ColorKartAdapter.this);
                Bundle args = new Bundle();
                args.putSerializable(ColorNameDialogFragment.COLOR, color);

                g.setArguments(args);
                g.show(((FragmentActivity)context).getSupportFragmentManager(), "name_dialog");
                ((FragmentActivity)context).getSupportFragmentManager().executePendingTransactions();
            }
        });

        // List.remove(Object) removes the first element equal to this colour. Marking the model
        // dirty, refreshing the list and invalidating the options menu keep the list and the menu
        // in step with the new content.
        deleteColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.getColorsList().remove(color);
                model.setDirty(true);
                ColorKartAdapter.this.notifyDataSetChanged();
                ((Activity)context).invalidateOptionsMenu();
            }
        });

        // A tap on the card goes to the calculator once a product is chosen, and to product
        // selection while none is.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(color.getSelectedProduct() != null){
                    Object[] params = new Object[2];
                    params[0] = color;
                    params[1] =  new WeakReference<ColorKartAdapter>(ColorKartAdapter.this);
                    EventDelegate event = new EventDelegate("show_paint_calculato", this, params);
                    ((EventListener) context).onEventDispatch(event);
                } else {
                    if(context instanceof EventListener){
                        EventDelegate event = new EventDelegate("on_colordb_choosen", ColorKartAdapter.this, color);
                        ((EventListener) context).onEventDispatch(event);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Rebinds every row, so a name edited in the dialog shows straight away.
     */
    @Override
    public void onCloseDialog() {
        this.notifyDataSetChanged();
    }


    /**
     * Builds a context menu for the Color stored in the view's tag. Changing the product is
     * disabled when that colour has a decorative product.
     */
    private void showPopupMenu(final View v) {
        final Color item = (Color)v.getTag();
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.color_list_context_menu, popup.getMenu());
        if(item.getSelectedProduct() != null && item.getSelectedProduct().isDecorativo()){
            popup.getMenu().findItem(R.id.product_change).setEnabled(false);
        } else {
            popup.getMenu().findItem(R.id.product_change).setEnabled(true);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Each handled item returns true to consume the click. An unknown id falls through
                // to false.
                switch (menuItem.getItemId()) {
                    case R.id.menu_delete:
                        model.getColorsList().remove(item);
                        model.setDirty(true);
                        ColorKartAdapter.this.notifyDataSetChanged();
                        ((Activity)context).invalidateOptionsMenu();
                        return true;
                    case R.id.product_change:
                        // Unlike the row taps, this branch asks for a new product only when one is
                        // already chosen and is not decorative.
                        if(item.getSelectedProduct()!=null && !item.getSelectedProduct().isDecorativo()) {
                            if (context instanceof EventListener) {
                                EventDelegate event = new EventDelegate("on_colordb_choosen", this, item);
                                ((EventListener) context).onEventDispatch(event);
                            }
                        }
                        return true;
                    case R.id.calc_qta:
                        if(context instanceof EventListener) {
                            Object[] params = new Object[2];
                            params[0] = item;
                            params[1] =  new WeakReference<ColorKartAdapter>(ColorKartAdapter.this);
                            EventDelegate event = new EventDelegate("show_paint_calculato", this, params);
                            ((EventListener) context).onEventDispatch(event);
                        }
                        popup.dismiss();
                        return true;
                    case R.id.product_details:
                        if(context instanceof EventListener) {
                            Product selectedProduct = item.getSelectedProduct();
                            EventDelegate event = new EventDelegate("on_show_product_infO", this, selectedProduct);
                            ((EventListener) context).onEventDispatch(event);
                        }
                        return true;
                    case R.id.menu_modify:
                        if(item != null){
                            ColorNameDialogFragment g = new ColorNameDialogFragment(ColorKartAdapter.this);
                            Bundle args = new Bundle();
                            args.putSerializable(ColorNameDialogFragment.COLOR, item);
                            // Besides the colour, the dialog gets "reload_color_kart" as the event
                            // to raise when it closes.
                            args.putSerializable(ColorNameDialogFragment.EVENT_ON_CLOSE, "reload_color_kart");
                            g.setArguments(args);
                            g.show(((FragmentActivity)ColorKartAdapter.this.context).getSupportFragmentManager(), "name_dialog");
                            ((FragmentActivity) context).getSupportFragmentManager().executePendingTransactions();
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        popup.show();

    }
}
