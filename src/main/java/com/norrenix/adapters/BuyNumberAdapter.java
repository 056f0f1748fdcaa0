/*
 * Lists number entries, each with a name and an optional prefix line, and filters them by name.
 * setNumberList replaces the data, and addNumberList appends to whichever list is current at that
 * moment. The first filter run saves the current list in orig as the unfiltered source, and later
 * runs filter from that saved list. publishResults then swaps the displayed list for the result.
 * Setting orig back to null in setNumberList makes the next filter start from the new data.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norrenix.R;
import com.norrenix.models.BuyNumberItem;

import java.util.ArrayList;
import java.util.List;

public class BuyNumberAdapter extends BaseAdapter implements Filterable {

	private List<BuyNumberItem> numberList;
	private Context context;
	private LayoutInflater layoutInflater;
	private SearchFilter searchFilter;
	/**
	 * The unfiltered list captured by the first filter pass. It is null until that pass runs and
	 * again after each setNumberList call.
	 */
	private List<BuyNumberItem> orig;

	public BuyNumberAdapter(Context context) {
		super();
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		numberList = new ArrayList<BuyNumberItem>();
	}

	/**
	 * Keeps the caller's list object itself, not a copy.
	 */
	public void setNumberList(List<BuyNumberItem> numberList) {
		this.numberList = numberList;
		orig = null;
		notifyDataSetChanged();
	}

	/**
	 * Appends to numberList, which after a filter has run is the filtered result and not orig.
	 */
	public void addNumberList(List<BuyNumberItem> numbers) {
		numberList.addAll(numbers);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return numberList.size();
	}

	@Override
	public BuyNumberItem getItem(int position) {
		return numberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.city_list_item, null, false);
			viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
			viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BuyNumberItem item = numberList.get(position);
		viewHolder.text1.setText(item.name);
		// The prefix line is hidden when the prefix is null or empty.
		if(!TextUtils.isEmpty(item.prefix)){
			viewHolder.text2.setText(item.prefix);
			viewHolder.text2.setVisibility(View.VISIBLE);
		}else{
			viewHolder.text2.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		public TextView text1;
		public TextView text2;
	}

	private class SearchFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// orig is captured only once, so repeated searches narrow from the full list and not
			// from the previous result.
			if (orig == null) {
				orig = numberList;
			}
			final FilterResults result = new FilterResults();
			// With no constraint the whole saved list is returned, so clearing the search text
			// restores every entry.
			if (constraint == null || constraint.length() == 0) {
				result.values = orig;
				result.count = orig.size();
			} else {
				List<BuyNumberItem> filteredList = new ArrayList<BuyNumberItem>();
				for (BuyNumberItem find : orig) {
					// Upper-casing both sides makes the substring match case-insensitive, so "rom"
					// matches "Rome".
					if (find.name.toUpperCase().contains(constraint.toString().toUpperCase())) {
						filteredList.add(find);
					}
				}
				result.values = filteredList;
				result.count = filteredList.size();
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The displayed list becomes the filter output, and the list is redrawn.
			numberList = (List<BuyNumberItem>) results.values;
			notifyDataSetChanged();
		}
	}

	@Override
	public Filter getFilter() {
		// One filter instance is created on first request and reused for the adapter's lifetime.
		if(searchFilter == null){
			searchFilter = new SearchFilter();
		}
		return searchFilter;
	}

}
