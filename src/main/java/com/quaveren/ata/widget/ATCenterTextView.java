/*
 * A TextView that centres text that fits on one line and, once it wraps, keeps the lines
 * start-aligned and only vertically centred. The gravity is chosen from the line count after a
 * first measure.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Centered text: a single line is centered, several lines keep the block centered but are
 * left-aligned inside it.
 */
public class ATCenterTextView extends AppCompatTextView {

    public ATCenterTextView(Context context) {
        super(context);
    }

    public ATCenterTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ATCenterTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The line count comes from the measure pass just done, so it reflects the current width.
        int gravity = getLineCount() > 1 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER;
        if (getGravity() != gravity) {
            setGravity(gravity);
            // Measuring again applies the new gravity to the layout. Doing this only when the
            // gravity changed avoids a second pass on every later measure.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
