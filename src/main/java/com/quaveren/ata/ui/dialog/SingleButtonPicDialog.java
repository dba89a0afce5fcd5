/*
 * One-button notice showing an icon, a title and content. It cannot be cancelled by an outside
 * touch, and the confirm button only dismisses it.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveren.ata.R;

public class SingleButtonPicDialog extends Dialog implements View.OnClickListener {
    private ImageView dialog_single_top_iv;//图标
    private TextView dialog_single_title_tv;//提示标题
    private TextView dialog_single_content_tv;//提示内容

    public SingleButtonPicDialog(@NonNull Context context) {
        super(context, R.style.Dialog_share);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three views below are bound here, so setContent works only after show() has
        // triggered onCreate.
        setContentView(R.layout.dialog_tip_single_button_pic);
        setCanceledOnTouchOutside(false);
        dialog_single_top_iv = (ImageView) findViewById(R.id.dialog_single_top_iv);
        dialog_single_title_tv = (TextView) findViewById(R.id.dialog_single_title_tv);
        dialog_single_content_tv = (TextView) findViewById(R.id.dialog_single_content_tv);
        findViewById(R.id.dialog_single_config_tv).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * imgId is a drawable resource id, set directly on the top icon.
     */
    public void setContent(String title, String detail,int imgId) {
        // The conditional passes title through unchanged: "" maps to "" and any other value to
        // itself. A null title therefore reaches setText as null.
        dialog_single_title_tv.setText("".equals(title)?"":title);
        dialog_single_content_tv.setText("".equals(detail)?"":detail);
        dialog_single_top_iv.setImageResource(imgId);
    }
}
