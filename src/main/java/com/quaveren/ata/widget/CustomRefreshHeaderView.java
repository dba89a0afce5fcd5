/*
 * A pull-to-refresh header for a swipe-to-load layout that shows a status text and a frame
 * animation. onFinishInflate finds the text and image views, so the callbacks need the view
 * inflated from a layout that contains them. onMove switches the prompt at the header-height
 * dimension, onRefresh starts the animation, and onReset stops it and hides the text until the
 * next onPrepare.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.quaveren.ata.R;

public class CustomRefreshHeaderView extends RelativeLayout implements SwipeTrigger, SwipeRefreshTrigger {
    private TextView pullUpStatus;
    private AnimationDrawable mPullUpAnimation;
    /**
     * Pull distance in pixels at which the prompt changes to the release text.
     */
    private int maxHeight;

    public CustomRefreshHeaderView(Context context) {
        super(context);
        init();
    }

    public CustomRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 初始化高度
        Resources resources = getResources();
        maxHeight = resources.getDimensionPixelOffset(R.dimen.refresh_header_height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pullUpStatus = (TextView) findViewById(R.id.pull_up_status);
        ImageView ivPullUp = (ImageView) findViewById(R.id.iv_pull_up);
        // The image's background must be an AnimationDrawable, otherwise this cast throws.
        mPullUpAnimation = (AnimationDrawable)ivPullUp.getBackground();
    }

    @Override
    public void onPrepare() {
        pullUpStatus.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        if (y < maxHeight) {
            pullUpStatus.setText(R.string.load_drop_refresh);
        } else if (y >= maxHeight) {
            pullUpStatus.setText(R.string.let_go_refresh);
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
        pullUpStatus.setText(R.string.load_success);
    }

    @Override
    public void onRefresh() {
        // Starts the animation only when it is stopped, so repeated refresh calls do not restart
        // it.
        if (!mPullUpAnimation.isRunning()) {
            mPullUpAnimation.start();
        }
        pullUpStatus.setText(R.string.refreshing);
    }

    @Override
    public void onReset() {
        // INVISIBLE hides the text but keeps its space in the layout.
        pullUpStatus.setVisibility(View.INVISIBLE);
        if (mPullUpAnimation.isRunning()) {
            mPullUpAnimation.stop();
        }
    }
}
