/*
 * Adds no behaviour to FrameLayout: each of the three constructors forwards its arguments
 * unchanged to the matching FrameLayout constructor, so it measures, lays out and draws exactly as
 * its parent does.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root FrameLayout of the airport and playground pages.
 */
public class ATFrameLayout extends FrameLayout {

    public ATFrameLayout(Context context) {
        super(context);
    }

    public ATFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ATFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
