/*
 * Turns raw touch events into a single-axis drag: it tracks the displacement from the down
 * position and a low-pass filtered velocity. Dragging begins past the touch slop in an allowed
 * direction, or at once when a new touch lands during settling and the slop is ignored. The owner
 * drives the state: IDLE to DRAGGING on start, SETTLING on release, and back to IDLE only through
 * finishedScrolling. The static helpers size the settle animation from the release velocity and
 * the remaining distance.
 */
package com.quaveren.ata.ui.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

/**
 * Detects a drag along one axis and reports it to a Listener: onDragStart once the touch has
 * moved past the touch slop in an allowed direction, onDrag with the displacement and velocity
 * (px/ms) on every move, onDragEnd on release (fling when fast enough). After the release the
 * detector is SETTLING until the owner calls finishedScrolling().
 */
public class SwipeDetector {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    /**
     * 可检测的方向：1 向上（或向左），2 向下（或向右），3 两者
     */
    private static final int DIRECTION_POSITIVE = 1;
    /**
     * Bit flags for setDetectableScrollConditions: POSITIVE is 1, NEGATIVE is 2, and BOTH is 3.
     */
    private static final int DIRECTION_NEGATIVE = 1 << 1;
    private static final int DIRECTION_BOTH = DIRECTION_POSITIVE | DIRECTION_NEGATIVE;

    /**
     * The full-range animation time at rest, in ms.
     */
    private static final float ANIMATION_DURATION = 320;
    /**
     * Lower bound on calculateDuration, so even a very fast or very short settle lasts at least
     * 100 ms.
     */
    private static final long MIN_DURATION = 100;
    /**
     * Release speed (px/ms) above which the release counts as a fling.
     */
    private static final float RELEASE_VELOCITY_PX_MS = 1.0f;
    /**
     * Time constant (ms) of the low-pass filter that smooths the velocity.
     */
    private static final float VELOCITY_FILTER_MS = 80f;

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SETTLING = 2;

    public interface Listener {
        void onDragStart(boolean start);

        boolean onDrag(float displacement, float velocity);

        void onDragEnd(float velocity, boolean fling);
    }

    private final Listener mListener;
    private final int mOrientation;
    private final float mTouchSlop;

    private int mState = STATE_IDLE;
    /**
     * Starts with both directions allowed until setDetectableScrollConditions narrows it.
     */
    private int mScrollConditions = DIRECTION_BOTH;
    /**
     * When true, a touch during settling takes over the drag at once, without waiting for the
     * slop.
     */
    private boolean mIgnoreSlopWhenSettling;

    private float mDownPos;
    private float mLastPos;
    /**
     * The slop distance taken off each onDrag displacement, so the reported drag starts from zero.
     */
    private float mSubtractDisplacement;
    private float mDisplacement;
    private float mVelocity;
    private long mLastEventTime;

    public SwipeDetector(Context context, Listener listener, int orientation) {
        mListener = listener;
        mOrientation = orientation;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDetectableScrollConditions(int scrollDirectionFlags, boolean ignoreSlop) {
        mScrollConditions = scrollDirectionFlags;
        mIgnoreSlopWhenSettling = ignoreSlop;
    }

    public boolean isIdleState() {
        return mState == STATE_IDLE;
    }

    public boolean isDraggingState() {
        return mState == STATE_DRAGGING;
    }

    public boolean isDraggingOrSettling() {
        return mState == STATE_DRAGGING || mState == STATE_SETTLING;
    }

    /**
     * 动画结束后由调用者回到空闲状态
     */
    public void finishedScrolling() {
        mState = STATE_IDLE;
    }

    private float position(MotionEvent ev) {
        return mOrientation == VERTICAL ? ev.getY() : ev.getX();
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownPos = mLastPos = position(ev);
                mLastEventTime = System.currentTimeMillis();
                mVelocity = 0;
                mDisplacement = 0;
                // Catching a settling animation: the drag resumes at once with start false, and
                // the displacement of 0 means the view continues from where it is.
                if (mState == STATE_SETTLING && mIgnoreSlopWhenSettling) {
                    startDragging(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float pos = position(ev);
                // Always measured from the down position, not from the last move; the per-move
                // step is only used for the velocity.
                mDisplacement = pos - mDownPos;
                computeVelocity(pos - mLastPos, System.currentTimeMillis());
                if (mState != STATE_DRAGGING && shouldScrollStart()) {
                    // start is true only when coming from IDLE; a drag that takes over a settle
                    // reports false.
                    startDragging(mState == STATE_IDLE);
                }
                if (mState == STATE_DRAGGING) {
                    mListener.onDrag(mDisplacement - mSubtractDisplacement, mVelocity);
                }
                mLastPos = pos;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_DRAGGING) {
                    mState = STATE_SETTLING;
                    // Any release above 1 px/ms counts as a fling, e.g. -1.5 px/ms upward flings
                    // while 0.8 does not.
                    mListener.onDragEnd(mVelocity, Math.abs(mVelocity) > RELEASE_VELOCITY_PX_MS);
                }
                break;
        }
        // Always claims the event, whatever the state.
        return true;
    }

    private boolean shouldScrollStart() {
        if (Math.abs(mDisplacement) < mTouchSlop) {
            return false;
        }
        // 位移为负是向上（向左）
        int direction = mDisplacement < 0 ? DIRECTION_POSITIVE : DIRECTION_NEGATIVE;
        // With conditions set to NEGATIVE only, a drag of -30 px (POSITIVE) is refused, while +30
        // px starts.
        return (mScrollConditions & direction) != 0;
    }

    private void startDragging(boolean start) {
        // The slop already moved is left out, so the view does not jump when the drag starts
        if (mState == STATE_SETTLING && mIgnoreSlopWhenSettling) {
            mSubtractDisplacement = 0;
        } else {
            // With a slop of 24 and a displacement of 30 at start, onDrag first reports 30 - 24 =
            // 6; for -30 it reports -30 + 24 = -6.
            mSubtractDisplacement = mDisplacement > 0 ? mTouchSlop : -mTouchSlop;
        }
        mState = STATE_DRAGGING;
        mListener.onDragStart(start);
    }

    /**
     * Feeds a movement of delta px at time currentMillis into the smoothed velocity.
     *
     * @return the velocity in px/ms
     */
    public float computeVelocity(float delta, long currentMillis) {
        long deltaTime = currentMillis - mLastEventTime;
        mLastEventTime = currentMillis;
        // The time is still stored above, so a repeated timestamp only skips this sample and does
        // not corrupt the next one.
        if (deltaTime <= 0) {
            return mVelocity;
        }
        float newVelocity = delta / deltaTime;
        // Example: a 20 px move over 20 ms gives a sample of 1.0 px/ms and an alpha of 20 / (80 +
        // 20) = 0.2, so a velocity of 0 rises to 0.2.
        float alpha = deltaTime / (VELOCITY_FILTER_MS + deltaTime);
        mVelocity = mVelocity + alpha * (newVelocity - mVelocity);
        return mVelocity;
    }

    /**
     * Time (ms) to cover progressNeeded (a fraction of the full range) when moving at velocity
     * (px/ms): the full-range time, shortened for faster moves.
     */
    public static long calculateDuration(float velocity, float progressNeeded) {
        // Speeds below 1 px/ms count as 1, and distances below 0.2 count as 0.2. For example,
        // velocity 0.5 and progress 0.5 give 320 * 0.5 / 1 = 160 ms, while velocity 2 and progress
        // 0.5 give 80, raised to 100.
        float speedFactor = Math.max(1f, Math.abs(velocity));
        float distance = Math.max(0.2f, Math.abs(progressNeeded));
        return (long) Math.max(MIN_DURATION, ANIMATION_DURATION * distance / speedFactor);
    }

    /**
     * Decelerates to the end; the faster the release, the steeper the start.
     */
    public static class ScrollInterpolator implements Interpolator {
        private boolean mSteeper;

        public void setVelocityAtZero(float velocity) {
            // Above 2 px/ms the quintic curve is used; otherwise the cubic one.
            mSteeper = velocity > RELEASE_VELOCITY_PX_MS * 2;
        }

        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            // Both curves map 0 to 0 and 1 to 1 with zero slope at the end. Their slope at the
            // start is 3 for the cubic and 5 for the quintic, so faster releases begin quicker.
            return mSteeper ? t * t * t * t * t + 1 : t * t * t + 1;
        }
    }
}
