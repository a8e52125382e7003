/*
 * Feeds a ListView with the rows of an order already sent, using the same row layout as the
 * unsent-order list. Each OrderRow holds only product and colour keys. For every row shown,
 * getView loads both records from their data sources and fills the row from them and from the
 * row's own area and note. The quantity is the painted area divided by the product's yield,
 * rounded half-up to two decimals.
 */
package com.jalvanor.identikolor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.db.ColorDataSource;
import com.jalvanor.identikolor.db.ProductDataSource;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.OrderRow;
import com.jalvanor.identikolor.entities.Product;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/***
 * 
 * Adapter per la presentazione degli articoli di un ordine inviato.
 * 
 */
public class SentWebOrderAdapter extends WebOrderAdapter{

	private Context context;
	private List<OrderRow> data;
	
	public SentWebOrderAdapter(Context context, List<OrderRow> data) {
		this.context = context;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		
		// A null list is shown as an empty list, so no row is requested.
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
		// The row id comes from the order row's own key, not from the product or colour.
		return data.get(position).getId_row();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		
		//se la row non è ancora stata inizializzata...
		if(view == null){
			LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Same layout as the unsent-order adapter, so both lists show the same fields in the
			// same places.
			view = inflater.inflate(R.layout.send_web_order_row, null);
		}
		
		OrderRow currentOrderRow = data.get(position);
		
		TextView qta = (TextView)view.findViewById(R.id.qta);
		TextView unit = (TextView)view.findViewById(R.id.unit);
		TextView product = (TextView)view.findViewById(R.id.product);
		TextView productCode = (TextView)view.findViewById(R.id.product_code);
		TextView colorMain = (TextView)view.findViewById(R.id.color);
		TextView colorCodeMain = (TextView)view.findViewById(R.id.color_code);
		TextView userDescription = (TextView)view.findViewById(R.id.user_description);
		
        // Calcolo della quantità di prodotto
        Product productCurrentRow = new ProductDataSource(context).getByKey(currentOrderRow.getFkproduct());
        Color colorCurrentRow = new ColorDataSource(context).getByKey(currentOrderRow.getFkcolor());
        // A missing painted area counts as zero. Otherwise, for example, 30 divided by a yield of
        // 12 gives 2.5, shown as 2.50.
        Double grantedQta = (currentOrderRow.getPaint_area() == null ? 0d : currentOrderRow.getPaint_area().doubleValue())
                                                                    / productCurrentRow.getResa();

        // Formattazione della quantità
        final DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		
		qta.setText(decimalFormat.format(grantedQta));
		unit.setText(productCurrentRow.getResaUnit());
		product.setText(productCurrentRow.getName());
		productCode.setText(productCurrentRow.getCode());
		colorMain.setText(colorCurrentRow.getName());
		colorCodeMain.setText(colorCurrentRow.getCode());
		// The note comes from the order row, not from the colour record.
		userDescription.setText(currentOrderRow.getUser_description());
		
		return view;
	}
}
