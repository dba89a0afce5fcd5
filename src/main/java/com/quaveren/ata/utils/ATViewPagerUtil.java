package com.quaveren.ata.utils;

import android.support.v4.view.ViewPager;

/**
 * Hooks an ATViewPagerHelper.OnPageScrollListener onto a ViewPager.
 */
public class ATViewPagerUtil {

    public static void bind(ViewPager viewPager, ATViewPagerHelper.OnPageScrollListener listener) {
        viewPager.addOnPageChangeListener(new ATViewPagerHelper(viewPager, listener));
    }
}
