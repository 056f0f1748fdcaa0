/*
 * Pages through photo messages. For each position, getItem builds a new detail fragment that
 * carries that message as its "message" argument. getCount follows the size of the list.
 */
package com.norrenix.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrenix.fragments.ImageDetailFragment;
import com.norrenix.messaging.GroupChatMessage;

import java.util.List;

/** One zoomable picture page ({@link ImageDetailFragment}) per photo message. */
public class GalleryAdapter extends FragmentStatePagerAdapter {

    private final List<GroupChatMessage> messages;

    public GalleryAdapter(FragmentManager fm, List<GroupChatMessage> messages) {
        super(fm);
        // The list is kept as given, not copied, so later changes to it reach the pager.
        this.messages = messages;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // The message goes in as a Parcelable, so the fragment receives its own copy of the data.
        args.putParcelable("message", messages.get(position));
        return ImageDetailFragment.newInstance(args);
    }

    @Override
    public int getCount() {
        return messages.size();
    }
}
