/*
 * Count badge with white centred text on a rounded warn_color background that hides itself when it
 * shows zero. setBadgeCount turns a count into text, and every setText call passes through the
 * override that switches visibility, so the view starts hidden after init sets 0.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quaveren.ata.R;

public class SimpleBadgeView extends AppCompatTextView {
    private boolean mHideOnNull = true;

    public SimpleBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SimpleBadgeView(Context context) {
        this(context, null);
    }

    public SimpleBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        setTextColor(Color.WHITE);
        setPadding(dip2Px(6), dip2Px(0), dip2Px(6), dip2Px(0));
        // The corners are rounded to 15dp, and the text has 6dp of side padding and none above or
        // below.
        setBackground(15, getResources().getColor(R.color.warn_color));
        setGravity(Gravity.CENTER);
        setBadgeCount(0);
    }

    public void setBadgeCount(int count) {
        String mCountStr;
        // Negative counts show "0", which hides the badge; above 99 a string resource replaces the
        // number, so 150 shows R.string.unread_more_than_99 and 42 shows "42".
        if (count < 0) {
            mCountStr = "0";
        } else {
            if (count > 99) {
                setText(R.string.unread_more_than_99);
                return;
            } else {
                mCountStr = String.valueOf(count);
            }
        }
        setText(mCountStr);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // mHideOnNull is true here, so null text or "0" hides the view, while any other text, such
        // as "00", shows it.
        if (mHideOnNull && (text == null || text.toString().equalsIgnoreCase("0"))) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        super.setText(text, type);
    }

    /**
     * 用代码设置圆角代替背景
     *
     * @param dipRadius dp
     * @param bgColor   color
     */
    public void setBackground(int dipRadius, int bgColor) {
        int radius = dip2Px(dipRadius);
        // The eight values are x and y radii for each of the four corners; null inset and inner
        // radii make a solid fill.
        float[] radiusArray = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape rr = new RoundRectShape(radiusArray, null, null);
        ShapeDrawable bgDrawable = new ShapeDrawable(rr);
        bgDrawable.getPaint().setColor(bgColor);
        setBackground(bgDrawable);
    }

    private int dip2Px(float dip) {
        // Truncates toward zero, so fractional pixels are dropped; for example, 6dp at density
        // 1.25 gives 7px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }
}
