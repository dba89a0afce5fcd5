/*
 * Adds a text line and a detail button into BaseAvatarDialog's content area. onCreate inflates the
 * content layout, routes the detail button into the inherited onClick and finds tv_content;
 * setContentText requires this to have run. Pressing detail notifies the OnConfirmListener, if
 * any, and then dismisses.
 */
package com.quaveren.ata.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaveren.ata.R;

public class CaughtPlaneDialog extends BaseAvatarDialog {
    private TextView tvContent;
    private OnConfirmListener onConfirmListener;

    public CaughtPlaneDialog(Context context) {
        this(context, R.style.Dialog);
    }

    /**
     * Private, so every instance built from outside uses the Dialog style via the public
     * constructor.
     */
    private CaughtPlaneDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_content_caught_plane, dialogParent, true);
        // Registering this dialog lets the override below handle detail while the base class still
        // handles its own buttons.
        view.findViewById(R.id.btn_detail).setOnClickListener(this);

        tvContent = (TextView) findViewById(R.id.tv_content);
    }

    public void setContentText(CharSequence text) {
        tvContent.setText(text);
    }

    @Override
    public void onClick(View v) {
        // super runs first for close, text and home; the detail id matches none of those branches,
        // so only the switch acts on it.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_detail:
                // Without a listener the detail button just closes the dialog.
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
                dismiss();
                break;
        }
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
