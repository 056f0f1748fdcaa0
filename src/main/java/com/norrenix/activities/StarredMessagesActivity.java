/*
 * Lists a group's starred messages from the local database. The adapter and empty view are set up
 * once in onCreate, and the query runs again in every onResume. So returning to the screen picks
 * up messages starred or unstarred meanwhile.
 */
package com.norrenix.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrenix.R;
import com.norrenix.adapters.GroupSingleAdapter;
import com.norrenix.messaging.DatabaseHelper;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatMessage;

import java.util.List;

/** The starred messages of a group, newest first (extras "groupId" and "groupChat"). */
public class StarredMessagesActivity extends BaseActivity {

    private GroupSingleAdapter adapter;
    private View empty;
    private long groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starred_messages);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.starred_messages);

        // -1 when the extra is missing; that value is passed to the query as is.
        groupId = getIntent().getLongExtra("groupId", -1);
        GroupChat groupChat = getIntent().getParcelableExtra("groupChat");
        if (groupChat != null) {
            getSupportActionBar().setSubtitle(groupChat.getGroupName());
        }
        adapter = new GroupSingleAdapter(this);
        // Passed even when null; only the subtitle is guarded against a missing group.
        adapter.setGroupChat(groupChat);
        RecyclerView list = findViewById(R.id.list_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        empty = findViewById(android.R.id.empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result arrives through a callback, and the isFinishing check keeps a late answer
        // from touching a closing screen.
        DatabaseHelper.loadFavouriteMessages(groupId, new DatabaseHelper.MessagingListener<List<GroupChatMessage>>() {
            @Override
            public void onSuccess(List<GroupChatMessage> messages) {
                if (isFinishing()) {
                    return;
                }
                adapter.setList(messages);
                // The empty view shows only for an empty result: zero starred messages gives
                // VISIBLE, one or more gives GONE.
                empty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
            }

            // Errors are ignored, so the list and empty view keep whatever the last successful
            // load set.
            @Override
            public void onError(String s) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
