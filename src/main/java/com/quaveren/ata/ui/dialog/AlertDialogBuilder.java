/*
 * Collects texts, a colour, flags and a listener through chained setters; build then inflates the
 * chosen layout into a new Dialog and binds them. The layout must contain tv_title,
 * tv_description, left_button and right_button. Both buttons report through DialogListener, false
 * for left and true for right, and then dismiss. Each build call makes a new Dialog from the
 * current values, so one builder can produce several dialogs.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaveren.ata.R;

/**
 * 创建alert对话框
 */
public class AlertDialogBuilder {
    private Context mContext;
    private CharSequence mTitle;
    private CharSequence mDescription;
    private CharSequence mLeftButtonText;
    private CharSequence mRightButtonText;
    /**
     * 0 means the layout's own colour is kept, since build applies only a nonzero value; a colour
     * int of exactly 0 therefore cannot be requested.
     */
    private int mRightButtonTextColor;
    /**
     * Defaults to false, so the dialog ignores the back key unless cancelable(true) is called.
     */
    private boolean mCancelable;
    /**
     * build compares only against 0, so any other value, such as 2, behaves like the default 1.
     */
    private int mType = 1;      // 0 只有一个按钮，1 带左右两个按钮
    private int mThemeResId;    // 样式
    private int mLayoutId;      // 内容布局
    private DialogListener mListener;

    /**
     * The shorter constructors chain down to this one: context alone selects the Dialog_share
     * theme, and a theme alone selects the ata_alert_dialog layout.
     */
    public AlertDialogBuilder(Context context, int resId, int layoutId) {
        this.mContext = context;
        this.mThemeResId = resId;
        this.mLayoutId = layoutId;
    }

    public AlertDialogBuilder(Context context) {
        this(context, R.style.Dialog_share);
    }

    public AlertDialogBuilder(Context context, int resId) {
        this(context, resId, R.layout.ata_alert_dialog);
    }

    public AlertDialogBuilder title(CharSequence title) {
        this.mTitle = title;
        return this;
    }

    public AlertDialogBuilder description(CharSequence description) {
        this.mDescription = description;
        return this;
    }

    public AlertDialogBuilder leftButton(CharSequence cs) {
        this.mLeftButtonText = cs;
        return this;
    }

    public AlertDialogBuilder rightButton(CharSequence cs) {
        this.mRightButtonText = cs;
        return this;
    }

    public AlertDialogBuilder rightButton(CharSequence cs, int color) {
        this.mRightButtonText = cs;
        this.mRightButtonTextColor = color;
        return this;
    }

    public AlertDialogBuilder listener(DialogListener listener) {
        this.mListener = listener;
        return this;
    }

    public AlertDialogBuilder cancelable(boolean cancelable) {
        this.mCancelable = cancelable;
        return this;
    }

    public AlertDialogBuilder type(int type) {
        this.mType = type;
        return this;
    }

    public Dialog build() {
        final Dialog dialog = new Dialog(mContext, mThemeResId);
        dialog.setCancelable(mCancelable);
        // Inflating with a null root drops the layout root's own params, so wrap_content params
        // are supplied explicitly to setContentView.
        View contentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
        ViewGroup.LayoutParams contentLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(contentView, contentLp);

        TextView titleTv = (TextView) contentView.findViewById(R.id.tv_title);
        // TextUtils.isEmpty treats null and "" alike, so an unset or empty title hides the view
        // and frees its space.
        if (!TextUtils.isEmpty(mTitle)) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(mTitle);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        TextView descriptionTv = (TextView) contentView.findViewById(R.id.tv_description);
        // Set unconditionally, so a missing description leaves the view empty rather than hidden.
        descriptionTv.setText(mDescription);

        final TextView leftButton = (TextView) contentView.findViewById(R.id.left_button);
        if (mType == 0) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            // Without a text the button keeps whatever text the layout gives it.
            if (!TextUtils.isEmpty(mLeftButtonText)) {
                leftButton.setText(mLeftButtonText);
            }
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is told before the dismiss; with no listener the button still
                    // just closes the dialog.
                    if (mListener != null) {
                        mListener.onClick(false);
                    }
                    dialog.dismiss();
                }
            });
        }
        TextView rightButton = (TextView) contentView.findViewById(R.id.right_button);
        // The right button is always shown and always wired, whatever the type.
        if (!TextUtils.isEmpty(mRightButtonText)) {
            rightButton.setText(mRightButtonText);
        }
        if (mRightButtonTextColor != 0) {
            rightButton.setTextColor(mRightButtonTextColor);
        }
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClick(true);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public interface DialogListener {
        void onClick(boolean ok);
    }
}
