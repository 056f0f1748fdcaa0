/*
 * Shows the user's aliases as rows, each with a formatted number, either a real-number label or
 * expiry details, a default marker, a color tint on a SIM icon and a status square. The owner
 * supplies data through setList, which copies the entries into the adapter's own list and triggers
 * a redraw. getView then inflates or recycles a row and fills it from that list.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrenix.R;
import com.norrenix.models.Alias;
import com.norrenix.models.AliasList;
import com.norrenix.utils.AliasHelper;
import com.norrenix.utils.StringHelper;

public class AliasesAdapter extends BaseAdapter {

	private Context context;
	private AliasList list;
	/**
	 * Status values are matched case-insensitively in getView; only the first two get a color of
	 * their own.
	 */
	final String statuses[] = {"AVAILABLE", "BUSY", "UNREACHABLE"};
	private LayoutInflater layoutInflater;
	private String expiresStr;
	private String realNumber;

	public AliasesAdapter(Context context) {
		this.context = context;
		this.expiresStr = context.getString(R.string.expiration_date);
		this.realNumber = context.getString(R.string.real_number);
		layoutInflater = LayoutInflater.from(context);
	    list = new AliasList();
	}

	/**
	 * Copies into the adapter's existing list instead of keeping the caller's, so later changes to
	 * the argument do not reach the adapter until setList is called again.
	 */
	public void setList(AliasList list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Alias getItem(int position) {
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
			convertView = layoutInflater.inflate(
					R.layout.alias_item, null, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Alias item = list.get(position);
		viewHolder.text1.setText(StringHelper.formatFullNumber(item.getNumber()));
		// Real phones and alias SIMs, as AliasHelper decides, get the real-number label and no
		// expiry lines.
		if(AliasHelper.isRealPhone(item) || AliasHelper.isAliasSim(item)){
			viewHolder.text2.setText(realNumber);
			viewHolder.text2.setVisibility(View.VISIBLE);
			viewHolder.text3.setVisibility(View.GONE);
		}else{
			String expDate = StringHelper.formatAliasDate(item.getExp_date());
			if(expDate!=null){
				viewHolder.text2.setText(String.format(expiresStr, expDate));
				viewHolder.text2.setVisibility(View.VISIBLE);
			}else{
				viewHolder.text2.setVisibility(View.GONE);
			}
			// A countdown is shown only for values below 5: 0 or less shows the expired text, and
			// otherwise, for example, 2 selects the plural form for 2 and inserts 2.
			if(item.getExp()<5){
				int exp = item.getExp();
				if(exp<=0){
					viewHolder.text3.setText(context.getString(R.string.expired));
				}else{
					viewHolder.text3.setText(context.getResources().getQuantityString(R.plurals.expires_plurals, exp, exp));
				}
				viewHolder.text3.setVisibility(View.VISIBLE);
			}else{
				viewHolder.text3.setVisibility(View.GONE);
			}
		}
		
		// Only an isDefault of "1" shows the marker icon; any other value, null included, clears
		// it with a transparent image.
		if ( "1".equalsIgnoreCase(list.get(position).getIsDefault())) {
			viewHolder.icon.setImageResource(R.drawable.profile_buy_phone);
		} else{
			viewHolder.icon.setImageResource(android.R.color.transparent);
		}

		// The color string goes through Color.parseColor, so it must be in a form that method
		// accepts, such as #RRGGBB.
		if(item.getColor() != null) {
			int color = Color.parseColor(item.getColor());
			viewHolder.sim_card.setColorFilter(color);
		}
		// AVAILABLE is green and BUSY is yellow; every other value, UNREACHABLE and null included,
		// is grey.
		if(statuses[0].equalsIgnoreCase(item.getStatus())){
			viewHolder.status.setBackgroundResource(R.drawable.green_square);
		}else if(statuses[1].equalsIgnoreCase(item.getStatus())){
			viewHolder.status.setBackgroundResource(R.drawable.yellow_square);
		}else{
			viewHolder.status.setBackgroundResource(R.drawable.grey_square);
		}
		return convertView;
	}

	/**
	 * Holds the child views of one alias_item row, found once and kept in the row's tag.
	 */
	private static class ViewHolder {
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public ImageView icon;
		public ImageView sim_card;
		public View status;

		public ViewHolder(View view) {
			text1 = (TextView) view.findViewById(R.id.text1);
			text2 = (TextView) view.findViewById(R.id.text2);
			text3 = (TextView) view.findViewById(R.id.text3);
			icon = (ImageView) view.findViewById(R.id.icon);
			sim_card =(ImageView) view.findViewById(R.id.sim_card);
			status = view.findViewById(R.id.status);
		}

	}

}
