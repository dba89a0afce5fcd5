package com.quaveren.ata.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that accepts an offscreen page limit of 0, so that only the current page is kept.
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOffscreenPageLimit(int limit) {
        // ViewPager raises anything below 1 to 1 and logs a warning
        super.setOffscreenPageLimit(Math.max(limit, 1));
    }
}
