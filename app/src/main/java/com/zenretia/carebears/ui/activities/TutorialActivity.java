/*
 * Shows a three-page tutorial in a swipeable pager with a circle page indicator. Back moves
 * through the pages in reverse until the first one. The adapter builds each page fragment from its
 * position.
 */
package com.zenretia.carebears.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zenretia.carebears.R;
import com.zenretia.carebears.ui.activities.abs.BaseActivity;
import com.zenretia.carebears.ui.fragments.tutorial.SharePageFragment;
import com.zenretia.carebears.ui.fragments.tutorial.StickersPageFragment;
import com.zenretia.carebears.ui.fragments.tutorial.TutorialPageBase;
import com.zenretia.carebears.ui.fragments.tutorial.WelcomePageFragment;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Tutorial screen.
 */
public class TutorialActivity extends BaseActivity {

    /**
     * Kept as a field so onBackPressed can read and move the current page.
     */
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        pager = (ViewPager) findViewById(R.id.tutorial_pager);
        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.tutorial_images_indicator);
        // The pages are managed by the activity's support fragment manager.
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // The indicator is bound after setAdapter, because the indicator library reads the pager's
        // adapter and throws if none is set.
        pageIndicator.setViewPager(pager);
    }

    /**
     * Back steps to the previous page; only on the first page does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            // For example, on page 2 Back goes to page 1 with a smooth scroll, and a second Back
            // goes to page 0.
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }
    }

    private class TutorialPagerAdapter extends FragmentPagerAdapter {

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0–2 would return null. getCount of 3 keeps the pager from asking
            // for one.
            TutorialPageBase fragment = null;
            switch (position) {
                case 0:
                    fragment = new WelcomePageFragment();
                    break;
                case 1:
                    fragment = new StickersPageFragment();
                    break;
                case 2:
                    fragment = new SharePageFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases handled in getItem, or a page would come back null.
            return 3;
        }

        /**
         * POSITION_NONE makes the pager rebuild its pages on notifyDataSetChanged instead of
         * reusing existing fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
