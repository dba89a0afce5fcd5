/*
 * Loading dialog with a single message line, styled by R.style.MyLoadDialog unless a theme is
 * given. onCreate inflates the layout and finds the message view, and show hides the navigation
 * bar each time the dialog appears.
 */
package com.quaveren.ata.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quaveren.ata.R;

/**
 * 自定义Dialog
 */
public class NormalLoadingDialog extends Dialog {
    private TextView normal_loading_tv;

    public NormalLoadingDialog(@NonNull Context context) {
        this(context, R.style.MyLoadDialog);
    }

    public NormalLoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_normal_loading);
        setCancelable(true);
        // setContent writes into this view, so it needs onCreate to have run, which the first show
        // triggers.
        normal_loading_tv = (TextView) findViewById(R.id.normal_loading_tv);
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show, on every show.
        hideNavBar(getWindow());
    }

    /**
     * 弹出dialog时，去掉自带的导航栏
     *
     * @param window
     */
    private void hideNavBar(Window window) {
        View decorView = window.getDecorView();
        // HIDE_NAVIGATION hides the bar, and LAYOUT_HIDE_NAVIGATION with LAYOUT_STABLE lets
        // content sit under it without relayout; with no immersive flag, the bar returns on the
        // next touch.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(option);
    }

    public void setContent(String normal_loading_tv) {
        this.normal_loading_tv.setText(normal_loading_tv);
    }
}
