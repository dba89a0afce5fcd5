/*
 * Puts a level badge drawable beside the text, on the right by default or on the left on request.
 * Both setText overloads set the text first and then the drawable, whose resource id comes from
 * Level for levels 1 to 8.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.quaveren.ata.constants.Level;
import com.quaveren.ata.utils.DisplayUtil;

public class LevelTextView extends AppCompatTextView {
    private int SPACE;
    private Level mLevel;

    public LevelTextView(Context context) {
        this(context, null);
    }

    public LevelTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        SPACE = DisplayUtil.dp2px(getContext(), 8);
        mLevel = new Level();
    }

    public void setText(CharSequence text, int level) {
        setText(text);
        setCompound(level, false);
    }

    public void setText(CharSequence text, int level, boolean isLeftDrawable) {
        setText(text);
        setCompound(level, isLeftDrawable);
    }

    private void setCompound(int level, boolean isLeftDrawable) {
        // Only levels 1 to 8 change anything; 0, negative values or 9 and up keep the new text and
        // leave any earlier drawable as it was.
        if (level > 0 && level < 9) {
            Drawable drawable = getResources().getDrawable(mLevel.getLevel(level));
            // setCompoundDrawables draws with the drawable's current bounds, which start empty,
            // hence sizing it to its intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());//必须设置图片大小，否则不显示
            setCompoundDrawablePadding(SPACE);
            if (isLeftDrawable) {
                setCompoundDrawables(drawable, null, null, null);
            } else {
                // Only the right-hand placement sets vertical centring; the left-hand one keeps
                // whatever gravity the view already has.
                setGravity(Gravity.CENTER_VERTICAL);
                setCompoundDrawables(null, null, drawable, null);
            }
            invalidate();
        }
    }
}
