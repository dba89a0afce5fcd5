/*
 * Shows a full-width bottom menu of web-page actions (refresh, open in browser, complain, share,
 * cancel) and passes each tap to one OnWebMenuBottomClickListener before dismissing. The layout
 * and item views are set up in onCreate, which runs on the first show(), so setMenuOption works
 * only after that. The listener is read on every click, so setOnWebMenuBottomClickListener may be
 * called at any time.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.utils.ScreenUtils;

public class WebMenuBottomDialog extends Dialog implements View.OnClickListener {

    private TextView refresh_tv;
    private TextView complain_tv;
    private TextView share_tv;
    private TextView browser_tv;
    private int refreshOption;
    private int browserOption;
    private int complainOption;
    private int shareOption;
    private OnWebMenuBottomClickListener onWebMenuBottomClickListener;

    public WebMenuBottomDialog(@NonNull Activity activity) {
        super(activity, R.style.Dialog_share);
        // The owner activity is stored here because onCreate reads it back to measure the screen
        // width.
        setOwnerActivity(activity);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_menu_bottom);
        setCanceledOnTouchOutside(true);

        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM); //底部显示动画
            getWindow().setWindowAnimations(R.style.anim_share_dialog);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Hides the navigation bar while the menu is shown; the immersive flag keeps it hidden
            // until the user swipes in from the edge.
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            // Matches the screen width so the menu spans edge to edge.
            params.width = ScreenUtils.getScreenWidth(getOwnerActivity());
            getWindow().setAttributes(params);

        }

        refresh_tv = findViewById(R.id.refresh_tv);
        browser_tv = findViewById(R.id.browser_tv);
        complain_tv = findViewById(R.id.complain_tv);
        share_tv = findViewById(R.id.share_tv);
        findViewById(R.id.refresh_tv).setOnClickListener(this);
        findViewById(R.id.browser_tv).setOnClickListener(this);
        findViewById(R.id.complain_tv).setOnClickListener(this);
        findViewById(R.id.share_tv).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // cancel_tv matches no case and only reaches dismiss(); with no listener set, every item
        // just closes the dialog.
        switch (v.getId()) {
            case R.id.refresh_tv:
                if (onWebMenuBottomClickListener != null) {
                    onWebMenuBottomClickListener.refresh();
                }
                break;
            case R.id.browser_tv:
                if (onWebMenuBottomClickListener != null) {
                    onWebMenuBottomClickListener.openByBrowser();
                }
                break;
            case R.id.complain_tv:

                if (onWebMenuBottomClickListener != null) {
                    onWebMenuBottomClickListener.complain();
                }
                break;
            case R.id.share_tv:
                if (onWebMenuBottomClickListener != null) {
                    onWebMenuBottomClickListener.share();
                }
                break;
        }
        // Runs after every tap, so each action closes the menu once its callback returns.
        dismiss();

    }

    /**
     * Each argument shows its item when it equals 1 and hides it for any other value; the views
     * are assigned in onCreate, so calling this before the dialog has been shown finds them null.
     */
    public void setMenuOption(int refreshOption, int browserOption, int complainOption, int shareOption) {
        // 是否显示刷新按钮
        refresh_tv.setVisibility(refreshOption == 1 ? View.VISIBLE : View.GONE);
        // 是否显示在浏览器按钮
        browser_tv.setVisibility(browserOption == 1 ? View.VISIBLE : View.GONE);
        // 是否显示举报按钮
        complain_tv.setVisibility(complainOption == 1 ? View.VISIBLE : View.GONE);
        // 是否显示分享按钮
        share_tv.setVisibility(shareOption == 1 ? View.VISIBLE : View.GONE);
    }

    public interface OnWebMenuBottomClickListener {
        void refresh();

        void openByBrowser();

        void complain();

        void share();
    }

    public void setOnWebMenuBottomClickListener(OnWebMenuBottomClickListener onWebMenuBottomClickListener) {
        this.onWebMenuBottomClickListener = onWebMenuBottomClickListener;
    }
}
