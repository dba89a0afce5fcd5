/*
 * Colours the status bar by placing a view the height of the status bar at the top of the
 * activity's decor view, under a transparent system bar. setStatusBarTintEnabled(true) creates
 * that view the first time; later calls only switch it between VISIBLE and GONE. The colour and
 * drawable setters do nothing until the view exists, so enable the tint before setting a colour.
 */
package com.quaveren.ata.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏着色: a view of the status bar's height at the top of the window, behind a transparent
 * status bar, carries the colour or drawable.
 */
public class SystemBarTintManager {

    private final Activity activity;
    /**
     * Null until the tint is first enabled; after that it is reused and never removed.
     */
    private View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (enabled && statusBarTintView == null) {
            Window window = activity.getWindow();
            // Translucent status must be cleared, and system bar backgrounds drawn, for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Transparent, so the tint view drawn behind the bar shows through.
            window.setStatusBarColor(Color.TRANSPARENT);
            ViewGroup decor = (ViewGroup) window.getDecorView();
            statusBarTintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            params.gravity = Gravity.TOP;
            statusBarTintView.setLayoutParams(params);
            // Added to the decor frame with TOP gravity, so it covers exactly the status bar
            // strip.
            decor.addView(statusBarTintView);
        }
        if (statusBarTintView != null) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintColor(@ColorInt int color) {
        if (statusBarTintView != null) {
            statusBarTintView.setBackgroundColor(color);
        }
    }

    public void setStatusBarTintResource(@DrawableRes int res) {
        if (statusBarTintView != null) {
            statusBarTintView.setBackgroundResource(res);
        }
    }

    /**
     * Read from the platform's "status_bar_height" dimen; when that id is missing the height is 0
     * and the tint view is invisible.
     */
    private int getStatusBarHeight() {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
