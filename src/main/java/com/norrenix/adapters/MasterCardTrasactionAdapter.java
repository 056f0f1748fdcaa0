/*
 * Backs a ListView of card transactions and adds a case-insensitive description search. dataSet is
 * what getView shows and orig is the unfiltered list; the filter reads orig and publishes a new
 * dataSet, while setDataSet resets both. Each row shows the id, time, description and an amount
 * whose sign and color come from the direction code and the sign of the local amount.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norrenix.R;
import com.norrenix.models.transactionsMC;

import java.util.ArrayList;
import java.util.List;

public class MasterCardTrasactionAdapter extends BaseAdapter implements Filterable {

    private List<transactionsMC> dataSet;
    Context mContext;
    private SearchFilter searchFilter;
    /**
     * Unfiltered source for SearchFilter; the constructor and setDataSet point it at the same list
     * as dataSet.
     */
    private List<transactionsMC> orig;
    private int lastPosition = -1;

    // View lookup cache
    private static class ViewHolder {
        TextView transaction_id, transaction_time, description, amount_local;
    }

    public MasterCardTrasactionAdapter(List<transactionsMC> data, Context context) {
        this.dataSet = data;
        this.orig = data;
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
        // The position doubles as the id, so ids change when filtering changes the shown list.
        return position;
    }

    public List<transactionsMC> getDataSet() {
        return dataSet;
    }

    /**
     * Replaces both the shown and the unfiltered list, dropping any filter result.
     */
    public void setDataSet(List<transactionsMC> data) {
        this.dataSet = data;
        this.orig = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A new row is inflated only when there is no view to recycle; the holder stored as the
        // tag lets recycled rows skip findViewById.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.master_card_transaction_list_item, parent, false);
            viewHolder.transaction_id = (TextView) convertView.findViewById(R.id.transaction_id);
            viewHolder.transaction_time = (TextView) convertView.findViewById(R.id.transaction_time);
            viewHolder.description = (TextView) convertView.findViewById(R.id.description);
            viewHolder.amount_local = (TextView) convertView.findViewById(R.id.amount_local);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        lastPosition = position;

        // Every field read below must be non-null, and amount_local, plus amount for non-RSD rows,
        // must parse with Double.parseDouble.
        viewHolder.transaction_id.setText(dataSet.get(position).transaction_id);
        viewHolder.transaction_time.setText(dataSet.get(position).transaction_time);
        viewHolder.description.setText(dataSet.get(position).description);

        // Outgoing money is a "d" entry with a positive local amount or a "c" entry with a
        // negative one; it is shown in dark red with a leading minus, and everything else in
        // black. Both branches print absolute values as doubles, e.g. "d" with "150" in RSD gives
        // "-150.0 RSD". Other currencies append the original amount, e.g. "-150.0 RSD ~ -1.28
        // EUR".
        if((dataSet.get(position).direction.equals("d") && Double.parseDouble(dataSet.get(position).amount_local) > 0)
        ||(dataSet.get(position).direction.equals("c") && Double.parseDouble(dataSet.get(position).amount_local) < 0)) {
            viewHolder.amount_local.setTextColor(Color.parseColor("#800000"));
            if(dataSet.get(position).currency.equals("RSD"))
            viewHolder.amount_local.setText("-" + Math.abs(Double.parseDouble(dataSet.get(position).amount_local)) + " " + dataSet.get(position).currency);
            else
                viewHolder.amount_local.setText("-" + Math.abs(Double.parseDouble(dataSet.get(position).amount_local)) + " RSD ~ " + "-" +Math.abs(Double.parseDouble(dataSet.get(position).amount)) + " " + dataSet.get(position).currency);
        } else {
            viewHolder.amount_local.setTextColor(Color.parseColor("#000000"));
            if(dataSet.get(position).currency.equals("RSD"))
            viewHolder.amount_local.setText(Math.abs(Double.parseDouble(dataSet.get(position).amount_local)) + " " + dataSet.get(position).currency);
            else
                viewHolder.amount_local.setText(Math.abs(Double.parseDouble(dataSet.get(position).amount_local))+ " RSD ~ " + Math.abs(Double.parseDouble(dataSet.get(position).amount)) + " " + dataSet.get(position).currency);
        }

        // Return the completed view to render on screen
        return result;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so repeated getFilter calls share one instance.
        if (searchFilter == null)
            searchFilter = new SearchFilter();

        return searchFilter;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        else
            return true;
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Falls back to the shown list when no unfiltered source is set.
            if (orig == null)
                orig = dataSet;

            FilterResults results = new FilterResults();

            // Runs on the Filter's worker thread. A non-empty query keeps entries whose
            // description contains it ignoring case, e.g. "shop" matches "COFFEE SHOP"; a null or
            // empty query restores the whole orig list.
            if (constraint != null && constraint.length() != 0) {

                List<transactionsMC> filteredResults = new ArrayList<>();

                for (transactionsMC mc : orig) {
                    if (mc.description.toUpperCase().contains(constraint.toString().toUpperCase()))
                        filteredResults.add(mc);
                }

                results.values = filteredResults;
                results.count = filteredResults.size();

            } else {
                results.values = orig;
                results.count = orig.size();
            }

            Log.d("VESA", results.values + "");
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread and swaps only the shown list, leaving orig intact so a
            // later empty query can restore it.
            dataSet = (List<transactionsMC>) results.values;
            notifyDataSetChanged();
        }
    }
}
