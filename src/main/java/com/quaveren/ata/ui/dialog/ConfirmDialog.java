/*
 * Two-button confirmation dialog with a title and message that touches outside it do not dismiss.
 * Confirm calls OnConfirmListener if one is set, otherwise OnKickOutListener.reLogin; the negative
 * button calls only OnKickOutListener.exitApp, and either button then dismisses. Views are bound
 * in onCreate, so setContent must come after show().
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.quaveren.ata.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView tvTitle;
    private TextView atContent;
    private TextView negativeButton;
    private TextView confirm;
    private OnConfirmListener onConfirmListener;
    /**
     * Alternative callbacks; on confirm they are used only when no OnConfirmListener is set.
     */
    private OnKickOutListener onKickOutListener;

    public void setOnKickOutListener(OnKickOutListener onKickOutListener) {
        this.onKickOutListener = onKickOutListener;
    }

    private Context mContext;

    public ConfirmDialog(@NonNull Context context) {
        super(context, R.style.Dialog_share);
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        // Outside touches are ignored, while the back key can still cancel without calling either
        // listener.
        setCanceledOnTouchOutside(false);
        negativeButton = (TextView) findViewById(R.id.negativeButton);
        confirm = (TextView) findViewById(R.id.confirm);
        negativeButton.setOnClickListener(this);
        confirm.setOnClickListener(this);
        atContent = (TextView) findViewById(R.id.atc_content);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // OnConfirmListener takes precedence, so setting both never calls reLogin.
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                } else if (onKickOutListener != null) {
                    onKickOutListener.reLogin();
                }
                break;
            case R.id.negativeButton:
                if (onKickOutListener != null) {
                    onKickOutListener.exitApp();

                }
                break;
        }
        // Every button click closes the dialog, whether or not a listener ran.
        dismiss();
    }

    public void setContent(String title, String content) {
        setContent(title, content, null, null);
    }

    /**
     * Any null argument keeps the layout's text; a custom positive label also recolors the confirm
     * button with purple_start.
     */
    public void setContent(String title, String content, String negativeStr, String positiveStr) {
        if (title != null) {
            tvTitle.setText(title);
        }

        if (content != null) {
            atContent.setText(content);
        }

        if (negativeStr != null) {
            negativeButton.setText(negativeStr);
        }

        if (positiveStr != null) {
            confirm.setText(positiveStr);
            confirm.setTextColor(mContext.getResources().getColor(R.color.purple_start));
        }
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnKickOutListener {
        void reLogin();

        void exitApp();
    }
}
