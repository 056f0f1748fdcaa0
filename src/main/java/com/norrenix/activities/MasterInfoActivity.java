/*
 * Shows four info pages in a ViewPager, each a MasterFragment built from paired heading and body
 * strings. A page indicator is bound to the pager and is hidden while the fourth page, at
 * zero-based position 3, is selected, and shown again on the others. The close button finishes the
 * activity from any page.
 */
package com.norrenix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.util.Log;
import com.norrenix.R;
import com.norrenix.fragments.MasterFragment;

import it.xabaras.android.viewpagerindicator.widget.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class MasterInfoActivity extends FragmentActivity {
    MyPageAdapter pageAdapter;
    private ViewPagerIndicator circlePageIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_info_page_view);

        // The list order sets the page order shown by the adapter and the indicator.
        List<Fragment> fragments = getFragments();

        pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);

        ImageButton imageButton = (ImageButton) findViewById(R.id.x_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pager.setAdapter(pageAdapter);

        circlePageIndicator = findViewById(R.id.pager_title);
        // The indicator needs the pager's adapter, so it is bound only after setAdapter.
        circlePageIndicator.initWithViewPager(pager);
        circlePageIndicator.setVisibility(View.VISIBLE);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d("VESA", "---onPageSelected" + position);

                // Position is zero-based, so 3 is the fourth and last page returned by
                // getFragments.
                if(position == 3)
                    circlePageIndicator.setVisibility(View.GONE);
                else
                    circlePageIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                Log.d("VESA", "---onPageScrollStateChanged");
            }
        });
    }

    /**
     * Builds the four pages in order, each given the same image string, its own heading and body
     * string resources, and a number from 1 to 4 matching its place in the list.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fragList = new ArrayList<Fragment>();
        fragList.add(MasterFragment.newInstance("R.drawable.logo_intro", getString(R.string.master_info_first_head), getString(R.string.master_info_first), 1));
        fragList.add(MasterFragment.newInstance("R.drawable.logo_intro", getString(R.string.master_info_second_head), getString(R.string.master_info_second), 2));
        fragList.add(MasterFragment.newInstance("R.drawable.logo_intro", getString(R.string.master_info_third_head), getString(R.string.master_info_third), 3));
        fragList.add(MasterFragment.newInstance("R.drawable.logo_intro", getString(R.string.master_info_fourth_head), getString(R.string.master_info_fourth), 4));
        return fragList;
    }

}
