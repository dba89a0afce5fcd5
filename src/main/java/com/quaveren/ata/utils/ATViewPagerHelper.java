package com.quaveren.ata.utils;

import android.support.v4.view.ViewPager;

/**
 * Turns ViewPager's scroll callbacks into "page entering, page leaving, how far in (0..1)".
 */
public class ATViewPagerHelper implements ViewPager.OnPageChangeListener {

    public interface OnPageScrollListener {
        /**
         * @param percent how much of the entering page is in view, 0..1
         */
        void onPageScroll(int enterPosition, int leavePosition, float percent);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final ViewPager viewPager;
    private final OnPageScrollListener listener;
    /** The page the current swipe started from. */
    private int lastPosition;

    public ATViewPagerHelper(ViewPager viewPager, OnPageScrollListener listener) {
        this.viewPager = viewPager;
        this.listener = listener;
        this.lastPosition = viewPager.getCurrentItem();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener == null) return;
        if (position < lastPosition) {
            // moving to the left-hand page
            listener.onPageScroll(position, lastPosition, 1 - positionOffset);
        } else {
            listener.onPageScroll(position + 1, position, positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            lastPosition = viewPager.getCurrentItem();
        }
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
