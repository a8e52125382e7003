/*
 * Feeds a ListView with a mixed list of search results, where each entry is either a Color or a
 * Product entity. getView inflates global_search_row only when no row is recycled, then fills it
 * by entity type: a coloured badge with a type label, the result name and, for decorative colours,
 * the name of the linked product. getItemId reads the id from whichever entity type sits at the
 * position.
 */
package com.jalvanor.identikolor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.utils.ColorUtils;

import java.util.List;

public class GlobalSearchAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds Color and Product objects side by side; a null list makes the adapter report zero
	 * rows.
	 */
	private List<Object> data;

	public GlobalSearchAdapter(Context context, List<Object> data) {
		this.context = context;
		this.data = data;
	}

	public int getCount() {
		if (data == null) {
			return 0;
		}
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Entries of any other type get id 0.
		if (data.get(position) instanceof Color) {
			return ((Color)data.get(position)).getId();
		}
		else if (data.get(position) instanceof Product) {
			return ((Product)data.get(position)).getId();
		}
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.global_search_row, null);
		}

		Object t = this.data.get(position);
		TextView resultTypeTextView = (TextView) convertView.findViewById(R.id.result_type_text);
		CardView resultTypeContainerView = (CardView) convertView.findViewById(R.id.result_type_container);
		TextView resultNameTextView = (TextView) convertView.findViewById(R.id.result_name);
		TextView resultLinkedProductNameTextView = (TextView) convertView.findViewById(R.id.linked_product_name);

		if (t instanceof Color) {
			Color ot = (Color)t;
			// A zero getFkgrid marks a decorative colour, which gets the decorative badge and its
			// joined product name; any other value is shown as paint.
			if (ot.getFkgrid() == 0) {
				int bg = ContextCompat.getColor(context, R.color.decorative_color);
				// The badge text colour is derived from the badge background by ColorUtils rather
				// than fixed, and the same pattern repeats for each badge type.
				resultTypeTextView.setTextColor(ColorUtils.getForegroundColorByBackground(bg));
				resultTypeContainerView.setCardBackgroundColor(bg);
				resultTypeTextView.setText(R.string.decorative);
				resultNameTextView.setText(ot.getName());
				resultLinkedProductNameTextView.setText(ot.getJoinProductName());
			}
			else {
				int bg = ContextCompat.getColor(context, R.color.paint);
				resultTypeTextView.setTextColor(ColorUtils.getForegroundColorByBackground(bg));
				resultTypeContainerView.setCardBackgroundColor(bg);
				resultTypeTextView.setText(R.string.paint);
				resultNameTextView.setText(ot.getName());
				// Cleared explicitly because convertView may be a recycled row that last showed a
				// decorative colour's product name.
				resultLinkedProductNameTextView.setText("");
			}
		}
		if (t instanceof Product) {
			// Products use the product badge and, like paint, leave the linked product line empty.
			int bg = ContextCompat.getColor(context, R.color.product);
			resultTypeTextView.setTextColor(ColorUtils.getForegroundColorByBackground(bg));
			resultTypeContainerView.setCardBackgroundColor(bg);
			Product ot = (Product)t;
			resultTypeTextView.setText(R.string.product);
			resultNameTextView.setText(ot.getName());
			resultLinkedProductNameTextView.setText("");
		}

		return convertView;
	}
}
