/*
 * Supplies the main screen's four tab pages and their tab-strip data. A fixed list of TabItem
 * entries provides titles, icons, descriptions and badge text, while getItem creates the fragment
 * for each index. Positions 0 to 3 are contacts, group chats, call history and profile, and the
 * badge setters address those same indexes.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.norrenix.R;
import com.norrenix.fragments.ContactsListFragment;
import com.norrenix.fragments.GroupListFragment;
import com.norrenix.fragments.HistoryFragment;
import com.norrenix.fragments.ProfileFragment;
import com.norrenix.models.TabItem;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabNotificationProvider {

	/**
	 * The order here must match the index checks in getItem and the fixed indexes used by the
	 * badge setters.
	 */
	private List<TabItem> mTabItems = new ArrayList<>();


	public MainPagerAdapter(FragmentManager fm, Context context) {
		super(fm);

		mTabItems.add(new TabItem("Contacts", R.drawable.tab_contacts, context.getResources().getString(R.string.Contacts)));
		mTabItems.add(new TabItem("Messages", R.drawable.tab_messages, context.getResources().getString(R.string.Messages)));
		mTabItems.add(new TabItem("Keypad", R.drawable.tab_call, context.getResources().getString(R.string.CallHistory)));
		mTabItems.add(new TabItem("Profile", R.drawable.tab_profile_new, context.getResources().getString(R.string.Profile)));
	}

	@Override
	public Fragment getItem(int i) {

		if (i==0){

			Bundle arg = new Bundle();
			return ContactsListFragment.newInstance(arg);


		}

		if (i==1){
			Bundle arg = new Bundle();

			return GroupListFragment.newInstance(arg);

		}

		if (i==2){
			return HistoryFragment.newInstance();
		}

		if (i==3){
			return ProfileFragment.newInstance();
		}

		// Reached only for an index outside 0 to 3, which getCount keeps from being requested.
		return null;
	}

	@Override
	public int getCount() {
		return mTabItems.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTabItems.get(position).getText();
	}

	@Override
	public int getPageIconResId(int position) {
		return mTabItems.get(position).getIcon();
	}

	@Override
	public String getPageNotificationText(int position) {
		return mTabItems.get(position).getNotification();
	}

	@Override
	public String getPageDescText(int position) {
		return mTabItems.get(position).getDesc();
	}



	/**
	 * A positive count becomes its decimal text, e.g. 5 gives "5"; zero or below clears the badge
	 * with null.
	 */
	public void setMessageNotificationNumber(int count) {
		mTabItems.get(1).setNotification(count > 0 ? Integer.toString(count) : null);
	}

	/**
	 * Same rule for the call history tab at index 2; the profile setter below uses index 3.
	 */
	public void setCallNotificationNumber(int count) {
		mTabItems.get(2).setNotification(count > 0 ? Integer.toString(count) : null);
	}

	public void setProfileNotificationNumber(int count) {
		mTabItems.get(3).setNotification(count > 0 ? Integer.toString(count) : null);
	}





}
