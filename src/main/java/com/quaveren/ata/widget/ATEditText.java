/*
 * Adds a TextWatcher that, after every text change, first calls the onInputChanged hook and then
 * reports isComplete to the listener. Subclasses override those two methods to change the reaction
 * and the rule. Text set by the superclass constructor arrives before the watcher is added, so the
 * initial state is not reported.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * An EditText that tells its listener whether the input is complete (non-blank) on every change.
 */
public class ATEditText extends AppCompatEditText {

    private OnCheckSuccessListener checkSuccessListener;

    public ATEditText(Context context) {
        super(context);
        init();
    }

    public ATEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ATEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The subclass hook runs before the listener, so the listener sees any state the
                // hook updates.
                onInputChanged(s);
                if (checkSuccessListener != null) {
                    checkSuccessListener.onCheckSuccessListener(ATEditText.this, isComplete(s));
                }
            }
        });
    }

    /**
     * 输入是否完整
     */
    protected boolean isComplete(Editable s) {
        // Blank input counts as incomplete: "  " trims to empty and gives false, while " a " gives
        // true.
        return s != null && s.toString().trim().length() > 0;
    }

    /**
     * Empty here; subclasses override it to react to each change.
     */
    protected void onInputChanged(Editable s) {
    }

    public void setCheckSuccessListener(OnCheckSuccessListener checkSuccessListener) {
        this.checkSuccessListener = checkSuccessListener;
    }

    public interface OnCheckSuccessListener {
        void onCheckSuccessListener(ATEditText atEditText, boolean isComplete);
    }
}
