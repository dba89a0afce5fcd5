/*
 * A ViewPager that can stop responding to swipes when setSlipable(false) is called. Interception,
 * touch handling and horizontal-scroll reporting all return false while it is off, and paging from
 * code is not affected.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off with setSlipable(false); setCurrentItem still works.
 */
public class ATControlScrollViewPager extends ViewPager {

    private boolean slipable = true;

    public ATControlScrollViewPager(Context context) {
        super(context);
    }

    public ATControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlipable(boolean slipable) {
        this.slipable = slipable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets child views keep the touches while swiping is off.
        return slipable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slipable && super.onTouchEvent(ev);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reporting that it cannot scroll lets an enclosing scrolling view take horizontal
        // gestures.
        return slipable && super.canScrollHorizontally(direction);
    }
}
