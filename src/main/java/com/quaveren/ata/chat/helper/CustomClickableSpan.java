/*
 * Text span that, when tapped, hands a fixed string id to an optional listener and draws its text
 * with no underline.
 */
package com.quaveren.ata.chat.helper;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class CustomClickableSpan extends ClickableSpan {
    private final String mId;
    private final OnClickListener mListener;

    public CustomClickableSpan(String id, OnClickListener mListener) {
        this.mId = id;
        this.mListener = mListener;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener the tap does nothing.
        if (mListener != null) {
            mListener.onClick(mId);
        }
    }

    /**
     * Because super is not called, ClickableSpan's default link colour is not applied either, so
     * the text keeps its normal paint colour.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false); //去掉下划线
    }

    public interface OnClickListener {
        void onClick(String mId);
    }
}
