/*
 * Feeds a RecyclerView with group chat members, one row per member showing a contact photo, a name
 * and the member's user_no. The adapter keeps its own ArrayList, so setList and addList copy the
 * caller's elements rather than holding the caller's list. Every mutator refreshes all rows with
 * notifyDataSetChanged. A tap on a row reports that row's member to the single MemberListener set
 * through setMemberListener, and taps are ignored while no listener is set.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrenix.R;
import com.norrenix.messaging.GroupChatMember;
import com.norrenix.utils.ContactHelper;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.ItemHolder> {


    /**
     * Callback for taps on a member row; the adapter holds at most one listener, and a later call
     * to setMemberListener replaces it.
     */
    public interface MemberListener {
        void onMemberSelected(GroupChatMember member);
    }

    private Context context;
    private List<GroupChatMember> memberList;
    private MemberListener memberListener;
    /**
     * Pixel size of the avatar passed to ContactHelper.setContactPhoto, read once from the
     * contact_size dimension so every row uses the same value.
     */
    private int contactSize;

    public MemberListAdapter(Context ctx) {
        context = ctx;

        contactSize = ctx.getResources().getDimensionPixelSize(R.dimen.contact_size);
        memberList = new ArrayList<>();
    }

    /**
     * Replaces the contents by clearing first, so passing an empty list leaves the adapter empty;
     * the elements are copied into the adapter's own list.
     */
    public void setList(List<GroupChatMember> list) {
        memberList.clear();
        memberList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing members without checking for duplicates, so adding the same
     * member twice produces two rows.
     */
    public void addList(List<GroupChatMember> list) {
        memberList.addAll(list);
        notifyDataSetChanged();
    }

    public void addMember(GroupChatMember member) {
        memberList.add(member);
        notifyDataSetChanged();
    }

    /**
     * Both contains and remove use the member's equals, and only the first matching entry is
     * removed; when the member is absent the list is untouched and no refresh is triggered.
     */
    public void removeMemver(GroupChatMember member) {
        if(memberList.contains(member)) {
            memberList.remove(member);
            notifyDataSetChanged();
        }
    }

    public void clearList() {
        memberList.clear();
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with a null parent, so the row root gets no layout params from the RecyclerView
        // at inflation time.
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_member_list_item, null, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // The member is captured as final so the click listener below reports this row's member;
        // each bind installs a new listener that replaces the one left on a recycled holder.
        final GroupChatMember groupChatMember = memberList.get(position);

        ContactHelper.setContactPhoto(context, groupChatMember, holder.avatar, contactSize);

        // The short display name takes priority and the full display name is the fallback; when
        // both are null setText is not called and the view keeps whatever text it already shows.
        if (groupChatMember.getDisplayNameShort() != null) {
            holder.contactName.setText(groupChatMember.getDisplayNameShort());
        } else if(groupChatMember != null && groupChatMember.getDisplayName() != null) {
            holder.contactName.setText(groupChatMember.getDisplayName());
        }
        holder.contactNumber.setText(groupChatMember.user_no);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener field is read at click time, so a listener set after the row was
                // bound still receives the tap.
                if (memberListener != null) {
                    memberListener.onMemberSelected(groupChatMember);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    public void setMemberListener(MemberListener messagesListener) {
        this.memberListener = messagesListener;
    }

    /**
     * Caches the avatar, name and number views, looked up by id once per inflated row.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        public final ImageView avatar;
        public final TextView contactName;
        public final TextView contactNumber;

        public ItemHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.member_avatar);
            contactName = itemView.findViewById(R.id.member_name);
            contactNumber = itemView.findViewById(R.id.member_number);
        }
    }
}
