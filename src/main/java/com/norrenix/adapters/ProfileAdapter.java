/*
 * Supplies the rows of a profile menu list. The constructor fills the list with the logged-out
 * set, and initLogedinProfile swaps in the logged-in set. Each ProfileItem carries a type code in
 * its position field, and getView uses that code to pick the second line of text: type 0 shows the
 * App's current balance, type 2 shows the alias count, and any other type shows its fixed
 * description. setBalanceLoading, setAliasLoading and setAlert change flags on the matching item
 * and then notify the list, so the next bind swaps the icon for a spinner or turns the text red.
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

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.models.Balance;
import com.norrenix.models.ProfileItem;
import com.norrenix.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    /**
     * Rows in display order. setLoading and setAlert find items by their type code, never by their
     * index here.
     */
    private List<ProfileItem> list;

    /**
     * Format patterns filled in getView: alias_str takes the alias count and curr_balance_str the
     * formatted balance. curr_balance_unknown_str is shown as it is when no balance is known.
     */
    private String alias_str;
    private String curr_balance_str;
    private String curr_balance_unknown_str;

    /**
     * Resolved once here so getView can switch the text colour without a resource lookup for each
     * row.
     */
    private int redColor;
    private int greyColor;

    public ProfileAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);

        alias_str = context.getString(R.string.profile_alias_description);
        curr_balance_str = context.getString(R.string.profile_buy_credit_description);
        curr_balance_unknown_str = context.getString(R.string.profile_buy_credit_description_unknown);

        redColor = context.getResources().getColor(R.color.red);
        greyColor = context.getResources().getColor(R.color.text_color_light);

        // Logged-out set: it starts with the type 9 register row and has no type 7 or type 3 rows,
        // which only initLogedinProfile adds.
        list = new ArrayList<>();
        list.add(new ProfileItem(9, context.getString(R.string.register_title), context.getString(R.string.register_description), R.drawable.profile_register));
        list.add(new ProfileItem(0, context.getString(R.string.profile_buy_credit_title), context.getString(R.string.profile_buy_credit_description), R.drawable.profile_credit_card));
        list.add(new ProfileItem(1, context.getString(R.string.profile_buy_numbers_title), context.getString(R.string.profile_buy_numbers_description), R.drawable.profile_buy_phone));
        list.add(new ProfileItem(2, context.getString(R.string.profile_alias_title), context.getString(R.string.profile_alias_description), R.drawable.profile_alias));
        list.add(new ProfileItem(8, context.getString(R.string.register_with_own_number), context.getString(R.string.register_with_own_number_info), R.drawable.profile_alias));
        list.add(new ProfileItem(5, context.getString(R.string.profile_rates_title), context.getString(R.string.profile_rates_description), R.drawable.profile_rates));
        list.add(new ProfileItem(6, context.getString(R.string.profile_settings_title), context.getString(R.string.profile_settings_description), R.drawable.profile_register));
    }

    /**
     * Replaces the whole list with the logged-in set, dropping the register row and adding types 7
     * and 3. The items are new objects, so any loading or alert flags set on the old ones are
     * lost.
     */
    public void initLogedinProfile(Context context) {
        list = new ArrayList<>();
        list.add(new ProfileItem(0, context.getString(R.string.profile_buy_credit_title), context.getString(R.string.profile_buy_credit_description), R.drawable.profile_credit_card));
        list.add(new ProfileItem(7, context.getString(R.string.profile_transfer_credit_title), context.getString(R.string.profile_transfer_credit_description), R.drawable.profile_transfer_credit));
        list.add(new ProfileItem(1, context.getString(R.string.profile_buy_numbers_title), context.getString(R.string.profile_buy_numbers_description), R.drawable.profile_buy_phone));
        list.add(new ProfileItem(2, context.getString(R.string.profile_alias_title), context.getString(R.string.profile_alias_description), R.drawable.profile_alias));
        list.add(new ProfileItem(8, context.getString(R.string.register_with_own_number), context.getString(R.string.register_with_own_number_info), R.drawable.profile_alias));
        list.add(new ProfileItem(3, context.getString(R.string.profile_recommend_title), context.getString(R.string.profile_recommend_description), R.drawable.profile_share));
        list.add(new ProfileItem(5, context.getString(R.string.profile_rates_title), context.getString(R.string.profile_rates_description), R.drawable.profile_rates));
        list.add(new ProfileItem(6, context.getString(R.string.profile_settings_title), context.getString(R.string.profile_settings_description), R.drawable.profile_register));

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public ProfileItem getItem(int position) {
        return list.get(position);
    }

    /**
     * Binds one row, reusing the ViewHolder kept in a recycled view's tag, so the four child
     * lookups happen only when a row is first inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.proflie_list_item, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProfileItem item = list.get(position);

        holder.text1.setText(item.title);
        // Type 0 reads the balance from App at bind time and passes StringHelper.formatBalance of
        // its credit as the only argument to curr_balance_str. When App holds no balance yet, the
        // fixed unknown text is shown instead.
        if(item.position == 0) {
            if(App.getApp().getCurrBalance() != null) {
                holder.text2.setText(String.format(curr_balance_str, StringHelper.formatBalance(getBalance().credit)));
            } else {
                holder.text2.setText(curr_balance_unknown_str);
            }
        }
        else if (item.position == 2) {
            // Type 2 shows how many aliases App holds. A null alias list counts as zero, so this
            // row never falls back to its plain description.
            if(App.getApp().getAliases() != null) {
                holder.text2.setText(String.format(alias_str, App.getApp().getAliases().size()));
            } else {
                holder.text2.setText(String.format(alias_str, 0));
            }
        } else {
            holder.text2.setText(item.description);
        }
        holder.icon.setImageResource(item.icon);

        // Both visibilities are set on every bind because a recycled view keeps whatever state the
        // last row it showed left behind.
        if(item.isLoading) {
            holder.icon.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
        }

        // The colour is reset on every bind for the same reason, so a recycled alert row does not
        // stay red.
        if(item.alert) {
            holder.text2.setTextColor(redColor);
        } else {
            holder.text2.setTextColor(greyColor);
        }

        return convertView;
    }

    private Balance getBalance() {
        return App.getApp().getCurrBalance();
    }

    public void setBalanceLoading(boolean status) {
        setLoading(0, status);
    }

    public void setAliasLoading(boolean status) {
        setLoading(2, status);
    }

    /**
     * Flags only the first item whose type code equals type; any later duplicate is left alone.
     * The list is notified even when nothing matched, which only triggers a redraw.
     */
    private void setLoading(int type, boolean status) {
       for(ProfileItem item : list) {
           if(type == item.position) {
               item.isLoading = status;
               break;
           }
       }
       notifyDataSetChanged();
    }

    /**
     * Uses the same first-match lookup as setLoading, for the alert flag that getView turns into
     * red description text.
     */
    public void setAlert(int type, boolean status) {
        for(ProfileItem item : list) {
            if(type == item.position) {
                item.alert = status;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views, stored as the row's tag when the row is inflated.
     */
    private static class ViewHolder {
        public final TextView text1;
        public final TextView text2;
        public final ImageView icon;
        public final ProgressBar progress;

        public ViewHolder(View view) {
            text1 = (TextView) view.findViewById(R.id.text1);
            text2 = (TextView) view.findViewById(R.id.text2);
            icon = (ImageView) view.findViewById(R.id.icon);
            progress = (ProgressBar) view.findViewById(R.id.progress);
        }
    }
}
