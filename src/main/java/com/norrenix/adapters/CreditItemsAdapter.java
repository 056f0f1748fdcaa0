/*
 * Gives a list widget one row per credit item. setList swaps in a new list, using an empty one for
 * null, and redraws. getView reuses a recycled row or inflates a new one, then puts the item's
 * label and left-hand picture on its text1 view.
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
import com.norrenix.models.CreditItemList;

/** The credit amounts of one purchase option (ChooseAmountActivity*): label with its picture. */
public class CreditItemsAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Starts empty so getCount and getView work before setList is ever called.
     */
    private CreditItemList list = new CreditItemList();

    public CreditItemsAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void setList(CreditItemList list) {
        // Null becomes an empty list, so the other methods never see null.
        this.list = list != null ? list : new CreditItemList();
        notifyDataSetChanged();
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
        // The position doubles as the id, so ids do not follow items across setList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when the list hands no recycled view to reuse.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.credit_order_item, parent, false);
        }
        CreditItem item = list.get(position);
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(item.label);
        // The picture goes on the left, and the zeros leave the other three sides empty.
        text.setCompoundDrawablesWithIntrinsicBounds(item.drawable, 0, 0, 0);
        return convertView;
    }
}
