/*
 * Pages a list of fragments in a ViewPager and records the index of the page currently shown.
 */
package com.quaveren.ata.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of fragments; remembers which page is shown.
 */
public class TabFragmentPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private final List<T> fragments;
    /**
     * 0 until the pager first calls setPrimaryItem.
     */
    private int currentPosition;

    public TabFragmentPagerAdapter(FragmentManager fm, List<T> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this whenever the current page is set, so the field follows swipes and
        // programmatic page changes alike.
        currentPosition = position;
        super.setPrimaryItem(container, position, object);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
