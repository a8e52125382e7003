/*
 * Feeds a ListView with the colours of an order that has not been sent yet. Each row shows a
 * product quantity and unit, the product name and code, the colour name and code, and the user's
 * note. The quantity is the colour's area divided by the selected product's yield, rounded to two
 * decimals. Each Color must have a selected product, because its fields are read without a null
 * check.
 */
package com.jalvanor.identikolor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.entities.Color;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 
 * Adapter per la presentazione degli articoli nell'ordine da inviare.
 * 
 */
public class SendWebOrderAdapter extends WebOrderAdapter{

	private Context context;
	private List<Color> data;
	
	public SendWebOrderAdapter(Context context, List<Color> data) {
		
		super();
		this.context = context;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		
		// A null list is shown as an empty list, so getItem and getView are not asked for any row.
		if(data == null){
			return 0;
		}else{
			return data.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the colour's own id.
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {

		// An old row view is reused when the list offers one. Otherwise the row layout is inflated
		// without a parent.
		if(view == null){
			LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.send_web_order_row, null);
		}
		
		Color currentColor = data.get(position);
		
		TextView qta = (TextView)view.findViewById(R.id.qta);
		TextView unit = (TextView)view.findViewById(R.id.unit);
		TextView product = (TextView)view.findViewById(R.id.product);
		TextView productCode = (TextView)view.findViewById(R.id.product_code);
		TextView colorMain = (TextView)view.findViewById(R.id.color);
		TextView colorCodeMain = (TextView)view.findViewById(R.id.color_code);
		TextView userDescription = (TextView)view.findViewById(R.id.user_description);
		
		// A missing area counts as zero, so the row shows 0.00.
		final Double supQta = currentColor.getSupQta() != null ? currentColor.getSupQta().doubleValue() : 0d;
		final Double resa = currentColor.getSelectedProduct().getResa();
		// For example, an area of 25 with a yield of 10 gives 2.5, shown as 2.50.
		final Double granted = supQta / resa; 
		
		final DecimalFormat df = new DecimalFormat("0.00");
		// HALF_UP rounds an exact half away from zero, so 0.125 (an area of 1 with a yield of 8)
		// shows as 0.13, where the default half-even mode would give 0.12.
		df.setRoundingMode(RoundingMode.HALF_UP);
		
		qta.setText(df.format(granted));
		unit.setText(currentColor.getSelectedProduct().getResaUnit());
		product.setText(currentColor.getSelectedProduct().getName());
		productCode.setText(currentColor.getSelectedProduct().getCode());
		colorMain.setText(currentColor.getName());
		colorCodeMain.setText(currentColor.getCode());
		userDescription.setText(currentColor.getUserDescription());
		
		return view;
	}
}
