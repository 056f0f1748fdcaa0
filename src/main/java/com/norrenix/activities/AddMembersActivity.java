package com.norrenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.norrenix.R;
import com.norrenix.fragments.SelectableContactsListFragment;
import com.norrenix.messaging.DatabaseHelper;
import com.norrenix.messaging.GroupChat;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

import java.util.List;

/** Adds phonebook contacts to a group (extra "group"); returns RESULT_OK with the updated "group". */
public class AddMembersActivity extends BaseActivity {

    private GroupChat group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_participants);
        group = getIntent().getParcelableExtra("group");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SelectableContactsListFragment.newInstance(new Bundle())).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Adds the numbers on the server, stores the group as the server returns it and hands it back. */
    public void addMembers(List<String> numbers) {
        if (group == null || group.getGroupId() == null) {
            return;
        }
        showProgressDialog();
        Api.getInstance().addMembersToGroup(group.getGroupId(), numbers, new RequestListener<GroupChat>() {
            @Override
            public void onRequestSuccess(GroupChat result) {
                if (isFinishing()) {
                    return;
                }
                if (result == null) {
                    dismissProgressDialog();
                    showAlertDialog(getString(R.string.error_title), getString(R.string.generic_error));
                    return;
                }
                result.isMuted = group.isMuted;
                DatabaseHelper.createGroupChat(result, new DatabaseHelper.MessagingListener<GroupChat>() {
                    @Override
                    public void onSuccess(GroupChat saved) {
                        if (isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        setResult(RESULT_OK, new Intent().putExtra("group", saved));
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        if (isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        showAlertDialog(null, message);
                    }
                });
            }

            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                handleError(error);
            }
        });
    }
}
