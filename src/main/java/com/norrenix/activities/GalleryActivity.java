/*
 * Pages through the photo messages of one group chat, starting at a chosen photo. onCreate reads
 * groupId, an optional group parcelable and currId, the photo to open first. The title comes from
 * the group, loaded from the database when it is not passed. loadMessagesFromDatabase builds the
 * pager and jumps to currId, and the subtitle shows "position/total". Deleting removes the current
 * photo and then reloads, or finishes when it was the last. A delete makes finish() return
 * RESULT_OK so the caller can refresh.
 */
package com.norrenix.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.nineoldandroids.animation.ObjectAnimator;
import com.norrenix.R;
import com.norrenix.adapters.GalleryAdapter;
import com.norrenix.messaging.DatabaseHelper;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatMessage;

import java.util.List;

public class GalleryActivity extends BaseActivity {

    private Toolbar toolbar;
    private ViewPager gallery_pager;
    private List<GroupChatMessage> messageList;
    private Long groupId;
    private Long currId;
    private GroupChat groupChat;
    private GalleryAdapter galleryAdapter;
    /**
     * Set after any successful delete and read in finish() to report RESULT_OK.
     */
    private boolean shouldParentReload = false;
    /**
     * True while the photo list loads; the delete menu item stays hidden until it is false.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // -1 is the fallback when the intent carries no groupId or currId.
        groupId = getIntent().getLongExtra("groupId", -1);
        groupChat = getIntent().getParcelableExtra("group");
        currId = getIntent().getLongExtra("currId", -1);
        gallery_pager = (ViewPager) findViewById(R.id.gallery_pager);

        gallery_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the "n/total" subtitle in step with the page the user swipes to.
                updateSubtitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (groupChat != null) {
            updateTitle();
        } else {
            // Without a passed group, the title is filled in once the database load returns; load
            // errors leave the title unset.
            DatabaseHelper.loadGroupChat(groupId, new DatabaseHelper.MessagingListener<GroupChat>() {

                @Override
                public void onSuccess(GroupChat result) {
                    if (isFinishing()) {
                        return;
                    }

                    groupChat = result;
                    updateTitle();
                }

                @Override
                public void onError(String error) {
                    //Ignore
                }
            });
        }

        loadMessagesFromDatabase();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Delete appears only after the list has loaded; share is always hidden.
        if (menu.findItem(R.id.action_delete) != null)
            menu.findItem(R.id.action_delete).setVisible(messageList != null && !isLoading);

        if (menu.findItem(R.id.action_share) != null)
            menu.findItem(R.id.action_share).setVisible(false);


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_delete) {
            if (messageList != null && messageList.size() > 0 && gallery_pager != null) {
                // The pager position indexes messageList directly, because the adapter is built
                // from that same list.
                startDelete(messageList.get(gallery_pager.getCurrentItem()));
            }
            return true;
        } else if (id == R.id.action_share) {

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // RESULT_OK is set only after a delete; otherwise the default result is returned.
        if (shouldParentReload) {
            setResult(RESULT_OK);
        }
        super.finish();
    }


    @Override
    protected void onDestroy() {
        if (threadMessagesTask != null) {
            // Cancels a pending threadMessagesTask, with interruption allowed, before the activity
            // is destroyed.
            threadMessagesTask.cancel(true);
        }

        super.onDestroy();
    }

    private void loadMessagesFromDatabase() {
        // Marks loading and refreshes the menu so delete is hidden, and hides the content until
        // the new list arrives.
        isLoading = true;
        supportInvalidateOptionsMenu();
        showContent(false);
        DatabaseHelper.loadPhotoMessage(groupId, new DatabaseHelper.MessagingListener<List<GroupChatMessage>>() {

            @Override
            public void onSuccess(List<GroupChatMessage> result) {
                if (isFinishing()) {
                    return;
                }
                messageList = result;
                isLoading = false;
                supportInvalidateOptionsMenu();

                if (messageList != null) {
                    galleryAdapter = new GalleryAdapter(getSupportFragmentManager(), messageList);
                    gallery_pager.setAdapter(galleryAdapter);

                    // Finds the message whose id equals currId and opens its page without
                    // animation. For example, a match at index 3 opens the fourth page. With no
                    // match the pager stays on the first page.
                    for (GroupChatMessage m : messageList) {
                        if (m.id != null && currId != null && m.id.longValue() == currId.longValue()) {
                            gallery_pager.setCurrentItem(messageList.indexOf(m), false);
                            break;
                        }
                    }

                    showContent(true);
                    updateSubtitle();
                }
            }

            @Override
            public void onError(String error) {
                //Ignore
            }
        });
    }

    private void updateTitle() {
        if (groupChat != null)
            getSupportActionBar().setTitle(groupChat.getGroupName());
    }

    private void updateSubtitle() {
        // The zero-based position is shifted to one-based: int addition happens before string
        // joining, so position 2 of 7 shows "3/7".
        getSupportActionBar().setSubtitle(gallery_pager.getCurrentItem() + 1 + "/" + galleryAdapter.getCount());
    }

    @Override
    protected void showActionBar(boolean show) {
        // Showing slides the toolbar from one toolbar height above back to 0. Hiding animates it
        // from its current offset up by its full height.
        if (show) {
            ObjectAnimator
                    .ofFloat(toolbar, "translationY", -toolbar.getHeight(), 0)
                    .start();
        } else {
            ObjectAnimator
                    .ofFloat(toolbar, "translationY", -toolbar.getHeight())
                    .start();
        }
    }

    private void startDelete(GroupChatMessage message) {
        deleteMessage(message, new MessageDeleteListener() {
            @Override
            public void onMessageDeleteSuccess() {
                if (isFinishing()) {
                    return;
                }
                shouldParentReload = true;
                // messageList is still the list from before the delete, so a size of 1 means the
                // deleted photo was the last. The screen then closes instead of reloading an empty
                // pager.
                if (messageList.size() == 1) {
                    finish();
                } else {
                    loadMessagesFromDatabase();
                }
            }

            @Override
            public void onMessageDeleteFail() {
                //Ignore
            }
        });
    }
}
