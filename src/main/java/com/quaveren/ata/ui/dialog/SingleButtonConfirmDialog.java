/*
 * One-button notice with a title and detail text. It cannot be cancelled by an outside touch, and
 * the confirm button only dismisses it.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.quaveren.ata.R;

public class SingleButtonConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView atContent;
    private TextView tvTitle;

    public SingleButtonConfirmDialog(@NonNull Context context) {
        super(context, R.style.Dialog_share);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views exist only after this runs, so setContent must be called after show().
        setContentView(R.layout.dialog_tip_single_button);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.confirm).setOnClickListener(this);
        atContent = (TextView) findViewById(R.id.atc_content);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * A null argument leaves the layout's default text for that field.
     */
    public void setContent(String title, String detail) {
        if (title != null) {
            tvTitle.setText(title);
        }
        if (detail != null) {
            atContent.setText(detail);
        }
    }
}
