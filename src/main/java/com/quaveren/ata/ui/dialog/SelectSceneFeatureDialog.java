package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.SceneFeatureListBean;

/**
 * Shows a full-screen, transparent preview of one scene feature's poster with a select button and
 * a close button. The two-argument and one-argument show variants store the feature, the selected
 * flag and the listener before showing, so that initView, run from onCreate, can load the poster
 * and disable the button; showLocalPic shows first and then sets a local image and label directly.
 * Select disables the button, reports the position and feature to the listener and dismisses.
 */
public class SelectSceneFeatureDialog extends Dialog implements View.OnClickListener {

    private ImageView ivCover;
    private Button btnSelect;
    private SceneFeatureListBean.DataBean.ListBean listBean;
    /**
     * When true, the button is disabled with its already-selected label, so onSelected cannot
     * fire.
     */
    private boolean selected;

    private int position;
    private OnSelectedListener onSelectedListener;


    public SelectSceneFeatureDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_scene_feature);
        // 设置背景透明
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Dialog runs onCreate only on the first show, so initView reads listBean and selected
        // once; data given to a later show call does not reload the poster or reset the button.
        initView();
    }


    private void initView() {
        findViewById(R.id.btn_close).setOnClickListener(this);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        // Null when the dialog is opened through showLocalPic, which sets its own image instead.
        if (listBean != null) {
            Glide.with(getContext()).load(listBean.poster).into(ivCover);
        }
        btnSelect = (Button) findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(this);
        if (selected) {
            disableSelectBtn();
        }
    }

    private void disableSelectBtn() {
        btnSelect.setEnabled(false);
        btnSelect.setText("已选择");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select: {
                disableSelectBtn();
                if (onSelectedListener != null) {
                    // Position stays 0 and listBean may be null when the dialog was opened through
                    // showLocalPic.
                    onSelectedListener.onSelected(position, listBean);
                }
                dismiss();
                break;
            }
            case R.id.btn_close: {
                dismiss();
                break;
            }
        }
    }

    public void show(SceneFeatureListBean.DataBean.ListBean listBean) {
        this.listBean = listBean;
        // Forces selected to true, so the button opens disabled and the stored listener is never
        // called from this variant.
        selected = true;
        show();
    }

    public void showLocalPic(@DrawableRes int resId, @StringRes int textId, OnSelectedListener onSelectedListener) {
        // Shown first so that onCreate has created the views the next lines change.
        show();
        ivCover.setImageResource(resId);
        btnSelect.setText(textId);
        this.onSelectedListener = onSelectedListener;
    }

    public void show(int position, SceneFeatureListBean.DataBean.ListBean listBean, boolean selected, OnSelectedListener onSelectedListener) {
        this.position = position;
        this.listBean = listBean;
        this.selected = selected;
        this.onSelectedListener = onSelectedListener;
        show();
    }

    public interface OnSelectedListener {
        void onSelected(int position, SceneFeatureListBean.DataBean.ListBean data);
    }
}
