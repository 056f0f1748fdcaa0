/*
 * Binds Linphone call log entries into a RecyclerView, with one expandable row per call showing a
 * direction icon, contact name, relative time, duration, and call and message actions. The owner
 * fills the adapter with updateList or clearList and receives user actions through a
 * HistoryListener. In edit mode every row swaps its more icon for a remove button; removing an
 * entry drops it from the local list and notifies the listener. Each bind also scans the app-wide
 * alias list to tint a SIM marker for incoming calls that reached a known alias.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.models.Alias;
import com.norrenix.models.CallLogItem;
import com.norrenix.utils.ContactHelper;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.core.Call;

public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.ViewHolder> {

    /**
     * Callbacks the owning screen implements. onItemLongClicked also receives the row position,
     * and onLogDelete fires after a row is removed in edit mode.
     */
    public interface HistoryListener {
        void onItemClicked(CallLogItem item);
        void onItemLongClicked(CallLogItem item, int position);
        void onItemMsgClicked(CallLogItem item);
        void onLogDelete();
    }
    /**
     * The adapter's own copy of the entries. updateList and clearList empty this list in place,
     * and getList returns this same object.
     */
    private List<CallLogItem> callLogList = new ArrayList<>();
    /**
     * When true, rows show the remove button instead of the more icon.
     */
    private boolean editMode;
    private HistoryListener historyListener;
    private int redColor;
    private int blueColor;
    private int normalColor;
    private Context context;
    private int avatarSize;

    public HistoryListener getHistoryListener() {
        return historyListener;
    }

    /**
     * The colors and avatar size are resolved once here so that each bind does not have to read
     * them again.
     */
    public CallLogAdapter(Context context) {
        redColor = context.getResources().getColor(R.color.red);
        blueColor = context.getResources().getColor(R.color.primary_dark);
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.contact_size);
        normalColor = context.getResources().getColor(R.color.text_color);
        this.context = context;
    }

    /**
     * A null list leaves the adapter empty; otherwise the entries are copied in. The final
     * notifyDataSetChanged redraws every row, whatever the range notice before it covered.
     */
    public void updateList(List<CallLogItem> list) {
        callLogList.clear();
        if (list != null) {
            callLogList.addAll(list);
            Log.i("VSIM", "CALL LOG NUM " + callLogList.size());
            Log.d("VESA", "CALL LOG NUM " + callLogList.size());
        }
        notifyItemRangeChanged(0, this.callLogList.size());
        this.notifyDataSetChanged();
    }
    public List<CallLogItem> getList() { return this.callLogList; }
    /**
     * The count is taken before clearing so that the removal notice covers every row that existed.
     */
    public void clearList() {
        int items = this.callLogList.size();
        this.callLogList.clear();
        this.notifyItemRangeRemoved(0, items);
    }
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Changing the mode rebinds all rows so that each one swaps its more icon and remove button.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        this.notifyDataSetChanged();
    }

    public void setHistoryListener(HistoryListener historyListener) {
        this.historyListener = historyListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView number;
        public TextView timestamp;
        public TextView from_no;
        public TextView duration;
        public ImageView status_img;
        public ImageView history_more;
        public ImageView contact_avatar;
        public View itemView;
        public RelativeLayout expendedView;
        public TextView call;
        public TextView send_msg;
        public RelativeLayout call_layout;
        public RelativeLayout msg_layout;
        public ImageButton remove_btn;
        public ImageView emptySim;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            number = (TextView) itemView.findViewById(R.id.number);
            contact_avatar = (ImageView) itemView.findViewById(R.id.contact_avatar);
            timestamp = (TextView) itemView.findViewById(R.id.timestamp);
            duration = (TextView) itemView.findViewById(R.id.duration);
            from_no = (TextView) itemView.findViewById(R.id.from_no);
            history_more = (ImageView) itemView.findViewById(R.id.call_history_more);
            status_img = (ImageView) itemView.findViewById(R.id.call_status_img);
            remove_btn = (ImageButton) itemView.findViewById(R.id.remove_btn);
            expendedView = (RelativeLayout) itemView.findViewById(R.id.expandView);
            call = (TextView) itemView.findViewById(R.id.call);
            call_layout = (RelativeLayout) itemView.findViewById(R.id.call_layout);
            send_msg = (TextView) itemView.findViewById(R.id.send_msg);
            msg_layout = (RelativeLayout) itemView.findViewById(R.id.msg_layout);
            emptySim = (ImageView) itemView.findViewById(R.id.emptySim);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_log_item, parent,
                false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Rows are recycled, so the expanded panel is collapsed on every bind and a reused holder
        // never starts out expanded.
        final CallLogItem item = callLogList.get(position);
        holder.expendedView.setVisibility(View.GONE);

        // Incoming missed calls are shown in red with the missed icon, and other incoming calls
        // use the normal color. Every other direction gets the outgoing icon. If reading the
        // status throws, the row is shown as missed.
        if (item.getLinphoneCallLog().getDir() == Call.Dir.Incoming) {
            try {
                if(item.getLinphoneCallLog().getStatus() == Call.Status.Missed){
                    holder.number.setTextColor(redColor);
                    holder.status_img.setImageResource(R.drawable.ic_communication_call_missed);
                }else{
                    holder.number.setTextColor(normalColor);
                    holder.status_img.setImageResource(R.drawable.ic_communication_call_received);
                }
            } catch (Exception e) {
                holder.number.setTextColor(redColor);
                holder.status_img.setImageResource(R.drawable.ic_communication_call_missed);
            }
        } else {
            holder.number.setTextColor(normalColor);
            holder.status_img.setImageResource(R.drawable.ic_communication_call_made);
        }

        // For calls that are not outgoing, the name comes from the caller's username; for outgoing
        // calls it comes from the callee's display name. Both go through contact lookup.
        if (item.getLinphoneCallLog().getDir() != Call.Dir.Outgoing) {
            holder.number.setText(ContactHelper.getContactDisplayName(context, item.getLinphoneCallLog().getFromAddress().getUsername()));
        } else {
            holder.number.setText(ContactHelper.getContactDisplayName(context, item.getLinphoneCallLog().getToAddress().getDisplayName()));
        }

        holder.history_more.setImageResource(R.drawable.history_more);
        holder.from_no.setVisibility(View.GONE);

        // The start date is treated as seconds and scaled to milliseconds. The relative text is
        // given to minute precision, such as "5 minutes ago", and a space is appended.
        holder.timestamp.setText(DateUtils
                .getRelativeTimeSpanString(
                        item.getLinphoneCallLog().getStartDate() * 1000L,
                        System.currentTimeMillis(),
                        DateUtils.MINUTE_IN_MILLIS)
                + " ");

        // The caller line, avatar and SIM marker are reset first so that a recycled row shows none
        // of the previous call's values.
        holder.from_no.setText("");
        holder.contact_avatar.setImageResource(R.drawable.empty_contact_avatar);
        holder.emptySim.setVisibility(View.INVISIBLE);
        if(App.getApp().getAliases() != null) {
            for (Alias find : App.getApp().getAliases()) {
                if (item.getLinphoneCallLog().getDir() != Call.Dir.Outgoing) {
                    // An alias matches when its number equals the callee's display name, or equals
                    // it once the alias number's first three characters are replaced with "0"; for
                    // example, "12345678" becomes "045678". If several aliases match, the last one
                    // sets the tint.
                    if (find.getNumber().equals(item.getLinphoneCallLog().getToAddress().getDisplayName()) ||
                            ("0" + find.getNumber().substring(3)).equals(item.getLinphoneCallLog().getToAddress().getDisplayName())) {
                        holder.emptySim.setColorFilter(Color.parseColor(find.getColor()));
                        holder.emptySim.setVisibility(View.VISIBLE);
                    }

                }
            }
        }


        // The duration is taken as seconds and split into minutes and seconds, so 125 gives
        // "(02:05)". The modulo drops whole hours, so 3725 also gives "(02:05)". A zero duration
        // shows nothing.
        int duration = item.getLinphoneCallLog().getDuration();
        if (duration == 0) {
            holder.duration.setText("");
        } else {
            int seconds = duration % 60;
            int minutes = (duration / 60) % 60;

            if (minutes == 0) {
                holder.duration.setText(String.format("(%02d:%02d)", 0,
                        seconds));
            } else {
                holder.duration.setText(String.format("(%02d:%02d)", minutes,
                        seconds));
            }

        }


        if(editMode){
            holder.history_more.setVisibility(View.GONE);
            holder.remove_btn.setVisibility(View.VISIBLE);
        }else{
            holder.history_more.setVisibility(View.VISIBLE);
            holder.remove_btn.setVisibility(View.GONE);
        }



        // The entry is removed only while the Linphone core exists. position is the value captured
        // at bind time, and the full rebind afterwards captures positions again for every row.
        holder.remove_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("VESA", "########### remove_btn");
                if ( LinphoneManager.getCore() != null ) {
                    callLogList.remove(position);
                    CallLogAdapter.this.notifyDataSetChanged();
                    if(historyListener!= null) {
                        historyListener.onLogDelete();
                    }
                }

            }
        });


        // The more icon reports the same listener event as a long press.
        holder.history_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyListener.onItemLongClicked(item, position);
            }
        });




        // Tapping a row toggles its expanded panel with a 125 ms bounds animation and marks the
        // row activated while the panel is open.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean showing = holder.expendedView.getVisibility() == View.GONE;
                ChangeBounds expandTransition = new ChangeBounds();
                expandTransition.setDuration(125);
                if (showing) {
                    holder.expendedView.setVisibility(View.VISIBLE);
                } else {
                    holder.expendedView.setVisibility(View.GONE);
                }

                TransitionManager.beginDelayedTransition((ViewGroup) view, expandTransition);
                holder.itemView.setActivated(showing);
            }
        });


        // The call panel and the message panel each pass the item to the listener when one is set.
        holder.call_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(historyListener != null) {
                    historyListener.onItemClicked(item);
                }

            }
        });


        holder.msg_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(historyListener != null) {
                    historyListener.onItemMsgClicked(item);
                }

            }
        });



        // Returns false, so the long press is not reported as consumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(historyListener != null) {
                    historyListener.onItemLongClicked(item, position);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.callLogList.size();
    }


}
