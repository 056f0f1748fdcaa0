/*
 * Shows a swipeable ViewPager of MasterFragmentShowCase pages, with a ViewPagerIndicator bound to
 * it to show dot positions. The "is_active" intent extra chooses between three pages and two pages
 * through getFragments. The page list is built first, then handed to the adapter, which is set on
 * the pager before the indicator is bound to it. The x button closes the screen.
 */
package com.norrenix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.norrenix.R;
import com.norrenix.fragments.MasterFragmentShowCase;

import it.xabaras.android.viewpagerindicator.widget.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class MasterShowCaseActivity extends FragmentActivity {

    private ViewPagerIndicator circlePageIndicator;
    public Boolean showFirst = false;
    public int pos = 2 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_info_page_view);

        // A missing extra reads as false, giving the three-page set.
        Boolean isActive =  getIntent().getBooleanExtra("is_active", false);
        List<Fragment> fragments = getFragments(isActive);


        // The adapter is stored in the field declared further down and gets the fragment list
        // built just above.
        pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
        if(isActive == false){
            pos = 2;
        }
        else{
            pos = 1 ;
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);

        ImageButton x_button = (ImageButton) findViewById(R.id.x_button);
        x_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Set before the indicator is bound below, so the indicator is attached to a pager that
        // already has its pages.
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float v, int i2) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                }
        );

        // initWithViewPager links the dots to this pager.
        circlePageIndicator = (ViewPagerIndicator) findViewById(R.id.pager_title);
        circlePageIndicator.initWithViewPager(pager);
    }

    MyPageAdapter pageAdapter;

    /**
     * Builds the showcase pages in display order. When not active: activation, grid and swipe
     * images with the third, second and first showcase strings, numbered 1, 2, 3. When active, the
     * activation page is left out and the grid and swipe pages are numbered 1, 2. The last
     * argument counts up from 1 in list order.
     */
    private List<Fragment> getFragments(Boolean isActive) {
        List<Fragment> fList = new ArrayList<Fragment>();

        if(!isActive) {
            fList.add(MasterFragmentShowCase.newInstance(isActive, R.drawable.mastercard_activation_gray, getString(R.string.master_info_showcase_third_head),getString(R.string.master_info_showcase_third), 1));
            fList.add(MasterFragmentShowCase.newInstance(isActive, R.drawable.mastercard_graphic_grid, getString(R.string.master_info_showcase_second_head), getString(R.string.master_info_showcase_second), 2));
            fList.add(MasterFragmentShowCase.newInstance(isActive, R.drawable.mastercard_swipe_card, getString(R.string.master_info_showcase_first_head),getString(R.string.master_info_showcase_first), 3));
        } else {
            fList.add(MasterFragmentShowCase.newInstance(isActive, R.drawable.mastercard_graphic_grid, getString(R.string.master_info_showcase_second_head), getString(R.string.master_info_showcase_second), 1));
            fList.add(MasterFragmentShowCase.newInstance(isActive, R.drawable.mastercard_swipe_card, getString(R.string.master_info_showcase_first_head),getString(R.string.master_info_showcase_first), 2));
        }

        return fList;
    }

}
