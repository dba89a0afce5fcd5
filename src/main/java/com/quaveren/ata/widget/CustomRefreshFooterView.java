/*
 * A load-more footer for a swipe-to-load layout that shows a status text and an animated image
 * while the user pulls up. Its child views are looked up in onFinishInflate, so the trigger
 * callbacks depend on the view having been inflated from a layout that contains them. onMove
 * compares the pull distance with the footer-height dimension to switch the prompt, onLoadMore
 * starts the frame animation, onComplete shows the success text, and onReset stops the animation
 * but leaves the text visible.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.quaveren.ata.R;

public class CustomRefreshFooterView extends RelativeLayout implements SwipeLoadMoreTrigger, SwipeTrigger {

    private static final String TAG = "CustomRefreshFooterView";

    private TextView tvDrawDown;
    private AnimationDrawable mAnimation;
    /**
     * Pull distance in pixels at which the prompt switches to the release text.
     */
    private int maxHeight;

    public CustomRefreshFooterView(Context context) {
        super(context);
        init();
    }

    public CustomRefreshFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomRefreshFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 初始化高度
        Resources resources = getResources();
        // Read once per instance; getDimensionPixelOffset truncates the dimension to whole pixels.
        maxHeight = resources.getDimensionPixelOffset(R.dimen.refresh_footer_height);
    }

    /**
     * 当布局加载完成后调用
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvDrawDown = (TextView) findViewById(R.id.tv_drop_down);
        ImageView ivDropDown = (ImageView) findViewById(R.id.iv_drow_down);
        // The image's background must be an AnimationDrawable, otherwise this cast throws.
        mAnimation = (AnimationDrawable) ivDropDown.getBackground();
        Log.d(TAG, "onFinishInflate: ");
    }

    /**
     * 开始拖动前调用
     */
    @Override
    public void onPrepare() {
        tvDrawDown.setVisibility(View.VISIBLE);
        tvDrawDown.setText(R.string.load_pull_more);
        Log.d(TAG, "onPrepare: ");
    }

    /**
     * 高度变化
     *
     * @param y
     * @param isComplete
     * @param automatic
     */
    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // When y equals maxHeight neither branch runs, so the previous text stays.
        if (y < maxHeight) {
            tvDrawDown.setText(R.string.load_pull_more);
            Log.d(TAG, "onMove: i < maxHeight");
        } else if (y > maxHeight) {
            tvDrawDown.setText(R.string.let_go_refresh);
            Log.d(TAG, "onMove: i > maxHeight");
        }
    }

    /**
     * 释放
     */
    @Override
    public void onRelease() {
        Log.d(TAG, "onRelease: ");
    }

    /**
     * 加载完成
     */
    @Override
    public void onComplete() {
        tvDrawDown.setText(R.string.load_more_success);
        Log.d(TAG, "onComplete: ");
    }

    /**
     * 开始动画
     */
    @Override
    public void onLoadMore() {
        tvDrawDown.setText(R.string.refreshing);
        // The guard keeps a repeated onLoadMore from restarting a running animation.
        if (!mAnimation.isRunning()) {
            mAnimation.start();
        }
        Log.d(TAG, "onLoadMore: ");
    }

    /**
     * 重置
     */
    @Override
    public void onReset() {
        if (mAnimation.isRunning()) {
            mAnimation.stop();
        }
        Log.d(TAG, "onReset: ");
    }
}
