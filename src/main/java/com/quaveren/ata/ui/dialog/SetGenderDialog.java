/*
 * Shows a full-width sheet anchored to the bottom with male, female and cancel entries. A male or
 * female click reports the choice to the listener as a boolean, and every click, cancel included,
 * dismisses the dialog.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.quaveren.ata.R;

public class SetGenderDialog extends Dialog implements View.OnClickListener {
    private OnItemClickListener onItemClickListener;

    public SetGenderDialog(@NonNull Context context) {
        super(context, R.style.Dialog_share);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_gender);

        // Layout and animation apply only when a window exists. The click wiring below does not
        // depend on it.
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.anim_share_dialog);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.tv_male).setOnClickListener(this);
        findViewById(R.id.tv_female).setOnClickListener(this);
        findViewById(R.id.negativeButton).setOnClickListener(this);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        // negativeButton has no case here, so it only reaches the dismiss below.
        switch (v.getId()) {
            case R.id.tv_male:
                if (onItemClickListener != null) {
                    onItemClickListener.onMaleSelected(true);
                }
                break;
            case R.id.tv_female:
                if (onItemClickListener != null) {
                    onItemClickListener.onMaleSelected(false);
                }
                break;
        }
        // Runs for every click, even when no listener is set.
        dismiss();
    }

    public interface OnItemClickListener {
        void onMaleSelected(boolean isMale);
    }
}
