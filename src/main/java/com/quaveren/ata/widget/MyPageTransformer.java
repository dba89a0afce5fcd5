package com.quaveren.ata.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages beside the current one are shrunk and faded; the current page is full size.
 */
public class MyPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
