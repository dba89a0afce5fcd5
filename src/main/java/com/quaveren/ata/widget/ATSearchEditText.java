/*
 * A one-line search box whose compound drawables act as controls. init loads the search and clear
 * icons, sizes them to their intrinsic bounds and registers a watcher. After every edit the
 * watcher refreshes the icons and forwards the text. onTouchEvent treats a finger lift over the
 * right-hand icon as a clear; clearing goes through setText, so the watcher hides the icon and
 * reports the empty string.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.quaveren.ata.R;

/**
 * A single-line search input with a search icon at the left and a clear button at the right;
 * every change is passed to the OnTextChangeListener.
 */
public class ATSearchEditText extends AppCompatEditText {

    private OnTextChangeListener onTextChangeListener;
    private Drawable searchDrawable;
    private Drawable clearDrawable;

    public ATSearchEditText(Context context) {
        super(context);
        init();
    }

    public ATSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ATSearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        // Makes the keyboard's action key a search key.
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchDrawable = bounded(ContextCompat.getDrawable(getContext(), R.drawable.abc_ic_search_api_material));
        clearDrawable = bounded(ContextCompat.getDrawable(getContext(), R.drawable.abc_ic_clear_material));
        updateDrawables();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDrawables();
                if (onTextChangeListener != null) {
                    onTextChangeListener.onTextChange(s.toString());
                }
            }
        });
    }

    /**
     * setCompoundDrawables needs explicit bounds, unlike the WithIntrinsicBounds variant; a
     * missing drawable is passed through as null.
     */
    private static Drawable bounded(Drawable d) {
        if (d != null) {
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        return d;
    }

    private void updateDrawables() {
        // The clear icon is present only when there is text, and its presence is what enables the
        // tap test in onTouchEvent.
        setCompoundDrawables(searchDrawable, null, length() > 0 ? clearDrawable : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, in left, top, right, bottom order.
        Drawable right = getCompoundDrawables()[2];
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            setText("");
            // Consumes the lift so the base class does not also handle it as a text touch.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }
}
