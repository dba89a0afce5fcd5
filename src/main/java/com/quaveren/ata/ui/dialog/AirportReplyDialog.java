/*
 * Shows a transparent, non-cancelable dialog holding a ViewPager of plane pages supplied by
 * OpenPlaneAdapter. The caller passes three ints: width, height and a vertical offset. initWindow
 * sizes the window from them, and initParams gives the pager the same size. onCreate keeps an
 * order: the window is set up before setContentView, and the views are found before initParams
 * uses reply_vp. The pager starts invisible; callers feed it with setData, pick a page with
 * setChoose and toggle it with showContent and dismissContent.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.quaveren.ata.R;
import com.quaveren.ata.adapter.OpenPlaneAdapter;
import com.quaveren.ata.listener.OnPlaneMessageListener;
import com.quaveren.ata.module.bean.PlaneBean;
import com.quaveren.ata.widget.FixSpeedScroller;
import com.quaveren.ata.widget.MyPageTransformer;

import java.lang.reflect.Field;

public class AirportReplyDialog extends Dialog{
    private Context mContext;
    private FrameLayout.LayoutParams params;
    private ViewPager reply_vp;
    private OpenPlaneAdapter mPlaneAdapter;
    /**
     * Index 0 is the width and 1 the height, both in pixels; index 2 is an upward shift. The array
     * needs at least three entries.
     */
    private int[] mInts;
    private OnPlaneMessageListener onPlaneMessageListener;

    public AirportReplyDialog(@NonNull Context context, int[] mInts, OnPlaneMessageListener onPlaneMessageListener) {
        super(context, R.style.Dialog_transparent_noInputMethod);
        this.mContext = context;
        this.mInts = mInts;
        this.onPlaneMessageListener = onPlaneMessageListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.dialog_airport_reply);
        this.setCancelable(false);
        initView();
        initParams();
    }

    private void initWindow() {
        Window window = getWindow();
        assert window != null;
        // A ColorDrawable of 0 is fully transparent, so only the pager's own pages are visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = mInts[0];
        lp.height = mInts[1];
        // With CENTER gravity, y offsets the window from the centre and positive values move it
        // down. Negating moves it up: mInts[2] = 100 gives lp.y = -100, placing the window 100 px
        // above centre.
        lp.y = -mInts[2];
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        final View decorView = window.getDecorView();
        // Hides the navigation bar once at setup; the listener below reapplies the full flag set
        // whenever the system UI visibility changes.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                // IMMERSIVE_STICKY exists only from API 19; older releases fall back to
                // LOW_PROFILE, which dims the bars instead.
                if (Build.VERSION.SDK_INT >= 19) {
                    uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    uiOption |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                getWindow().getDecorView().setSystemUiVisibility(uiOption);
            }
        });
    }

    private void initParams() {
        // Sizes the pager like the window and centres it; this relies on the pager's parent in
        // dialog_airport_reply being a FrameLayout.
        params = new FrameLayout.LayoutParams(mInts[0], mInts[1]);
        params.gravity = Gravity.CENTER;
        reply_vp.setLayoutParams(params);
    }

    private void initView() {
        reply_vp = (ViewPager) findViewById(R.id.reply_vp);
        mPlaneAdapter = new OpenPlaneAdapter(getContext(), onPlaneMessageListener);
        reply_vp.setAdapter(mPlaneAdapter);
        setScroller();
        reply_vp.setPageTransformer(false, new MyPageTransformer());
        // INVISIBLE rather than GONE keeps the pager laid out at its size until showContent
        // reveals it.
        reply_vp.setVisibility(View.INVISIBLE);
    }

    private void setScroller() {
        try {
            // 通过反射替换 ViewPager 的 mScroller 以控制翻页速度
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixSpeedScroller mScroller = new FixSpeedScroller(reply_vp.getContext(), new AccelerateDecelerateInterpolator());
            //替换在ViewPager中的mScroller值
            mField.set(reply_vp, mScroller);
        } catch (NoSuchFieldException e) {
            // On either reflection failure the stack trace is logged and the pager keeps its
            // default scroller, so pages still turn at the platform speed.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setChoose(int index){
        // The null check makes calls before onCreate a silent no-op.
        if (reply_vp != null){
            reply_vp.setCurrentItem(index);
        }
    }

    public void showContent(){
        reply_vp.setVisibility(View.VISIBLE);
    }

    public void dismissContent(){
        // GONE, unlike the initial INVISIBLE, also removes the pager from layout.
        reply_vp.setVisibility(View.GONE);
    }

    public void setData(PlaneBean planeBean) {
        // The adapter is created in initView, so this requires onCreate to have run.
        mPlaneAdapter.setData(planeBean);
    }
}
