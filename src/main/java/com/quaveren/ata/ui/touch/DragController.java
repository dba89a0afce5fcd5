/*
 * Moves a dragged view vertically between a main page at translation 0 and a scene at translation
 * mShiftRange, keeping a 0..1 progress where translationY = progress × mShiftRange. A
 * SwipeDetector gets touch events through the intercept and touch methods and calls back
 * onDragStart, onDrag and onDragEnd. On drag end the controller picks main or scene from the fling
 * direction or the halfway point, and animates the "progress" property, so the animator drives
 * setProgress each frame. setProgress is the single place that moves the view, tracks velocity and
 * reports progress, status-bar and completion changes to the listener. setupViews must run before
 * any touch, because dragTarget and mShiftRange are read on every drag.
 */
package com.quaveren.ata.ui.touch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import com.quaveren.ata.utils.ScreenUtil;

/**
 * Handles the touches for the swipe down gesture.
 */
public class DragController implements TouchController, SwipeDetector.Listener {

    private static final String TAG = DragController.class.getSimpleName();

    /**
     * Values stored in mState by showMain and showScene, and read on ACTION_DOWN to pick detector
     * conditions; mState starts at 0, which is STATE_SCENE.
     */
    public static final int STATE_SCENE = 0;
    public static final int STATE_MAIN = 1;

    /**
     * The roughly used time for a frame while height animating. We use this to approximate the
     * views' velocity. This time frame isn't accurate, since there's no guarantee that animation
     * callbacks will occur at frame boundaries, but it is good enough.
     */
    private static final int SINGLE_FRAME_MS = 16;

    /**
     * Used when an animation starts while the detector is idle, for example a showMain call with
     * no gesture in progress.
     */
    private final Interpolator mFastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    /**
     * Used when an animation carries on from a drag, seeded with the drag speed so the motion
     * continues smoothly.
     */
    private final SwipeDetector.ScrollInterpolator mScrollInterpolator = new SwipeDetector.ScrollInterpolator();
    private final SwipeDetector mDetector;

    /**
     * The running settle animation; cancelled before a new one starts, and cleared when one ends
     * without being cancelled.
     */
    private AnimatorSet mCurrentAnimation;
    private View dragTarget;

    /**
     * Full travel in pixels, set by setupViews. It divides displacement, duration and velocity, so
     * it must be non-zero before the first drag.
     */
    private int mShiftRange;
    private float mProgress = 1;        // 1 --> 当progress为1的时候，mainPage不可见
    /**
     * Set by calculateDuration in onDragEnd, or from the duration argument when an animation
     * starts from idle.
     */
    private long mAnimationDuration;
    /**
     * Translation at drag start; onDrag adds the gesture's displacement to it.
     */
    private float mShiftStart;          // for measuring touchEvent
    /**
     * Latest drag velocity from the detector, or one estimated in setProgress while animating; it
     * seeds the scroll interpolator.
     */
    private float mContainerVelocity;
    private boolean mLock;

    /**
     * Updated by showMain and showScene as soon as the animation starts, not when it ends.
     */
    private int mState;                 // default scene
    private View mScrollView;
    /**
     * Decided on ACTION_DOWN and kept for the rest of that gesture.
     */
    private boolean mNoIntercept;
    /**
     * Used twice: to ignore touches in the bottom strip and as the status-bar threshold in
     * updateSystemUi.
     */
    private final int mNavBarHeight;

    private OnStatusChangeListener mOnStatusChangeListener;

    public DragController(Context context) {
        // The detector calls this class back as its listener; the conditions set here are replaced
        // on later ACTION_DOWN events.
        mDetector = new SwipeDetector(context, this, SwipeDetector.VERTICAL);
        mDetector.setDetectableScrollConditions(3, false);
        mNavBarHeight = ScreenUtil.getNavBarHeight(context);
    }

    /**
     * 锁定DragLayout
     *
     * @param lock
     */
    public void lock(boolean lock) {
        // Only the intercept path reads this flag, so a gesture that has already been intercepted
        // keeps reaching the detector through onControllerTouchEvent.
        mLock = lock;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        // Reached after the layer has intercepted; every later event of the gesture goes straight
        // to the detector.
        return mDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN this decides whether the whole gesture may be intercepted and sets the
        // detector's conditions from the current state.
        if (!mLock) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mNoIntercept = false;
                // Ignores touches in the bottom strip. For example, with range 1920 and a 144 px
                // nav bar, a touch below y = 1776 is never intercepted. The checks below do not
                // clear this flag.
                if (ev.getY(0) > mShiftRange - mNavBarHeight) {
                    mNoIntercept = true;
                }
                // On the main page the scroll view takes the gesture unless it is absent or
                // already at its top.
                if (mState == STATE_MAIN && !shouldContainerScroll(mScrollView)) {
                    mNoIntercept = true;
                } else if (mDetector.isIdleState()) {
                    if (mState == STATE_SCENE) {
                        mDetector.setDetectableScrollConditions(1, false);
                    } else {
                        mDetector.setDetectableScrollConditions(2, false);
                    }
                } else {
                    // The detector is busy, for example still settling, so it gets the (3, true)
                    // conditions whatever the state.
                    mDetector.setDetectableScrollConditions(3, true);
                }
            }
            if (!mNoIntercept) {
                // The event is fed to the detector before interception so it can recognise the
                // swipe. The layer takes the gesture once the detector reports dragging or
                // settling.
                mDetector.onTouchEvent(ev);
                return mDetector.isDraggingOrSettling();
            }
        }
        return false;
    }

    @Override
    public void onDragStart(boolean start) {
        // Stop all animations
        cancelAnimation();
        mCurrentAnimation = new AnimatorSet();
        // Cancelling first stops a running settle from calling setProgress while the finger moves
        // the view.
        mShiftStart = dragTarget.getTranslationY();
        preparePull(start);
    }

    private void preparePull(boolean start) {
    }

    @Override
    public boolean onDrag(float displacement, float velocity) {
        mContainerVelocity = velocity;
        // Constrain the y shift so that the y where translated from top of the screen.
        float shift = Math.min(Math.max(0, mShiftStart + displacement), mShiftRange);
        setProgress(shift / mShiftRange);
        return true;
    }

    @Override
    public void onDragEnd(float velocity, boolean fling) {
        // A negative velocity is an upward fling and goes to main. The duration uses the distance
        // left as a fraction of the range.
        if (fling) {
            if (velocity < 0) {
                // 向上fling
                calculateDuration(velocity, dragTarget.getTranslationY());
                showMain(true);
            } else {
                // 向下fling
                calculateDuration(velocity, Math.abs(mShiftRange - dragTarget.getTranslationY()));
                showScene(true);
            }
        } else {
            // 否则就以一般手势拖动的结果为准
            if ((dragTarget.getTranslationY() > mShiftRange / 2)) {
                calculateDuration(velocity, Math.abs(mShiftRange - dragTarget.getTranslationY()));
                showScene(true);
            } else {
                calculateDuration(velocity, dragTarget.getTranslationY());
                showMain(true);
            }
        }
    }

    @Keep
    public void setProgress(float progress) {
        // Fires only when progress leaves exactly 0, meaning the main page was fully shown and is
        // now being pulled down.
        if (mProgress == 0 && Math.abs(mProgress - progress) > 0) {
            // Progress从0开始变化，开始向下拖拽
            if (mOnStatusChangeListener != null) {
                mOnStatusChangeListener.onStartDragDown();
            }
        }
        if (mOnStatusChangeListener != null) {
            mOnStatusChangeListener.onProgressChanged(progress);
        }

        // The old position is kept so a per-frame velocity can be worked out below.
        float lastTop = mProgress * mShiftRange;
        mProgress = progress;
        float shiftTop = mProgress * mShiftRange;
        dragTarget.setTranslationY(mProgress * mShiftRange);
        if (!mDetector.isDraggingState()) {
            /**
             * While animating (non-dragging state), we don't get touch move events. So,
             * we need to create these manually based on the progress and time.
             */
            mContainerVelocity = mDetector.computeVelocity(shiftTop - lastTop,
                    System.currentTimeMillis());
        }
        // Runs on every progress change, including each animation frame.
        updateSystemUi(shiftTop);
    }

    private void updateSystemUi(float shiftTop) {
        // The status bar shows while the top is within twice the nav-bar height, for example
        // within 288 px for a 144 px bar. The listener is called on every update, not only when
        // the result changes.
        boolean showStatusBar = shiftTop <= mNavBarHeight * 2;
        if (mOnStatusChangeListener != null) {
            if (showStatusBar) {
                mOnStatusChangeListener.showStatusBar();
            } else {
                mOnStatusChangeListener.hideStatusBar();
            }
        }
    }

    private void calculateDuration(float velocity, float disp) {
        // The distance is passed as a fraction of the range, so 300 px of a 1000 px range becomes
        // 0.3.
        mAnimationDuration = SwipeDetector.calculateDuration(velocity, disp / mShiftRange);
    }

    private void cancelAnimation() {
        if (mCurrentAnimation != null) {
            // Cancelling sets the listener's canceled flag, so the end callbacks and completion
            // notifications are skipped.
            mCurrentAnimation.cancel();
            mCurrentAnimation = null;
        }
    }

    /**
     * Animates to the final state.
     *
     * @param animationOut Should be empty. We attach listeners to this.
     * @return true 需要调用startDelay
     * @return false 不需要调用startDelay
     */
    public boolean animateToMain(AnimatorSet animationOut, long duration) {
        boolean startDelay;
        if (animationOut == null) {
            startDelay = true;
        } else {
            startDelay = true;
            Interpolator interpolator;
            // From idle, the given duration is used with fast-out-slow-in. Otherwise the duration
            // from onDragEnd is kept, and progress moves ahead one frame at the drag velocity. For
            // example, velocity -1.5 with range 1200 gives -0.02, so progress goes from 0.5 to
            // 0.48. The step is skipped if it would go below 0.
            if (mDetector.isIdleState()) {
                preparePull(true);
                mAnimationDuration = duration;
                mShiftStart = dragTarget.getTranslationY();
                interpolator = mFastOutSlowInInterpolator;
            } else {
                mScrollInterpolator.setVelocityAtZero(Math.abs(mContainerVelocity));
                interpolator = mScrollInterpolator;
                float velocity = mContainerVelocity * SINGLE_FRAME_MS / mShiftRange;
                if (mProgress + velocity >= 0) {
                    mProgress += velocity;
                }
                // Carrying on from a drag returns false; every other path returns true.
                startDelay = false;
            }
            // The animator sets the value through setProgress, which @Keep preserves under
            // shrinking.
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "progress", mProgress, 0);
            anim.setDuration(mAnimationDuration);
            anim.setInterpolator(interpolator);
            animationOut.play(anim);
            animationOut.addListener(new AnimatorListenerAdapter() {
                boolean canceled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only a natural end snaps progress to exactly 0, clears the animation, tells
                    // the detector scrolling is over and notifies the listener.
                    if (!canceled) {
                        finishPullUp();
                        cleanUpAnimation();
                        mDetector.finishedScrolling();
                        if (mOnStatusChangeListener != null) {
                            mOnStatusChangeListener.onMainPageTotalShow();
                        }
                    }
                }
            });
            // Stored so the next cancelAnimation can stop this set.
            mCurrentAnimation = animationOut;
        }
        return startDelay;
    }

    /**
     * Animates to the final state.
     *
     * @param animationOut Should be empty. We attach listeners to this.
     * @return 是否需要将动画内容postDelay
     */
    public boolean animateToScene(AnimatorSet animationOut, long duration) {
        boolean startDelay;
        if (animationOut == null) {
            startDelay = true;
        } else {
            startDelay = true;
            Interpolator interpolator;
            // Mirror of animateToMain, heading to 1. The one-frame step is skipped if it would
            // take progress above 1.
            if (mDetector.isIdleState()) {
                preparePull(true);
                mAnimationDuration = duration;
                mShiftStart = dragTarget.getTranslationY();
                interpolator = mFastOutSlowInInterpolator;
            } else {
                mScrollInterpolator.setVelocityAtZero(Math.abs(mContainerVelocity));
                interpolator = mScrollInterpolator;
                float velocity = mContainerVelocity * SINGLE_FRAME_MS / mShiftRange;
                if (mProgress + velocity <= 1) {
                    mProgress += velocity;
                }
                startDelay = false;
            }
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "progress", mProgress, 1);
            anim.setDuration(mAnimationDuration);
            anim.setInterpolator(interpolator);
            animationOut.play(anim);
            animationOut.addListener(new AnimatorListenerAdapter() {
                boolean canceled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!canceled) {
                        // Snaps to exactly 1, so the view rests at the full range and the listener
                        // sees the final progress.
                        finishPullDown();
                        cleanUpAnimation();
                        mDetector.finishedScrolling();
                        if (mOnStatusChangeListener != null) {
                            mOnStatusChangeListener.onSceneTotalShow();
                        }
                    }
                }
            });
            mCurrentAnimation = animationOut;
        }
        return startDelay;
    }

    private void finishPullUp() {
        // Setting the exact end value runs the listener and status-bar logic one last time.
        setProgress(0);
    }

    private void finishPullDown() {
        setProgress(1);
    }

    private void cleanUpAnimation() {
        mCurrentAnimation = null;
    }

    /**
     * 关联UI，初始化的时候调用
     *
     * @param content     被拖动的视图
     * @param screenHeight the pull-able范围
     */
    public void setupViews(View content, int screenHeight) {
        // screenHeight becomes the full travel range used in every progress calculation.
        dragTarget = content;
        mShiftRange = screenHeight;
    }

    public boolean showMain(boolean animate) {
        // The 320 ms applies only when the detector is idle; after a drag, the duration from
        // onDragEnd is used instead.
        cancelAnimation();
        AnimatorSet animation = new AnimatorSet();
        boolean startDelay = animateToMain(animation, 320);
        animation.start();
        setState(STATE_MAIN);
        return startDelay;
    }

    public boolean showScene(boolean animate) {
        cancelAnimation();
        AnimatorSet animation = new AnimatorSet();
        boolean startDelay = animateToScene(animation, 320);
        animation.start();
        setState(STATE_SCENE);
        return startDelay;
    }

    public void setState(int state) {
        // Only records the state; the view does not move.
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public void setScrollView(View scrollView) {
        mScrollView = scrollView;
    }

    private boolean shouldContainerScroll(View target) {
        // true when there is no scroll view or it cannot scroll further up
        return target == null || !target.canScrollVertically(-1);
    }

    public void setOnStatusChangeListener(OnStatusChangeListener onStatusChangeListener) {
        mOnStatusChangeListener = onStatusChangeListener;
    }

    /**
     * Callbacks run on the thread that drives setProgress. onProgressChanged and one of the
     * status-bar calls fire on every drag move and animation frame.
     */
    public interface OnStatusChangeListener {

        /**
         * 开始向下拖拽时，该方法被调用
         */
        void onStartDragDown();

        /**
         * 拖拽进度发生改变时的回调
         *
         * @param progress 拖拽进度
         */
        void onProgressChanged(float progress);

        /**
         * 当Scene完全展开时，该方法被调用
         */
        void onSceneTotalShow();

        /**
         * 当MainPage完全展开时，该方法被调用
         */
        void onMainPageTotalShow();

        /**
         * Called once the top passes twice the nav-bar height, and again on every later update
         * past it.
         */
        void hideStatusBar();

        void showStatusBar();

    }

}
