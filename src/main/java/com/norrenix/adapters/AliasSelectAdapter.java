/*
 * Backs a single-choice list of aliases, where each row shows a formatted number, an optional
 * status or expiry line and a radio button. The adapter keeps one selected index. Tapping a row
 * stores that row's position and calls notifyDataSetChanged, so every visible row is rebound and
 * only the row whose position equals the index ends up checked. The caller reads the choice back
 * through getSelectedAlias.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.activeandroid.util.Log;
import com.norrenix.R;
import com.norrenix.models.Alias;
import com.norrenix.models.AliasList;
import com.norrenix.utils.StringHelper;

public class AliasSelectAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private AliasList list;
	private String expiresStr;
	private String realNumber;
	/**
	 * Position of the checked row in list. getSelectedAlias reads it directly, so it must be a
	 * valid position whenever the list is non-empty.
	 */
	private int selectedItem = 0;

	public AliasSelectAdapter(Context context, AliasList list, int selectedItem) {
		this.context = context;
		this.expiresStr = context.getString(R.string.expiration_date);
		this.realNumber = context.getString(R.string.real_number);
		layoutInflater = LayoutInflater.from(context);
		this.selectedItem = selectedItem;
		this.list = list;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
		notifyDataSetChanged();
	}

	/**
	 * Returns null for an empty list; otherwise returns the alias at selectedItem.
	 */
	public Alias getSelectedAlias() {
		if (list.size() > 0) {
			return list.get(selectedItem);
		}
		return null;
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.alias_select_item, null, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Alias item = list.get(position);
		viewHolder.text1.setText(StringHelper
				.formatFullNumber(item.getNumber()));
		// A number of "hide", in any case, gets neither the label line nor the countdown line, so
		// only the formatted number is left.
		if ("hide".equalsIgnoreCase(item.getNumber())) {
			viewHolder.text2.setVisibility(View.GONE);
			viewHolder.text3.setVisibility(View.GONE);
		} else {
			// The "real" and "app_sim" types both show the real-number label in place of expiry
			// details.
			if ("real".equalsIgnoreCase(item.getType())) {
				viewHolder.text2.setText(realNumber);
				viewHolder.text2.setVisibility(View.VISIBLE);
				viewHolder.text3.setVisibility(View.GONE);
			} else if ("app_sim".equalsIgnoreCase(item.getType())) {
				viewHolder.text2.setText(realNumber);
				viewHolder.text2.setVisibility(View.VISIBLE);
				viewHolder.text3.setVisibility(View.GONE);
			} else {
				// For any other type, the date line is shown only when formatAliasDate returns a
				// non-null string, which is then placed into the expiration_date format.
				String expDate = StringHelper.formatAliasDate(item.getExp_date());
				if (expDate != null) {
					viewHolder.text2.setText(String.format(expiresStr, expDate));
					viewHolder.text2.setVisibility(View.VISIBLE);
				} else {
					viewHolder.text2.setVisibility(View.GONE);
				}
				// A countdown appears only for values below 5: zero or less shows the expired
				// text, and 1 to 4 picks a plural form. For example, exp 3 is passed as both the
				// quantity and the format argument.
				if (item.getExp() < 5) {
					int exp = item.getExp();
					if (exp <= 0) {
						viewHolder.text3.setText(context.getString(R.string.expired));
					} else {
						viewHolder.text3.setText(context.getResources()
								.getQuantityString(R.plurals.expires_plurals,
										exp, exp));
					}
					viewHolder.text3.setVisibility(View.VISIBLE);
				} else {
					viewHolder.text3.setVisibility(View.GONE);
				}
			}
		}
		Log.d("VESA","selektovano "+selectedItem + position);
		// Button tint lists need API 21, so older devices keep the default radio look. The tint is
		// grey when the button is disabled and the fixed color when it is enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int[][] states = new int[][]{
					// disabled
					new int[]{-android.R.attr.state_enabled},
					// enabled
					new int[]{android.R.attr.state_enabled}
			};
			int[] colors = new int[]{
					Color.GRAY,
					Color.parseColor("#0B85C8")
			};

			ColorStateList myColorStateList = new ColorStateList(states, colors);
			viewHolder.radio.setButtonTintList(myColorStateList);
		}
		// The checked state is set on every bind because a recycled view may come from a row that
		// had the other state.
		if (position == this.selectedItem) {
			viewHolder.radio.setChecked(true);
		} else {
			viewHolder.radio.setChecked(false);
		}

		// The listener is replaced on each bind so that it carries this row's position. The click
		// goes through setSelectedItem, which redraws the whole list.
		viewHolder.alias_item_holder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelectedItem(position);
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row, looked up once and stored in the row's tag.
	 */
	private static class ViewHolder {
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public RadioButton radio;
		public View alias_item_holder;

		public ViewHolder(View view) {
			text1 = (TextView) view.findViewById(R.id.text1);
			text2 = (TextView) view.findViewById(R.id.text2);
			text3 = (TextView) view.findViewById(R.id.text3);
			radio = (RadioButton) view.findViewById(R.id.radio);
			alias_item_holder = view.findViewById(R.id.alias_item_holder);
		}

	}

}
