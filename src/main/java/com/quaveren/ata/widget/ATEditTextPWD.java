package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quaveren.ata.R;

/**
 * A password input; the eye at the right toggles between hidden and visible text.
 */
public class ATEditTextPWD extends ATEditText {

    private boolean passwordVisible = false;

    public ATEditTextPWD(Context context) {
        super(context);
        init();
    }

    public ATEditTextPWD(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ATEditTextPWD(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setPasswordVisible(false);
    }

    private void setPasswordVisible(boolean visible) {
        passwordVisible = visible;
        int selection = getSelectionEnd();
        setInputType(InputType.TYPE_CLASS_TEXT | (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        Drawable eye = ContextCompat.getDrawable(getContext(),
                visible ? R.drawable.design_ic_visibility : R.drawable.design_ic_visibility_off);
        if (eye != null) {
            eye.setBounds(0, 0, eye.getIntrinsicWidth(), eye.getIntrinsicHeight());
        }
        Drawable[] ds = getCompoundDrawables();
        setCompoundDrawables(ds[0], ds[1], eye, ds[3]);
        if (selection >= 0 && selection <= length()) {
            setSelection(selection);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            setPasswordVisible(!passwordVisible);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
