package com.quaveren.ata.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller that always takes the same time, put into a ViewPager so that a page change runs at
 * a fixed speed whatever the distance.
 */
public class FixSpeedScroller extends Scroller {
    private static final int DURATION = 600;

    public FixSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
