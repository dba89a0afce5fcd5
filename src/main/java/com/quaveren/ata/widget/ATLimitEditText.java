/*
 * Draws a live character count inside the edit box, in the extra bottom padding that init
 * reserves. init reads android:maxLength from the XML attributes and, when it is positive,
 * installs a matching length filter. onTextChanged and setMinLimitCount both invalidate, so onDraw
 * repaints the label; onDraw reads the current length and picks grey or red against the minimum.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * An EditText that shows its character count at the bottom right: "n/max" when
 * android:maxLength is set (input stops there), else "n". The count is red while below the
 * minimum set with setMinLimitCount.
 */
public class ATLimitEditText extends AppCompatEditText {

    /**
     * Namespace used to read the standard maxLength attribute directly from the AttributeSet.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no maximum; the label then shows only the count.
     */
    private int maxLimitCount = -1;
    private int minLimitCount = 0;

    public ATLimitEditText(Context context) {
        super(context);
        init(null);
    }

    public ATLimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ATLimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Falls back to -1 when the attribute is missing; with no AttributeSet (a view built
            // in code) the maximum stays -1.
            maxLimitCount = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", -1);
        }
        if (maxLimitCount > 0) {
            // Replaces any filters already set with a single length filter, so typing stops at the
            // maximum.
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLimitCount)});
        }
        countPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        countPaint.setTextAlign(Paint.Align.RIGHT);
        // Reserves one and a half text heights below the text; for example, a 24 px count font
        // adds 36 px to the bottom padding.
        int bottomSpace = (int) (countPaint.getTextSize() * 1.5f);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + bottomSpace);
    }

    public void setMinLimitCount(int minLimitCount) {
        this.minLimitCount = minLimitCount;
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Forces onDraw so the label follows every edit.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = length();
        // With maxLength 20 and five characters the label is "5/20"; without a maximum it is "5".
        String label = maxLimitCount > 0 ? count + "/" + maxLimitCount : String.valueOf(count);
        // Red only while strictly below the minimum: with minimum 10, nine characters are red and
        // ten are grey.
        countPaint.setColor(count < minLimitCount ? Color.RED : Color.GRAY);
        // Adds the scroll offsets because the canvas is in scrolled content coordinates; without
        // them the label would drift out of the view when the text scrolls. The label is
        // right-aligned on the inner edge of the right padding.
        float x = getScrollX() + getWidth() - getPaddingRight();
        // The baseline sits 4 px above the font's descent, measured from the bottom edge, inside
        // the reserved padding.
        float y = getScrollY() + getHeight() - countPaint.descent() - 4;
        canvas.drawText(label, x, y, countPaint);
    }
}
