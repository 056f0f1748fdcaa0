/*
 * Lists the members of a group chat, excluding the current user, and starts an outgoing call to a
 * member when that member is tapped, through the host BaseActivity. Unlike the other screens it
 * extends Fragment directly, so it has no progress switching or analytics. The host supplies the
 * chat through setGroupChat, which refreshes the list through an adapter that is created only in
 * onActivityCreated, so setGroupChat must come after that step.
 */
package com.norrenix.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrenix.R;
import com.norrenix.activities.BaseActivity;
import com.norrenix.adapters.MemberListAdapter;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatMember;

public class CallListSettingsFragment extends Fragment {
    /**
     * Tag for the lifecycle trace logs written at each step below.
     */
    private static final String TAG = "CALL LIST SETTINGS";

    private RecyclerView member_list;
    private MemberListAdapter chatParticipantsAdapter;
    private GroupChat groupChat;
    /**
     * Filled from the "groupId" argument; Bundle.getLong returns 0 when the key is absent.
     */
    private Long groupId;
    private GroupChatMember senderMemeber;

    public static CallListSettingsFragment newInstance(Bundle data) {
        Log.d(TAG, "CallListSettingsFragment");
        CallListSettingsFragment fragment = new CallListSettingsFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        groupId = getArguments().getLong("groupId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_call_list_settings, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        member_list = (RecyclerView) v.findViewById(R.id.member_list);
        // Vertical, non-reversed layout, so members are shown top to bottom in the adapter's
        // order.
        member_list.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL,
                false));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        // Created here rather than in onViewCreated; setGroupChat and updateUI rely on it
        // existing.
        chatParticipantsAdapter = new MemberListAdapter(getActivity());
        chatParticipantsAdapter.setMemberListener(new MemberListAdapter.MemberListener() {
            @Override
            public void onMemberSelected(GroupChatMember member) {
                // The call is placed to the member's user_no, not to the member object.
                startOutgoingCallActivity(member.user_no);
            }
        });
        member_list.setAdapter(chatParticipantsAdapter);
    }

    /**
     * Stores the chat and refreshes the list at once; calling it before onActivityCreated would
     * reach updateUI with no adapter.
     */
    public void setGroupChat(GroupChat groupChat) {
        Log.d(TAG, "setGroupChat");
        this.groupChat = groupChat;
        updateUI();
    }

    public void setSenderMemeber(GroupChatMember sender) {
        Log.d(TAG, "setSenderMember");
        senderMemeber = sender;
    }

    /**
     * Updates the list only when both the chat and its member list are non-null; otherwise the
     * current list is left as it is.
     */
    public void updateUI() {
        Log.d(TAG, "updateUI");
        if (groupChat!= null && groupChat.group_members != null) {
            // The adapter receives the list returned by getGroupMembersWithoutMe, and the logged
            // count shows how many rows it now holds.
            chatParticipantsAdapter.setList(groupChat.getGroupMembersWithoutMe());
            Log.d(TAG, "itemCount:" + chatParticipantsAdapter.getItemCount());
        }
    }

    /**
     * Outside a BaseActivity host a tap does nothing.
     */
    private void startOutgoingCallActivity(String userNo) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).newOutgoingCall(userNo);
        }
    }
}
