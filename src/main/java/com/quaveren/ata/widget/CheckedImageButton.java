package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * An image button with a checked state: the background is the normal or the checked drawable.
 */
public class CheckedImageButton extends AppCompatImageButton {
    private boolean checked;
    private int normalBkResId;
    private int checkedBkResId;

    public CheckedImageButton(Context context) {
        super(context);
    }

    public CheckedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateBackground();
    }

    public void setNormalBkResId(@DrawableRes int normalBkResId) {
        this.normalBkResId = normalBkResId;
        updateBackground();
    }

    public void setCheckedBkResId(@DrawableRes int checkedBkResId) {
        this.checkedBkResId = checkedBkResId;
        updateBackground();
    }

    public void setNormalImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setPaddingValue(int padding) {
        setPadding(padding, padding, padding, padding);
    }

    private void updateBackground() {
        int resId = checked ? checkedBkResId : normalBkResId;
        if (resId != 0) {
            setBackgroundResource(resId);
        }
    }
}
