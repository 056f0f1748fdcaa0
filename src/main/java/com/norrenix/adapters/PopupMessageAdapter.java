/*
 * Supplies the pages of a ViewPager from a list of group chat messages, inflating a new popup_item
 * view for each page instead of reusing old ones. Each page shows the sender number, the message
 * text or the location label, and a short time. Tapping the message area reports that message to
 * the Listener. The list passed to the constructor is kept by reference, so getCount reads its
 * current size.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.ui.NetworkImageViewPlus;
import com.norrenix.R;
import com.norrenix.messaging.GroupChatMessage;

import java.util.List;

public class PopupMessageAdapter extends PagerAdapter {


    private Context context;
    private LayoutInflater layoutInflater;
    private List<GroupChatMessage> list;
    private Listener listener;
    private String sent_you_location;
    private String you_sent_location;
    private String appName;

    /**
     * Callback for a tap on a page's message area; taps are ignored while no listener is set.
     */
    public interface Listener{
        void onItemClicked(GroupChatMessage message);
    }

    public PopupMessageAdapter(Context context, List<GroupChatMessage> dados) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        list = dados;

        sent_you_location = context.getString(R.string.sent_location);
        you_sent_location = context.getString(R.string.you_sent_location);
        appName = context.getString(R.string.app_name);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough to match a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Inflated without a parent; the view is attached to the container below and removed again
        // in destroyItem.
        View v = layoutInflater.inflate(R.layout.popup_item, null);

        View message_holder = v.findViewById(R.id.message_holder);


        TextView number = (TextView)v.findViewById(R.id.number);
        TextView message_text = (TextView)v.findViewById(R.id.message_text);
        TextView message_time = (TextView)v.findViewById(R.id.message_time);
        View message_img_holder = v.findViewById(R.id.message_img_holder);
        View video_indicator = v.findViewById(R.id.video_indicator);
        NetworkImageViewPlus message_img = (NetworkImageViewPlus) v.findViewById(R.id.message_img);
        ProgressBar message_progress = (ProgressBar) v.findViewById(R.id.message_progress);

        final GroupChatMessage message = list.get(position);
        number.setText(message.from_no);
        // Location messages always use the incoming location label; other messages show
        // message_text as is.
        message_text.setText(message.isLocation() ? sent_you_location : message.message_text);
        message_time.setText(message.getShortTime());
        message_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClicked(message);
                }
            }
        });

        // Adds the page at child index 0 and returns the same view as the page key checked by
        // isViewFromObject.
        container.addView(v, 0);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added, since the object passed in is that same
        // view.
        container.removeView((View) object);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
