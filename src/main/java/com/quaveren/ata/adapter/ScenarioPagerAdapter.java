/*
 * Serves a fixed list of fragments as ViewPager pages, with a title per page for the tab bar.
 */
package com.quaveren.ata.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quaveren.ata.ui.base.ATBaseFragment;

import java.util.List;

/**
 * Titled pages of fragments for a tab layout.
 */
public class ScenarioPagerAdapter extends FragmentPagerAdapter {
    private final String[] titles;
    private final List<ATBaseFragment> fragments;

    public ScenarioPagerAdapter(FragmentManager fm, String[] titles, List<ATBaseFragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the fragment list alone; the titles array may be shorter.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing titles array or a position past its end gives a null title; for example, three
        // fragments with two titles leave the third tab untitled.
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
