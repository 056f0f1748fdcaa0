/*
 * Shows a list of purchase options, each row with a name, a description and an icon. setList
 * replaces the adapter's own list with the given options and asks the view to redraw. getView
 * reuses a recycled row when it can, and keeps the row's child views in a holder stored as the
 * row's tag. It then fills in the option's data and hides the progress bar.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrenix.R;
import com.norrenix.models.PurchaseOption;
import com.norrenix.models.PurchaseOptionList;

public class PurchaseOptionsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Owned by the adapter and created empty, so getCount returns 0 until setList is called.
     */
    private PurchaseOptionList list;

    public PurchaseOptionsAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        list = new PurchaseOptionList();
    }

    public void setList(PurchaseOptionList list) {
        // Clearing before adding makes the new options replace the old ones instead of being
        // appended after them.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PurchaseOption getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the row's root layout parameters are not resolved
            // against the list.
            convertView = layoutInflater.inflate(R.layout.purchase_option_item, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set when it was first inflated, so no
            // findViewById lookups are needed here.
            holder = (ViewHolder) convertView.getTag();
        }

        PurchaseOption item = list.get(position);
        holder.purchase_name.setText(item.getName());
        holder.purchase_description.setText(item.getDescription());
        holder.icon.setImageResource(item.icon);
        // Visibility is reset on every bind because a recycled row keeps whatever icon and
        // progress state it was last given.
        holder.icon.setVisibility(View.VISIBLE);
        holder.progress.setVisibility(View.GONE);

        return convertView;
    }

    @SuppressWarnings("ALL")
    private static class ViewHolder {
        public final ImageView icon;
        public TextView purchase_name;
        public TextView purchase_description;
        public final ProgressBar progress;

        public ViewHolder(View convertView) {
            purchase_name = (TextView) convertView.findViewById(R.id.purchase_option_name);
            purchase_description = (TextView) convertView.findViewById(R.id.purchase_option_description);
            icon = (ImageView) convertView.findViewById(R.id.icon);
            progress = (ProgressBar) convertView.findViewById(R.id.progress);
        }
    }
}
