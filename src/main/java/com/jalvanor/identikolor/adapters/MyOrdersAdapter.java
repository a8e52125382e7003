/*
 * Shows orders in a ListView, one my_orders_row per Order, with the project name, a date and a
 * status badge. The badge colour and text come from the OrderStatus record that
 * OrderStatusDataSource returns for the order's numeric status.
 */
package com.jalvanor.identikolor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.db.OrderStatusDataSource;
import com.jalvanor.identikolor.entities.Order;
import com.jalvanor.identikolor.entities.OrderStatus;
import com.jalvanor.identikolor.utils.DateUtils;

import java.util.List;

public class MyOrdersAdapter extends BaseAdapter {

	private Context context;
	private List<Order> data;

	public MyOrdersAdapter(Context context, List<Order> data) {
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
		return data.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.my_orders_row, null);
		}

		Order t = this.data.get(position);
		TextView orderStatusTextView = (TextView) convertView.findViewById(R.id.order_status_text);
		CardView orderStatusCardView = (CardView) convertView.findViewById(R.id.order_status_container);

		TextView orderNameTextView = (TextView) convertView.findViewById(R.id.order_name);
		TextView dateTextView = (TextView) convertView.findViewById(R.id.order_date);
		long dateLong = t.getTimestamp();
		// The stored timestamp is integer-divided by 1000 before formatting, so a value of
		// 1700000000123 reaches the formatter as 1700000000.
		dateTextView.setText(DateUtils.getInstance().formatAsReadableOnlyDate(dateLong/1000));

		orderNameTextView.setText(t.getProject_name());

		int status = t.getStatus();
		// A new data source is created and queried on every bind, so each row that scrolls into
		// view triggers its own status lookup.
		OrderStatusDataSource os = new OrderStatusDataSource(context);
		OrderStatus orderStatus = os.getOrderStatusByValue(status);
		orderStatusCardView.setCardBackgroundColor(orderStatus.getColor());
		// The status text is white whatever colour the status record gives the card.
		orderStatusTextView.setTextColor(Color.WHITE);
		orderStatusTextView.setText(orderStatus.getDesc());

		return convertView;
	}
}
