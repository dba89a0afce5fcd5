/*
 * A radio button whose checked state is driven by a group-wide id: setChangeImg checks it when the
 * given id equals its own view id and unchecks it otherwise.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * An option of ATRadioGroupLayout; setChangeImg shows it checked when checkedId is its own id.
 */
public class ATRadioButton extends AppCompatRadioButton {

    public ATRadioButton(Context context) {
        super(context);
    }

    public ATRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ATRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChangeImg(int checkedId) {
        setChecked(checkedId == getId());
    }
}
