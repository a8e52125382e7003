/*
 * Lists the products of one decorative category in a RecyclerView and turns taps into events for
 * the context when it is an EventListener. A tap on a row sends "on_decorative_product_choosen"
 * with the category and product, using the owning fragment as source. That fragment is held only
 * through a WeakReference, so the source can be null once it is gone. A tap on a row's info icon
 * sends "on_show_product_infO" with the product. Each image also gets a transition name built from
 * its product's id.
 */
package com.jalvanor.identikolor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.entities.DecorativeCategory;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.fragments.DecorativeProductSelectionFragment;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class DecorativeProductSelectionAdapter extends RecyclerView.Adapter<DecorativeProductSelectionAdapter.ViewHolder> {

    private List<Product>  model;
    private Context context;
    private DecorativeCategory decorativeCategory;
    /**
     * get() returns null once the fragment has been collected, and that null then becomes the
     * event's source.
     */
    private WeakReference<DecorativeProductSelectionFragment> parent;

    public DecorativeProductSelectionAdapter(Context c, List<Product> m, DecorativeCategory decorativeCategory, DecorativeProductSelectionFragment parent){
        this.model = m;
        this.context = c;
        this.decorativeCategory = decorativeCategory;
        this.parent = new WeakReference<DecorativeProductSelectionFragment>(parent);
    }
    @Override
    public DecorativeProductSelectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                           int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.decorative_product_selection_row,
                parent,
                false);
        // The row listener is attached once per holder. It reads the adapter position at click
        // time, so it stays correct when the holder is rebound to another product.
        final ViewHolder vh = new ViewHolder(view);
        //Code for each object of the recycler view
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row being removed or rebound has no position and no product to open.
                if (vh.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                Product product  = model.get(vh.getAdapterPosition());
                if(context instanceof EventListener) {
                    Object[] params = new Object[2];
                    params[0] = decorativeCategory;
                    params[1] = product;
                    EventDelegate event = new EventDelegate("on_decorative_product_choosen", DecorativeProductSelectionAdapter.this.parent.get(), params);
                    ((EventListener) context).onEventDispatch(event);
                }
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(final DecorativeProductSelectionAdapter.ViewHolder holder, int position) {
        // Final so the info-icon listener below can capture it. That listener is replaced on every
        // bind, so it always refers to the product currently shown.
        final Product p = model.get(position);
        holder.productName.setText(p.getName());
        if(p.getDescription()!=null)
            holder.productDesc.setText(p.getDescription());
        else
            holder.productDesc.setText("");

        if(p.getImg()!=null)
            holder.image.setImageBitmap(p.getImg());
        else
            holder.image.setImageBitmap(null);


        // The transition name is the product id as a string, for example id 42 gives "42". It only
        // identifies the image if ids are unique among the rows shown.
        ViewCompat.setTransitionName(holder.image, p.getId() + "");
        holder.showDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context instanceof EventListener) {
                    Object[] params = new Object[1];
                    params[0] = holder.image;
                    // The image view travels in the params array as the event source, alongside
                    // the transition name set above.
                    EventDelegate event = new EventDelegate("on_show_product_infO", params, p);
                    ((EventListener) context).onEventDispatch(event);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null product list shows as an empty list.
        if(model==null) return 0;
        return model.size();
    }

    /**
     * No bounds check: the position must lie within the list.
     */
    public Product getItem(int position) {
        return model.get(position);
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView productName;
        public TextView productDesc;
        public ImageView image;
        public ImageView showDetails;

        public ViewHolder(View itemView) {
            super(itemView);
            productName = (TextView) itemView.findViewById(R.id.product_name);
            productDesc = (TextView) itemView.findViewById(R.id.desc);
            image = (ImageView) itemView.findViewById(R.id.image);
            showDetails = (ImageView) itemView.findViewById(R.id.show_product_info);
        }
    }
}
