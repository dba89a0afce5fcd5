/*
 * Animates evenly spaced expanding circles, all driven by one repeating animator. startAnimation
 * replaces any running animator with a linear 0-to-1 loop; every frame stores the progress and
 * invalidates. onDraw turns that single value into three phase-shifted rings. stopAnimation, which
 * also runs on detach, cancels the loop and resets progress, after which onDraw paints nothing.
 */
package com.quaveren.ata.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The scan effect: circles that grow from the centre to the edge and fade out, one after another,
 * between startAnimation() and stopAnimation().
 */
public class ATWaveCircle extends View {
    private static final int WAVE_COUNT = 3;
    /**
     * One full cycle, in milliseconds, for each circle to grow from the centre to the edge.
     */
    private static final long DURATION = 2400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public ATWaveCircle(Context context) {
        this(context, null);
    }

    public ATWaveCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void startAnimation() {
        // Cancels any previous animator first, so repeated starts never stack loops.
        stopAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator so it does not keep invalidating a detached view.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null animator means stopped, so nothing is drawn.
        if (animator == null) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < WAVE_COUNT; i++) {
            // The rings are offset by a third of a cycle each; at progress 0.5 their phases are
            // 0.5, 0.83 and 0.17.
            float p = (progress + (float) i / WAVE_COUNT) % 1f;
            // Opacity falls linearly from 120 to 0 as a ring grows (60 at phase 0.5), while the
            // radius rises from 0 to half the shorter side.
            paint.setAlpha((int) (120 * (1f - p)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * p, paint);
        }
    }
}
