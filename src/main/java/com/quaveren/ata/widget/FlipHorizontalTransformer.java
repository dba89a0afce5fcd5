package com.quaveren.ata.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns pages like a card about the vertical axis; the back half of the turn is hidden.
 */
public class FlipHorizontalTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float rotation = 180f * position;
        page.setTranslationX(-page.getWidth() * position);
        page.setCameraDistance(page.getWidth() * 20f);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(rotation);
        page.setAlpha(rotation > 90f || rotation < -90f ? 0f : 1f);
    }
}
