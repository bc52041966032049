/*
 * Pages through the store packs with one PackFragment per index, starting at the index from its
 * arguments. Each selected page is recorded in analytics, and its pack name becomes the activity
 * title. On store updates and errors the adapter is replaced and the pager returns to its current
 * page, so each page is rebuilt from the latest store state.
 */
package com.zenretia.carebears.ui.fragments.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenretia.carebears.R;
import com.zenretia.carebears.ui.fragments.BaseFragment;

public class PacksPagerFragment extends BaseStoreFragment implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private int startIndex;
    private PackPagerAdapter pagerAdapter;

    public static BaseFragment newInstance(int index) {
        PacksPagerFragment fragment = new PacksPagerFragment();
        setIndexArgument(index, fragment);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are set by newInstance through setIndexArgument.
        startIndex = getArguments().getInt("extra_index");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_packs_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        pagerAdapter = new PackPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        // For any start index other than 0, the page changes here, and the pager calls
        // onPageSelected itself.
        pager.setCurrentItem(startIndex, true);
        // The pager reports no selection for the page it starts on, 0.
        if (startIndex == 0) {
            onPageSelected(0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // The position is a getPacks index, so the tracked product and the title come from the
        // same pack.
        trackPackView(position);
        getActivity().setTitle(getPacks().get(position).getString("packName"));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    public void onStoreUpdated() {
        super.onStoreUpdated();
        // The position is saved before setAdapter resets the pager, so the user stays on the same
        // pack.
        int position = pager.getCurrentItem();
        pagerAdapter = new PackPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(position);
    }

    @Override
    public void handleError(int error) {
        // The base class's message, and its finishing of the activity for code 4, come first; the
        // pages are rebuilt after.
        super.handleError(error);
        int position = pager.getCurrentItem();
        pagerAdapter = new PackPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(position);
    }

    /**
     * A FragmentStatePagerAdapter drops the fragments of off-screen pages and keeps only their
     * saved state, so pages are created again from getItem as needed.
     */
    private class PackPagerAdapter extends FragmentStatePagerAdapter {

        public PackPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PackFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // The page count follows the current size of the host's pack list.
            return getPacks().size();
        }
    }
}
