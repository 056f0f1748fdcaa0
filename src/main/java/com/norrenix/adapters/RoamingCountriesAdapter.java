/*
 * Shows country names in a list that a search query can narrow. dataSet is the list on screen and
 * orig is the full list that searches run against. Both start as the same list object. The filter
 * keeps the items whose names contain the query, ignoring case, and publishResults makes those
 * items the new dataSet. An empty query brings back the full list.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norrenix.R;
import com.norrenix.models.RoamingCountryItem;

import java.util.ArrayList;
import java.util.List;

public class RoamingCountriesAdapter extends BaseAdapter implements Filterable {
    private int lastPosition = -1;
    private List<RoamingCountryItem> dataSet;
    /**
     * Left unchanged by filtering, so clearing the query can restore every country.
     */
    private List<RoamingCountryItem> orig;
    private SearchFilter searchFilter;

    Context mContext;

    public RoamingCountriesAdapter(List<RoamingCountryItem> dataSet, Context context) {
        this.dataSet = dataSet;
        this.orig = dataSet;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current, possibly filtered, list, so one country can have
        // different ids before and after a search.
        return position;
    }

    public List<RoamingCountryItem> getDataSet() {
        return dataSet;
    }

    /**
     * Replaces only the displayed list. orig is left as it is and the view is not notified here,
     * so the next search still runs against orig.
     */
    public void setDataSet(List<RoamingCountryItem> dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        final View result;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with attachToRoot false gives the row the parent's layout
            // parameters without adding it to the parent yet.
            result = LayoutInflater.from(mContext).inflate(R.layout.add_packet_list_item, parent, false);
            viewHolder.txtName = (TextView) result.findViewById(R.id.county_name);
            result.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        lastPosition = position;
        viewHolder.txtName.setText(dataSet.get(position).getItemName());
        return result;
    }

    @Override
    public Filter getFilter() {
        // Created the first time it is asked for, then the same filter is reused for every query.
        if (searchFilter == null)
            searchFilter = new SearchFilter();

        return searchFilter;
    }

    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // If orig is null, the current displayed list is used as the source instead.
            if(orig == null)
                orig = dataSet;

            FilterResults results = new FilterResults();

            // if constraint is not valid, set the value of original
            if (constraint == null || constraint.length() == 0)
            {
                results.values = orig;
                results.count = orig.size();
            }
            else
            {
                List<RoamingCountryItem> result_data = new ArrayList<>();
                for (RoamingCountryItem item : orig)
                {
                    // Both sides are upper-cased, so the query "swe" matches "Sweden": "SWEDEN"
                    // contains "SWE".
                    String itemName = item.getItemName().toUpperCase();
                    //add the item to a temporary list, if it contains the query string
                    if (itemName.contains( constraint.toString().toUpperCase() ))
                        result_data.add(item);
                }
                results.values = result_data;
                results.count = result_data.size();
            }
            Log.d("VESA", "" + results.values);

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering. The results become the displayed list,
            // while orig stays the full list.
            dataSet = (List<RoamingCountryItem>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean equals(Object obj){
        if(obj == null)
            return false;

        return true;
    }

    private static class ViewHolder {
        TextView txtName;
    }
}
