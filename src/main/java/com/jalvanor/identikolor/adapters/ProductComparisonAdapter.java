/*
 * Lists products in a RecyclerView for comparison and narrows them by name through a Filter. Two
 * list fields are kept: original is the full set the filter searches, data is what is bound and
 * counted, and setData resets both to the same list. Row clicks hand the product to a Clickable
 * held through a weak reference, while the info button sends an event carrying the row image to
 * the context when it is an EventListener.
 */
package com.jalvanor.identikolor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.interfaces.Clickable;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ProductComparisonAdapter extends RecyclerView.Adapter<ProductComparisonAdapter.ViewHolder> implements Filterable {

        private List<Product> data;
        private List<Product> original;
        private Context context;
        /**
         * Held weakly so the adapter does not by itself keep the click target alive.
         */
        private WeakReference<Clickable> delegate;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView desc;
            public ImageView image;
            public ViewHolder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.name);
                desc = (TextView) view.findViewById(R.id.desc);
                image = (ImageView) view.findViewById(R.id.image);
            }
        }

        public ProductComparisonAdapter(Context context, List<Product> data, Clickable clickable) {
            this.context = context;
            this.data = data;
            this.original = data;
            this.delegate = new WeakReference<>(clickable);
        }

        public void setData(List<Product> data) {
            this.data = data;
            this.original = data;
        }

        @Override
        public int getItemCount() {
            if (data == null) {
                return 0;
            }
            return data.size();
        }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_comparison_list_row, parent, false);
        // Captured by both listeners, which read the holder's adapter position at click time
        // rather than the position it had when created.
        final ViewHolder vh = new ViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Product p = data.get(vh.getAdapterPosition());
                delegate.get().onClick(p);
            }
        });

        view.findViewById(R.id.show_product_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Product p = data.get(vh.getAdapterPosition());
                // The info event is dispatched only when the hosting context implements
                // EventListener; otherwise the tap does nothing.
                if (context instanceof EventListener) {
                    // The row's ImageView travels in the event's argument array, with the product
                    // alongside.
                    EventDelegate dlg = new EventDelegate("on_show_product_infO", new Object[]{vh.image}, p);
                    EventListener eventListener = ((EventListener)context);
                    eventListener.onEventDispatch(dlg);
                }
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product p = data.get(position);

        if (p.getName() != null) {
            holder.name.setText(p.getName());
        } else {
            holder.name.setText("");
        }

        if (p.getDescription() != null) {
            holder.desc.setText(p.getDescription());
        } else {
            holder.desc.setText("");
        }

        if (p.getImg() != null) {
            holder.image.setImageBitmap(p.getImg());
        } else {
            holder.image.setImageBitmap(null);
        }

        // The product id becomes the image's transition name, so a shared-element transition can
        // match this image to its target; id 42 gives the name "42".
        ViewCompat.setTransitionName(holder.image, "" + p.getId());
    }

    public Filter getFilter() {
        // A new Filter is built on each getFilter call; Android runs performFiltering off the main
        // thread and publishResults on it.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                // An empty constraint keeps every product
                List<Product> founded = new ArrayList<>();
                for (Product p : original) {
                    // Matching is a case-insensitive substring test on the name: constraint "bl"
                    // keeps "Blue Grey" and "Noble". Products without a name pass only when the
                    // constraint is empty.
                    if (p.getName() != null && p.getName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || constraint.toString().isEmpty()) {
                        founded.add(p);
                    }
                }
                results.count = founded.size();
                results.values = founded;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Now we have to inform the adapter about the new list filtered
                data = (List<Product>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;

    }

}
