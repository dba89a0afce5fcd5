/*
 * Adds a clear button as the right compound drawable of an ATEditText. The button shows only while
 * the field has focus and holds text. Text changes, through the onInputChanged hook, and focus
 * changes both re-evaluate it. A touch released over the button's strip clears the text. The
 * superclass's own init runs first, during super(), and this class's init runs after it.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quaveren.ata.R;

/**
 * A content input with a clear button at the right, shown while it has focus and text.
 */
public class ATEditTextContent extends ATEditText {

    private Drawable clearDrawable;

    public ATEditTextContent(Context context) {
        super(context);
        init();
    }

    public ATEditTextContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ATEditTextContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // setCompoundDrawables uses the drawable's existing bounds, so they are set here to its
        // intrinsic size.
        clearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.abc_ic_clear_material);
        if (clearDrawable != null) {
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        updateClearButton();
    }

    @Override
    protected void onInputChanged(Editable s) {
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    private void updateClearButton() {
        // clearDrawable is null until init has run, so calls before then do nothing.
        if (clearDrawable == null) {
            return;
        }
        boolean show = hasFocus() && length() > 0;
        Drawable[] ds = getCompoundDrawables();
        // Only the right slot changes; the left, top and bottom drawables are passed back as they
        // were.
        setCompoundDrawables(ds[0], ds[1], show ? clearDrawable : null, ds[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        // A hit is an ACTION_UP whose x is within the drawable's width of the right padding edge,
        // or in the padding itself. With width 400, paddingRight 16 and a 48 px drawable, any x
        // from 336 counts.
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            // Clearing goes through the watcher, which hides the button and reports the input as
            // incomplete to the listener.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
