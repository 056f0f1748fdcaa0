/*
 * Offers a fixed list of three credit packages, for amounts 5, 10 and 20, and renders each one as
 * a single line of text.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrenix.R;
import com.norrenix.models.CreditItem;

import java.util.ArrayList;
import java.util.List;

public class BuyCreditAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<CreditItem> list = new ArrayList<CreditItem>();

	public BuyCreditAdapter(Context context) {
		super();
		layoutInflater = LayoutInflater.from(context);
		// Each label fills credit_more with the amount twice, once as an int and once as a double,
		// for example 5 and 5.0. The second argument is the package's identifier string, and the
		// amount is repeated as the last argument.
		list.add(new CreditItem(
				String.format(context.getString(R.string.credit_more), 5, 5d),
				"virtualsim_credit_5", 0, 5));
		list.add(new CreditItem(
				String.format(context.getString(R.string.credit_more), 10, 10d),
				"virtualsim_credit_10", 0, 10));
		list.add(new CreditItem(String.format(
				context.getString(R.string.credit_more), 20, 20d),
				"virtualsim_credit_20", 0, 20));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CreditItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.credit_order_item,
					null, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the label is drawn; the other item fields are left for whoever reads getItem.
		viewHolder.text.setText(list.get(position).label);
		return convertView;
	}

	private static class ViewHolder {
		public TextView text;

		public ViewHolder(View view) {
			// Looks up the platform text1 id, so credit_order_item must declare android:id/text1.
			text = (TextView) view.findViewById(android.R.id.text1);
		}
	}
}
