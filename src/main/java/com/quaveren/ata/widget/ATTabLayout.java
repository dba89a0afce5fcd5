/*
 * Adds dividers between tabs by styling the TabLayout's first child, which the code treats as the
 * LinearLayout that holds the tabs. Both setters store their value and call applyDivider, so they
 * may be called in either order. Nothing shows until a positive width has been set.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorRes;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A TabLayout that can draw a divider between its tabs (size in dp, colour resource).
 */
public class ATTabLayout extends TabLayout {
    /**
     * Pixel sizes converted from dp; 0 until setDividerSize is called.
     */
    private int dividerWidth;
    private int dividerHeight;
    /**
     * A resolved colour value, not a resource id; 0, which is transparent, until setDividerColor
     * is called.
     */
    private int dividerColor;

    public ATTabLayout(Context context) {
        super(context);
    }

    public ATTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ATTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDividerSize(int widthDp, int heightDp) {
        float density = getResources().getDisplayMetrics().density;
        dividerWidth = (int) (widthDp * density);
        dividerHeight = (int) (heightDp * density);
        applyDivider();
    }

    public void setDividerColor(@ColorRes int colorRes) {
        dividerColor = ContextCompat.getColor(getContext(), colorRes);
        applyDivider();
    }

    private void applyDivider() {
        View strip = getChildAt(0);
        // Skips when the first child is not a LinearLayout or the width is 0, as it is before
        // setDividerSize.
        if (!(strip instanceof LinearLayout) || dividerWidth <= 0) {
            return;
        }
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(dividerColor);
        // setDividerSize(1, 20) at density 3 gives a 3 x 60 px divider.
        divider.setSize(dividerWidth, dividerHeight);
        LinearLayout tabStrip = (LinearLayout) strip;
        // Middle dividers appear only between tabs, not before the first tab or after the last.
        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        tabStrip.setDividerDrawable(divider);
        tabStrip.setDividerPadding(0);
    }
}
