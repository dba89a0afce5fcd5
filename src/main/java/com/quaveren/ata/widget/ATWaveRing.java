package com.quaveren.ata.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around the centre that pulses between the min and max radius (dp), set up with the
 * chained build* calls and started with startAnimation(). It stops when detached or hidden.
 */
public class ATWaveRing extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxRadius;
    private float minRadius;
    private float ringWidth;
    private long time = 1000;
    private float radius;
    private ValueAnimator animator;

    public ATWaveRing(Context context) {
        this(context, null);
    }

    public ATWaveRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    public ATWaveRing buildMaxRadiu(float maxRadiusDp) {
        maxRadius = dp(maxRadiusDp);
        return this;
    }

    public ATWaveRing buildMinRadiu(float minRadiusDp) {
        minRadius = dp(minRadiusDp);
        return this;
    }

    public ATWaveRing buildRingWidth(float ringWidthDp) {
        ringWidth = dp(ringWidthDp);
        return this;
    }

    /**
     * @param time 由最小半径到最大半径的时间（毫秒）
     */
    public ATWaveRing buildTime(long time) {
        this.time = time;
        return this;
    }

    public ATWaveRing buildWaveColor(int color) {
        paint.setColor(color);
        return this;
    }

    public void startAnimation() {
        stopAnimation();
        animator = ValueAnimator.ofFloat(minRadius, maxRadius);
        animator.setDuration(time);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE) {
            stopAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0) {
            return;
        }
        paint.setStrokeWidth(ringWidth);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - ringWidth / 2f, paint);
    }
}
