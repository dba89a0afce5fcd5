/*
 * Adds nothing to ViewPager: both constructors forward their arguments, so paging, adapters and
 * listeners behave as in the base class.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the sticker shop.
 */
public class ATViewPager extends ViewPager {

    public ATViewPager(Context context) {
        super(context);
    }

    public ATViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
