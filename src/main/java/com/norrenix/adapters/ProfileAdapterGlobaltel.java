/*
 * Drives a profile screen: a menu list adapter plus helpers that fill balance and packet views
 * handed in by the caller. The list holds the same logged-out and logged-in row sets as a plain
 * profile adapter, but getView shows only each item's fixed title, description and icon.
 * setPromotionView fetches the active packets from Api, caches them as JSON under "packets_old" in
 * App's preferences and hands them to updatePacket. updatePacket rebuilds a TableLayout with one
 * tile per displayable packet followed by an add tile, and when the request fails the cached copy
 * is used instead. setBalanceView restores a cached balance into App, animates the whole and
 * fractional digits, and picks a background by amount.
 */
package com.norrenix.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import at.grabner.circleprogress.CircleProgressView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.activities.AddPacketGroupActivity;
import com.norrenix.activities.ExtendPacketActivity;
import com.norrenix.models.ActivePacketItem;
import com.norrenix.models.ActivePackets;
import com.norrenix.models.Balance;
import com.norrenix.models.ProfileItem;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.StringHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class ProfileAdapterGlobaltel extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private List<ProfileItem> list;

    private String alias_str;
    private String curr_balance_str;
    private String curr_balance_unknown_str;

    private int redColor;
    private int greyColor;

    /**
     * Kept so the packet click handlers can start activities, build dialogs and read resources.
     */
    private Context context;

    /**
     * Backgrounds for the balance block, chosen in setBalanceView by the whole-number part of the
     * credit.
     */
    private Drawable redLabel;
    private Drawable orangeLabel;
    private Drawable yellowLabel;
    private Drawable greenLabel;

    public ProfileAdapterGlobaltel(Context c) {
        layoutInflater = LayoutInflater.from(c);

        alias_str = c.getString(R.string.profile_alias_description);
        curr_balance_str = c.getString(R.string.profile_buy_credit_description);
        curr_balance_unknown_str = c.getString(R.string.profile_buy_credit_description_unknown);

        context = c;
        redColor = c.getResources().getColor(R.color.red);
        greyColor = c.getResources().getColor(R.color.text_color_light);
        redLabel = c.getResources().getDrawable(R.drawable.colored_btn_dark_red);
        orangeLabel = c.getResources().getDrawable(R.drawable.colored_btn_dark_orange);
        yellowLabel = c.getResources().getDrawable(R.drawable.colored_btn_dark_yellow);
        greenLabel = c.getResources().getDrawable(R.drawable.colored_btn_dark_green);
        
        // Logged-out rows: they include the type 9 register row and no type 7 or type 3 rows.
        list = new ArrayList<>();
        list.add(new ProfileItem(9, c.getString(R.string.register_title), c.getString(R.string.register_description), R.drawable.profile_register));
        list.add(new ProfileItem(0, c.getString(R.string.profile_buy_credit_title), c.getString(R.string.profile_buy_credit_description), R.drawable.profile_credit_card));
        list.add(new ProfileItem(1, c.getString(R.string.profile_buy_numbers_title), c.getString(R.string.profile_buy_numbers_description), R.drawable.profile_buy_phone));
        list.add(new ProfileItem(2, c.getString(R.string.profile_alias_title), c.getString(R.string.profile_alias_description), R.drawable.profile_alias));
        list.add(new ProfileItem(8, c.getString(R.string.register_with_own_number), c.getString(R.string.register_with_own_number_info), R.drawable.profile_alias));
        list.add(new ProfileItem(5, c.getString(R.string.profile_rates_title), c.getString(R.string.profile_rates_description), R.drawable.profile_rates));
        list.add(new ProfileItem(6, c.getString(R.string.profile_settings_title), c.getString(R.string.profile_settings_description), R.drawable.profile_register));
    }

    /**
     * Swaps in the logged-in rows as fresh items, dropping the register row and adding types 7 and
     * 3, then notifies the list.
     */
    public void initLogedinProfile(Context c) {
        list = new ArrayList<>();
        list.add(new ProfileItem(0, c.getString(R.string.profile_buy_credit_title), c.getString(R.string.profile_buy_credit_description), R.drawable.profile_credit_card));
        list.add(new ProfileItem(7, c.getString(R.string.profile_transfer_credit_title), c.getString(R.string.profile_transfer_credit_description), R.drawable.profile_transfer_credit));
        list.add(new ProfileItem(1, c.getString(R.string.profile_buy_numbers_title), c.getString(R.string.profile_buy_numbers_description), R.drawable.profile_buy_phone));
        list.add(new ProfileItem(2, c.getString(R.string.profile_alias_title), c.getString(R.string.profile_alias_description), R.drawable.profile_alias));
        list.add(new ProfileItem(8, c.getString(R.string.register_with_own_number), c.getString(R.string.register_with_own_number_info), R.drawable.profile_alias));
        list.add(new ProfileItem(3, c.getString(R.string.profile_recommend_title), c.getString(R.string.profile_recommend_description), R.drawable.profile_share));
        list.add(new ProfileItem(5, c.getString(R.string.profile_rates_title), c.getString(R.string.profile_rates_description), R.drawable.profile_rates));
        list.add(new ProfileItem(6, c.getString(R.string.profile_settings_title), c.getString(R.string.profile_settings_description), R.drawable.profile_register));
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
     * Shows only the title, description and icon. No holder is kept in the tag, so the child views
     * are looked up again on every bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.proflie_list_item, null, false);
        }
        ProfileItem item = list.get(position);
        ((TextView) convertView.findViewById(R.id.text1)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.text2)).setText(item.description);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.icon);

        return convertView;
    }

    /**
     * Counts an integer from initialValue to finalValue over 1500 ms and writes each frame through
     * format. Locale.US keeps the digits ASCII, so setBalanceView can parseInt the text back on
     * its next call. Equal start and end values just set the same text on each frame, which is how
     * a first display is shown without a visible count. Example: 40 to 55 with "%d" shows 40, 41 …
     * 55, and with "%02d" a value of 5 appears as 05.
     */
    public void animateTextView(int initialValue, int finalValue, final TextView textview, final String format) {

        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                textview.setText(String.format(Locale.US, format, valueAnimator.getAnimatedValue()));
            }
        });
        valueAnimator.start();
    }

    /**
     * Asks Api for the active packets asynchronously and fills currentView from whichever callback
     * runs. Nothing is drawn before that.
     */
    public void setPromotionView(final TableLayout currentView) {

        Api.getInstance().getActivePackets(new RequestListener<ActivePackets>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                // Falls back to the last successful response cached under packets_old. With no
                // cache, the table is left as it was.
                if (App.getApp().preferences.getString("packets_old", null) != null) {
                    try {
                        List<ActivePacketItem> old_packets = new ArrayList<ActivePacketItem>();

                        Gson gson = new Gson();
                        String array = App.getApp().preferences.getString("packets_old", null);
                        // The cache is a JSON array, and Gson decodes each element into an
                        // ActivePacketItem. Any parse or bind error, including an empty cached
                        // string that JSONArray rejects, is caught and printed, and the table
                        // keeps whatever state it had reached.
                        JSONArray jsonArray = new JSONArray(array);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ActivePacketItem item = gson.fromJson(jsonArray.getJSONObject(i).toString(), ActivePacketItem.class);

                            old_packets.add(item);
                        }

                        updatePacket(currentView, old_packets);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestSuccess(ActivePackets response) {
                // Skipped entirely when App or its preferences are absent, so in that case the
                // table is not rebuilt either.
                if (App.getApp() != null && App.getApp().preferences != null) {
                    SharedPreferences.Editor edit = App.getApp().preferences.edit();
                    Gson gson = new Gson();
                    // A null packet list is cached as an empty string, which the failure path
                    // cannot parse back. commit writes synchronously before the table is rebuilt.
                    String json = "";
                    if (response != null && response.packets != null)
                        json = gson.toJson(response.packets);

                    edit.putString("packets_old", json);
                    edit.commit();
                    if (response != null) {
                        // A null packet list still rebuilds the table, leaving only the add tile.
                        updatePacket(currentView, response.packets != null ? response.packets : new ArrayList<ActivePacketItem>());
                    }
                }
            }
        });


    }

    /**
     * Clears currentView, then adds one tile for each packet that has exactly two elements, or one
     * that has a groupType of 3; other packets get no tile. The add tile is appended last, so an
     * empty list yields only that tile.
     */
    public void updatePacket(TableLayout currentView, final List<ActivePacketItem> packets) {
        currentView.removeAllViews();
        for (final ActivePacketItem activePacketItem : packets) {

            // Every packet, shown or not, is also stored as JSON under "packet" plus its packet_id
            // in the default shared preferences, with one commit per packet.
            final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            Gson gson = new Gson();
            String json = gson.toJson(activePacketItem);
            edit.putString("packet" + activePacketItem.packet_id, json);
            edit.commit();

            // For two-element packets, element 0 drives the circle gauge and the title, and
            // element 1 supplies the expiry number and units shown below it.
            if (activePacketItem.elements.size() == 2) {

                View p_data = layoutInflater.inflate(R.layout.packet_layout_circle, null, false);

                CircleProgressView dataProgress = (CircleProgressView) p_data.findViewById(R.id.circleViewData);
                TextView packetName = (TextView) p_data.findViewById(R.id.title);
                TextView valueData = (TextView) p_data.findViewById(R.id.value);
                TextView textdata = (TextView) p_data.findViewById(R.id.textData);

                // The primary colour is passed for all four bar colours, so the gauge is drawn in
                // a single colour.
                dataProgress.setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.primary))), Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.primary))), Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.primary))), Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.primary))));
                dataProgress.setUnitScale(1);
                dataProgress.setTextScale(1);
                // Unlimited packets show the unlimited label with the units in place of current /
                // max, but the gauge still uses element 0's numbers.
                if(activePacketItem.unlimited){
                    packetName.setText(context.getResources().getString(R.string.unlimited) + " " + activePacketItem.elements.get(0).units);
                }
                else {
                    packetName.setText(activePacketItem.elements.get(0).current + " / " + activePacketItem.elements.get(0).max + " " + activePacketItem.elements.get(0).units);
                }
                // result unused; a non-numeric max still throws here
                Integer.parseInt(activePacketItem.elements.get(1).max);
                // Element 1's current must be an integer string. A NumberFormatException here
                // leaves updatePacket with only the tiles added so far.
                int data_current = Integer.parseInt(activePacketItem.elements.get(1).current);
                valueData.setText(context.getResources().getString(R.string.expire) + " " + data_current + " " + activePacketItem.elements.get(1).units);
                textdata.setText(activePacketItem.group_name);

                // The gauge range is element 0's max as a float, and the fill animates to its
                // current over 500 ms, so both strings must parse as floats.
                dataProgress.setMaxValue(Float.parseFloat(activePacketItem.elements.get(0).max));
                dataProgress.setValueAnimated(Float.parseFloat(activePacketItem.elements.get(0).current), 500L);

                // Tapping opens ExtendPacketActivity, passing the packet_id as a string extra.
                p_data.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ExtendPacketActivity.class);
                        intent.putExtra("packet_id", String.valueOf(activePacketItem.packet_id));
                        context.startActivity(intent);
                    }
                });

                currentView.addView(p_data);

            } else {
                // A packet without two elements appears only when its groupType is 3, and element
                // 0 then holds the expiry number and units.
                if (activePacketItem.groupType == 3) {
                    View d = layoutInflater.inflate(R.layout.packet_layout_single, null, false);

                    TextView valueData = (TextView) d.findViewById(R.id.value);
                    TextView textdata = (TextView) d.findViewById(R.id.textData);


                    // result unused; a non-numeric max still throws here
                    Integer.parseInt(activePacketItem.elements.get(0).max);
                    int data_current = Integer.parseInt(activePacketItem.elements.get(0).current);
                    valueData.setText(context.getResources().getString(R.string.expire) + " " + data_current + " " + activePacketItem.elements.get(0).units);
                    textdata.setText(activePacketItem.group_name);

                    // Tapping shows the group name and description in a dialog that, because
                    // cancelable is false, closes only through its OK button.
                    d.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new MaterialDialog.Builder(context)
                                    .title(activePacketItem.group_name)
                                    .content(activePacketItem.desc)
                                    .cancelable(false)
                                    .positiveText(context.getResources().getString(R.string.ok))
                                    .positiveColorRes(R.color.primary)
                                    .neutralColorRes(R.color.primary)
                                    .negativeColorRes(R.color.primary)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                        }

                                    })
                                    .show();
                        }
                    });

                    currentView.addView(d);
                }

            }
        }

        // The trailing tile opens AddPacketGroupActivity and is added whatever the packet list
        // held.
        View p = layoutInflater.inflate(R.layout.packet_layout_add, null, false);
        p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddPacketGroupActivity.class);
                context.startActivity(intent);
            }
        });

        currentView.addView(p);
    }

    /**
     * Fills the balance block inside currentView. Whenever balance_old is cached it replaces App's
     * current balance, so the cached value wins over any balance already held there.
     */
    public void setBalanceView(LinearLayout currentView) {

        BalanceHolder holder;
        holder = new BalanceHolder(currentView.findViewById(R.id.profile_layout_balance));

        if (App.getApp().preferences.getString("balance_old", null) != null) {
            // The cached credit must parse as a double. A missing valid_until_old gives a null
            // date, which the fallback below turns into empty text.
            Balance old_balance = new Balance();
            old_balance.credit = Double.parseDouble(App.getApp().preferences.getString("balance_old", null));
            old_balance.valid_until = App.getApp().preferences.getString("valid_until_old", null);
            App.getApp().setCurrBalance(old_balance);
        }

        if (App.getApp().getCurrBalance() != null) {
            // The formatted balance is split on a dot into whole and fractional parts, so without
            // a dot values[1] is out of range. Example: if formatBalance gives "42.50", the parts
            // are "42" and "50", textView1 counts to 42, the orange background is chosen because
            // 10 ≤ 42 < 50, and textView3 shows 50.
            String str = StringHelper.formatBalance(getBalance().credit);
            String[] values = str.split("\\.");
            // The previous whole part is read back from textView1, dropping anything after a
            // comma, so the count starts from the amount last shown. An empty view starts and ends
            // at the new value.
            String currValue = holder.textView1.getText().toString();
            String[] vals = currValue.split(",");
            if (!holder.textView1.getText().toString().equals("") && vals[0] != null)
                animateTextView(Integer.parseInt(vals[0]), Integer.parseInt(values[0]), holder.textView1, "%d");
            else
                animateTextView(Integer.parseInt(values[0]), Integer.parseInt(values[0]), holder.textView1, "%d");

            // Thresholds on the whole part: below 10 is red, below 50 orange, below 100 yellow,
            // and anything else green. Negative balances land on red.
            if (Integer.parseInt(values[0]) < 10) {
                holder.balance_table.setBackground(redLabel);
            } else if (Integer.parseInt(values[0]) < 50) {
                holder.balance_table.setBackground(orangeLabel);
            } else if (Integer.parseInt(values[0]) < 100) {
                holder.balance_table.setBackground(yellowLabel);
            } else {
                holder.balance_table.setBackground(greenLabel);
            }

            // The fraction animates from the digits shown before only when isParsable accepts both
            // strings; otherwise it keeps its old text. On an empty view it is set directly if the
            // new digits pass.
            String sdata = holder.textView3.getText().toString();

            if (!holder.textView3.getText().toString().equals("") && sdata != null && values[1] != null) {
                if (StringHelper.isParsable(values[1]) && StringHelper.isParsable(sdata)) {
                    animateTextView(Integer.parseInt(sdata), Integer.parseInt(values[1]), holder.textView3, "%02d");
                }
            } else {
                if (StringHelper.isParsable(values[1])) {
                    animateTextView(Integer.parseInt(values[1]), Integer.parseInt(values[1]), holder.textView3, "%02d");
                }
            }

            // valid_until is first read as epoch milliseconds and shown as dd.MM.yyyy. Any
            // failure, such as a non-numeric or null value, shows the raw value instead.
            try {
                holder.moreDesc.setText(getDate(Long.valueOf(getBalance().valid_until), "dd.MM.yyyy"));
            } catch (Exception e) {
                holder.moreDesc.setText(getBalance().valid_until);
            }
        }
    }

    /**
     * Formats with the default locale and time zone. For example, 0 gives 01.01.1970 when the zone
     * is UTC.
     */
    private String getDate(long time, String format) {
        DateFormat formatter = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatter.format(calendar.getTime());
    }

    private Balance getBalance() {
        return App.getApp().getCurrBalance();
    }

    /**
     * Sets the alert flag on the first item with the matching type code and notifies the list.
     */
    public void setAlert(int type, boolean status) {
        for (ProfileItem item : list) {
            if (type == item.position) {
                item.alert = status;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Views of the balance block: textView1 holds the whole part and textView3 the two fraction
     * digits, while textView2 and textView4 get fixed separator and unit text in the constructor.
     */
    public class BalanceHolder {
        public final TextView textView1;
        public final TextView textView2;
        public final TextView textView3;
        public final TextView textView4;
        public final TextView moreDesc;
        public final TableLayout balance_table;
        public final ProgressBar progress;

        public BalanceHolder(View view) {
            textView1 = (TextView) view.findViewById(R.id.textView1);
            textView2 = (TextView) view.findViewById(R.id.textView2);
            textView3 = (TextView) view.findViewById(R.id.textView3);
            textView4 = (TextView) view.findViewById(R.id.textView4);
            moreDesc = (TextView) view.findViewById(R.id.more_desc);
            balance_table = (TableLayout) view.findViewById(R.id.balance_table);
            progress = (ProgressBar) view.findViewById(R.id.progress);

            textView2.setText(",");
            textView4.setText("RSD");
        }
    }
}
