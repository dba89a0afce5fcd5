/*
 * Round capture button that toggles between idle and active on each click and animates the change.
 * When idle it draws a grey ring, a translucent white disc and a purple circle of 15dp radius.
 * Activating morphs the circle into a rounded square of half-side 13.5dp and starts the ring
 * pulsing between 30dp and 34dp radius. Deactivating reverses the morph, and the ring stops after
 * its next inward leg. Press listeners get raw down and up events, and active listeners get the
 * new state once the animation has begun.
 */
package com.quaveren.ata.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.quaveren.ata.R;

/**
 * 屏幕取流按钮动画
 */
public class ScreenCapButton extends View {

    private static final String TAG = "ScreenCapButton";

    /**
     * Flipped by each click; setActive changes only this flag, without animating.
     */
    private boolean isActive;//是否处于被操作的状态
    private Paint centerPaint;
    private Paint bgPaint;
    private Paint borderPaint;
    private float cx;
    private float cy;
    private Path path;
    private float mBorderRadius;
    private float mRadius;
    private RectF rectF;
    /**
     * Corner radius of the centre shape; when it equals the half-side the shape is a circle, and
     * when smaller it is a rounded square.
     */
    private float cornerRadius;
    private ValueAnimator conrnersAnimator;
    private ValueAnimator radiusAnimator;
    /**
     * Half-side of the centre shape when active.
     */
    private float rectRadius;
    /**
     * Current half-side of the centre shape, driven by radiusAnimator.
     */
    private float radius;
    private ValueAnimator borderAnimator;
    private float borderRadius;
    /**
     * Tracks which leg of the ring pulse is playing: false for outward, true for inward.
     */
    private boolean isReverse;

    public ScreenCapButton(Context context) {
        this(context, null);
    }

    public ScreenCapButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenCapButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isActive = !isActive;
                if (isActive) {
                    beginAnimation();
                    if (mOnActiveListener != null) {
                        mOnActiveListener.onActive();
                    }
                } else {
                    endAnimation();
                    if (mOnActiveListener != null) {
                        mOnActiveListener.onInactive();
                    }
                }
            }
        });
    }

    private void init() {
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(this.getResources().getColor(R.color.purple));
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.parseColor("#a3ffffff"));
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#dedfe0"));
        path = new Path();
        rectF = new RectF();

        // Radii are half of dp diameters; for example, at density 2.0 the ring starts at 60px and
        // the centre at 30px.
        mBorderRadius = dp2px(60) / 2;
        borderRadius = mBorderRadius;
        mRadius = dp2px(30) / 2;
        radius = mRadius;
        cornerRadius = radius;
        rectRadius = dp2px(27) / 2;
        conrnersAnimator = ValueAnimator.ofFloat(mRadius, dp2px(4));
        conrnersAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                cornerRadius = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        radiusAnimator = ValueAnimator.ofFloat(mRadius, rectRadius);
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                radius = (float) valueAnimator.getAnimatedValue();
            }
        });

        borderAnimator = ValueAnimator.ofFloat(mBorderRadius, dp2px(68) / 2);
        borderAnimator.setDuration(1000);//持续时间
        // Reverse mode with infinite repeats swings the ring from 30dp to 34dp and back until it
        // is cancelled.
        borderAnimator.setRepeatMode(ValueAnimator.REVERSE);
        borderAnimator.setRepeatCount(ValueAnimator.INFINITE);
        borderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                borderRadius = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        borderAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animator) {
                // Cancels only after an inward leg while inactive, so the ring rests near its idle
                // 30dp; the first repeat just turns to the inward leg, and the second cancels.
                if (animator == borderAnimator) {
                    if (isActive == false) {
                        if (isReverse) {
                            borderAnimator.cancel();
                        }
                    }
                }
                // Flips on every repeat, including the one that cancels; beginAnimation resets it
                // to false.
                isReverse = !isReverse;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        cx = getMeasuredWidth() / 2.0f;
        cy = getMeasuredHeight() / 2.0f;
        // The 26dp-radius clip circle is rebuilt on every measure pass.
        path.reset();
        path.addCircle(cx, cy, dp2px(52) / 2, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // rectF uses the current radius, so the shape shrinks along with the corner morph.
        rectF.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // ① 裁剪路径与画布内容的差值部分
        canvas.save();
        // Everything within 26dp of the centre is excluded, so the ring circle shows only as a
        // band 4dp to 8dp wide and never tints the translucent disc; restore removes the clip
        // before the disc is drawn.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        // ② 绘制外圆
        canvas.drawCircle(cx, cy, borderRadius, borderPaint);
        canvas.restore();
        // ③ 绘制背景圆
        canvas.drawPath(path, bgPaint);
        // ④ 绘制中心的图标
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, centerPaint);

    }

    private void beginAnimation() {
        // Durations are set on each start because endAnimation shortens them to 500ms.
        conrnersAnimator.setDuration(1000);
        radiusAnimator.setDuration(1000);
        conrnersAnimator.start();
        radiusAnimator.start();

        isReverse = false;
        borderAnimator.start();
    }

    private void endAnimation() {
        conrnersAnimator.setDuration(500);
        radiusAnimator.setDuration(500);
        // Reversing plays back from the current point to the idle circle in 500ms; the ring is
        // stopped by its repeat listener, not here.
        radiusAnimator.reverse();
        conrnersAnimator.reverse();
    }

    /**
     * dp转px
     */
    private float dp2px(int dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Listeners only observe events; returning super's result keeps click handling, which
        // drives the toggle on release.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mOnPressListener != null) {
                    mOnPressListener.onDown();
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is also reported as onUp, so callers get an up event after an
            // aborted press.
            case MotionEvent.ACTION_CANCEL:
                if (mOnPressListener != null) {
                    mOnPressListener.onUp();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnPressListener(OnPressListener onPressListener) {
        mOnPressListener = onPressListener;
    }

    private OnPressListener mOnPressListener;

    public interface OnPressListener {
        void onDown();

        void onUp();
    }

    public void setOnActiveListener(OnActiveListener onActiveListener) {
        mOnActiveListener = onActiveListener;
    }

    private OnActiveListener mOnActiveListener;

    public interface OnActiveListener {
        void onActive();

        void onInactive();
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        // No redraw or animation follows; the next click toggles from this value.
        isActive = active;
    }
}
