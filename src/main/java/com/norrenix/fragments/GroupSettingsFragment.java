/*
 * Shows and edits the settings of one group chat: its name, its mute state, the member list,
 * adding members, leaving the group, and starred messages. Views are bound in onViewCreated and
 * listeners are attached in onActivityCreated. The group and the current member are then supplied
 * through setGroupChat and setSenderMemeber. Most actions are handed back to a SingleGroupActivity
 * host, which performs the change. setGroupChat refreshes the views at once, so it must run after
 * onActivityCreated. groupId comes from the fragment arguments and is used only to open starred
 * messages.
 */
package com.norrenix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norrenix.R;
import com.norrenix.activities.BaseActivity;
import com.norrenix.activities.SingleGroupActivity;
import com.norrenix.activities.StarredMessagesActivity;
import com.norrenix.adapters.MemberListAdapter;
import com.norrenix.contacts.ContactsLoadTask;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatMember;
import com.norrenix.models.PhonebookContact;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingsFragment extends Fragment {

    private static final String TAG = "GROUP SETTINGS";
    private static final int ACTON_ADD_MEMBERS = 1;
    private GroupChat groupChat;
    /**
     * Read from the arguments in onCreate; a missing key gives 0.
     */
    private Long groupId;
    private TextView group_mute_title, group_mute_description;
    private TextView participants_header_title;
    private View group_mute_btn, leave_group_btn, starred_msg_btn;
    private MemberListAdapter chatParticipantsAdapter;
    private RecyclerView member_list;
    /**
     * The member handed to the host's leave confirmation; it is null until setSenderMemeber is
     * called.
     */
    private GroupChatMember senderMemeber;
    private EditText group_name_input;
    private Button add_participant_btn;

    private ContactsLoadTask contactsLoadTask;
    private List<PhonebookContact> phonebookContactList = new ArrayList<>();

    public static GroupSettingsFragment newInstance(Bundle arg) {
        GroupSettingsFragment fr = new GroupSettingsFragment();
        fr.setArguments(arg);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments, so the fragment must be created through newInstance with a Bundle
        // that holds groupId.
        groupId = getArguments().getLong("groupId");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        group_name_input = view.findViewById(R.id.group_name_input);
        leave_group_btn = view.findViewById(R.id.leave_group_btn);
        group_mute_btn = view.findViewById(R.id.group_mute_btn);
        group_mute_title = view.findViewById(R.id.group_mute_title);
        group_mute_description = view.findViewById(R.id.group_mute_description);
        participants_header_title = view.findViewById(R.id.participants_header_title);
        add_participant_btn = view.findViewById(R.id.add_participant_btn);
        member_list = view.findViewById(R.id.member_list);
        member_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        starred_msg_btn = view.findViewById(R.id.favourites_btn);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // group name input click
        group_name_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGrouInputDialog();
            }
        });

        leave_group_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button delegates to the host only when it is a SingleGroupActivity; with
                // any other host the taps do nothing.
                if (getActivity() instanceof SingleGroupActivity) {
                    ((SingleGroupActivity) getActivity()).confirmLeaveGroup(senderMemeber);
                }
            }
        });

        group_mute_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof SingleGroupActivity) {
                    // Whether to mute or unmute is chosen from the current isMuted flag; nothing
                    // happens until a group has been set.
                    if (groupChat != null && groupChat.isMuted) {
                        ((SingleGroupActivity) getActivity()).unmuteGroup();
                    } else if (groupChat != null && !groupChat.isMuted) {
                        ((SingleGroupActivity) getActivity()).muteGroup();
                    }
                }
            }
        });

        // The count placeholder is filled with an empty string until updateUI writes the member
        // count, for example "(4)".
        participants_header_title.setText(String.format(getString(R.string.participants_settings_title), ""));

        chatParticipantsAdapter = new MemberListAdapter(getActivity());
        chatParticipantsAdapter.setMemberListener(new MemberListAdapter.MemberListener() {
            @Override
            public void onMemberSelected(GroupChatMember member) {
                // Builds a contact from the member for the contact screen. The member's number is
                // added, the local photo is cleared, and the remote image URL is kept.
                PhonebookContact contact = new PhonebookContact(1, member.getDisplayName(), member.url_image);
                contact.addNumber(member.user_no);
                contact.setPhoto(null);
                contact.remotePhoto = member.url_image;

                ((BaseActivity) getActivity()).startContactActivity(contact);
            }
        });
        member_list.setAdapter(chatParticipantsAdapter);

        add_participant_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof SingleGroupActivity) {
                    // Adding members is allowed only after the group has been set.
                    if (groupChat != null) {
                        ((SingleGroupActivity) getActivity()).startAddMembersActivity();
                    }
                }
            }
        });
        starred_msg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The starred-messages screen receives both the group id and the group itself,
                // which may still be null if setGroupChat has not run.
                Intent starredMesasgeIntent = new Intent(getContext(), StarredMessagesActivity.class);
                Bundle bundle = new Bundle();
                Log.d("STARRED_DEBUG", "INTENT GROUPID: " + groupId);
                bundle.putLong("groupId", groupId);
                bundle.putParcelable("groupChat", groupChat);
                starredMesasgeIntent.putExtras(bundle);
                startActivity(starredMesasgeIntent);
            }
        });
    }

    /*OTHER*/

    public void setGroupChat(GroupChat groupChat) {
        // Assigning the group refreshes the screen at once, so the views and the adapter must
        // already exist.
        this.groupChat = groupChat;
        updateUI();
    }

    public void setSenderMemeber(GroupChatMember senderMemeber) {
        this.senderMemeber = senderMemeber;
    }

    /**
     * Does nothing until a group is set, and requires onActivityCreated to have run because it
     * uses the adapter.
     */
    public void updateUI() {
        if (groupChat != null) {
            if (groupChat.group_name != null) {
                group_name_input.setText(groupChat.group_name);
            }

            // The name field is shown only for groups of more than two members. Example: 3 members
            // show the name field. With 2 members, one of whom has a null id, both the name field
            // and the add-participant button are hidden.
            if (groupChat.group_members != null && groupChat.group_members.size() > 2) {
                group_name_input.setVisibility(View.VISIBLE);
            } else if (groupChat.group_members != null) {
                for (GroupChatMember m : groupChat.group_members) {
                    if (m.id == null) {
                        add_participant_btn.setVisibility(View.GONE);
                    }
                }
                group_name_input.setVisibility(View.GONE);
            }
            // The mute title and description switch to the unmute texts while the group is muted.
            group_mute_title.setText(getString(groupChat.isMuted ? R.string.unmute_group_title : R.string.mute_group_title));
            group_mute_description.setText(getString(groupChat.isMuted ? R.string.unmute_group_desc : R.string.mute_group_desc));

            if (groupChat.group_members != null) {
                // The header shows the member count in brackets, and the adapter receives the same
                // list.
                participants_header_title.setText(String.format(getString(R.string.participants_settings_title), "(" + groupChat.group_members.size() + ")"));
                chatParticipantsAdapter.setList(groupChat.group_members);
            }
        }
    }

    private void showGrouInputDialog() {
        // The dialog opens pre-filled with the current name; the text entered is passed to the
        // host only when it is a SingleGroupActivity.
        if (groupChat != null) {
            new MaterialDialog.Builder(getActivity()).title(R.string.title_edit_group_name)
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                    .input(getString(R.string.group_name_hint), groupChat.group_name,
                            new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    Log.i(TAG, "onInput: " + input);
                                    if (getActivity() instanceof SingleGroupActivity) {
                                        ((SingleGroupActivity) getActivity()).updateGroupName(input.toString());
                                    }
                                }
                            })
                    .show();
        }
    }

}
