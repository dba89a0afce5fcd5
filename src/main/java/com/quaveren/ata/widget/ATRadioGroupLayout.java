/*
 * Turns its ATRadioButton children into a single-choice group once inflation is done.
 * onFinishInflate tags each option and attaches click and long-click handlers. A click routes to
 * check, which stores the id, syncs every option's checked state and notifies the listener. A long
 * click only reports the pressed view. Children of other types are skipped throughout.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A group of ATRadioButton options, one checked at a time. A tap checks the option and calls
 * onCheckedChanged; a long press calls onItemViewClicked with the option, whose tag is a Boolean
 * (true for the first option) unless the layout set one.
 */
public class ATRadioGroupLayout extends LinearLayout {

    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Id last passed to check; NO_ID until the first selection.
     */
    private int checkedId = View.NO_ID;

    public ATRadioGroupLayout(Context context) {
        super(context);
    }

    public ATRadioGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Counts only ATRadioButton children, so the first option gets tag true even if other
        // views come before it.
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ATRadioButton)) {
                continue;
            }
            // A tag already set in the layout XML is kept; otherwise the first option is tagged
            // true and the rest false.
            if (child.getTag() == null) {
                child.setTag(index == 0);
            }
            index++;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    check(v.getId());
                }
            });
            child.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onCheckedChangeListener != null) {
                        onCheckedChangeListener.onItemViewClicked(v);
                    }
                    // Consumes the long press so a normal click does not also fire after it.
                    return true;
                }
            });
        }
    }

    /**
     * Called for user taps and from code alike. The listener fires every time, even when id is
     * already checked, and an id that matches no option leaves all of them unchecked.
     */
    public void check(int id) {
        checkedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ATRadioButton) {
                ((ATRadioButton) child).setChecked(child.getId() == id);
            }
        }
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ATRadioGroupLayout group, int checkedId);

        void onItemViewClicked(View view);
    }
}
