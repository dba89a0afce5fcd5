/*
 * Turns touches on a natively rendered surface into two streams for the native engine. One stream
 * carries every event's raw pointers; the other carries recognised gestures: tap, long press,
 * drag, and a two-finger pinch reported as paired scale and rotate. The size-aware constructor
 * derives the content scale from the presentation and view sizes, fixes the surface buffer size
 * and tells the engine the screen metrics. onTouch then drives a small state machine in mType,
 * moving from tap candidate to long press, drag or transform. A delayed runnable promotes a
 * still-unmoved press to a long press, and every coordinate sent is multiplied by the content
 * scale.
 */
package com.quaveren.ata_native.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.quaveren.ata_native.ATAJNIInterface;
import com.quaveren.ata_native.base.ATASize;

import java.util.Calendar;
import java.util.Timer;

public class ATMediaSurface extends SurfaceView implements View.OnTouchListener {

    private static final String LOGTAG = "Vuforia_SampleGLView";
    private Timer mTimer;

    /**
     * kLongPress is set only by the delayed runnable, and no move branch handles it, so after a
     * long press the finger's moves reach the engine only as raw touches.
     */
    private enum GestureType { kNone, kSingleTap, kLongPress, kPanGesture, kFreeTransformGesture };
    private GestureType mType;

    private PointF mStartPoint;
    private CheckForLongPress mCheckForLongPress;
    private PointF mInitTransformPoint1;
    private PointF mInitTransformPoint2;
    private PointF mTransformCenter;
    /**
     * Time of the first finger down in milliseconds, checked against the 150 ms tap limit on
     * release.
     */
    private long mInitTransformTimeStamp;
    /**
     * Factor from view pixels to content pixels, set only by the three-argument constructor and
     * applied to every coordinate sent to the engine.
     */
    private float mContentScale;

    private ATASize mSize;

    public ATMediaSurface(Context context)
    {
        super(context);
        this.setOnTouchListener(this);
        this.mType = GestureType.kNone;
    }

    public ATMediaSurface(Context context, ATASize pptSize, ATASize viewSize) {
        this(context);
        float screen_density = Resources.getSystem().getDisplayMetrics().density;
        float screen_xdpi = Resources.getSystem().getDisplayMetrics().xdpi;
        float screen_ydpi = Resources.getSystem().getDisplayMetrics().ydpi;
        // Taking the smaller ratio keeps the content fitting both ways; e.g. a 1920x1080
        // presentation in a 1080x1920 view gives min(1.778, 0.5625) = 0.5625.
        mContentScale = Math.min(pptSize.width() / viewSize.width(), pptSize.height()/viewSize.height());
        int width = (int)(mContentScale * viewSize.width());
        // Rounds down to a multiple of 16: 0.5625 * 1080 = 607.5 is cast to 607, and subtracting
        // 607 % 16 = 15 gives 592; the height 1080 likewise becomes 1072.
        width = width - width % 16;
        int height = (int)(mContentScale * viewSize.height());
        height = height - height % 16;
        mSize = new ATASize(width, height);
        getHolder().setFixedSize(width, height);
        // The engine gets the view size in density-independent units and in pixels, the density,
        // the presentation size as integers and the per-axis dpi.
        ATAJNIInterface.shared().nativeSetScreen(viewSize.width()/screen_density, viewSize.height()/screen_density,
                viewSize.width(), viewSize.height(), screen_density,
                (int)pptSize.width(), (int)pptSize.height(), screen_xdpi, screen_ydpi);
    }

    public ATASize getSize() {
        return mSize;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        // Pointer coordinates are converted to content space for the raw touch stream, while the
        // gesture logic below works in view pixels and scales only when it reports.
        int count = event.getPointerCount();
        int[] ids = new int[count];
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int index = 0; index < count; ++ index) {
            ids[index] = event.getPointerId(index);
            xs[index] = event.getX(index) * mContentScale;
            ys[index] = event.getY(index) * mContentScale;
        }
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mInitTransformTimeStamp = Calendar.getInstance().getTimeInMillis();
                mType = GestureType.kSingleTap;
                mStartPoint = new PointF(event.getX(0), event.getY(0));
                mCheckForLongPress = new CheckForLongPress();
                // The long-press check runs 650 ms later; a release or a second finger removes it,
                // and a move that becomes a drag or transform changes the state it checks.
                postDelayed(mCheckForLongPress, 650);
                ATAJNIInterface.shared().nAppendTouchBegin(count, ids, xs, ys);
                break;
            case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL:
                // A tap needs the state to still be a tap candidate and the press to last under
                // 150 ms, so a press of between 150 and 650 ms reports neither a tap nor a long
                // press.
                if (mType == GestureType.kSingleTap && Calendar.getInstance().getTimeInMillis()-mInitTransformTimeStamp < 150) {
                    singleTapDetected(new PointF(event.getX(), event.getY()));
                }
                else if (mType == GestureType.kPanGesture) {
                    panTransformEnded(new PointF(event.getX(), event.getY()));
                }
                // Without this, the check left from this press could fire during a later press
                // that is again a tap candidate, reporting a long press too early.
                removeCallbacks(mCheckForLongPress);
                // The start points are cleared and the gesture ends here, so a move that arrives
                // without its down (one that began on another view) starts nothing.
                mInitTransformPoint1 = null;
                mInitTransformPoint2 = null;
                mType = GestureType.kNone;
                ATAJNIInterface.shared().nAppendTouchEnd(count, ids, xs, ys);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger rules out a long press; the gesture state itself changes on the
                // next move, once two pointers are seen.
                removeCallbacks(mCheckForLongPress);
                ATAJNIInterface.shared().nAppendTouchMove(count, ids, xs, ys);
                break;
            case MotionEvent.ACTION_MOVE:
                // From no gesture, only two fingers start anything, for example a pinch begun
                // after the previous transform ended with one finger still down.
                if (mType == GestureType.kNone)
                {
                    if (event.getPointerCount() == 2) {
                        mType = GestureType.kFreeTransformGesture;
                        mInitTransformPoint1 = new PointF(event.getX(0), event.getY(0));
                        mInitTransformPoint2 = new PointF(event.getX(1), event.getY(1));
                        mTransformCenter = new PointF((mInitTransformPoint1.x + mInitTransformPoint2.x)/2,
                                (mInitTransformPoint1.y + mInitTransformPoint2.y)/2);
                        freeTransformStarted(mTransformCenter);
                    }
                } else if (mType == GestureType.kSingleTap) {
                    if (event.getPointerCount() == 1) {
                        // The drift since the down point is turned from pixels into inches by
                        // dividing by the dpi; at 400 dpi a drag begins once it exceeds 0.05 inch,
                        // i.e. more than 20 pixels.
                        PointF t = new PointF(event.getX(0) - mStartPoint.x, event.getY(0) - mStartPoint.y);
                        float xDpi = Resources.getSystem().getDisplayMetrics().xdpi;
                        float yDpi = Resources.getSystem().getDisplayMetrics().ydpi;
                        t.set(t.x/xDpi, t.y/yDpi);
                        if (t.length() > 0.05) {
                            mType = GestureType.kPanGesture;
                            // The drag starts from the down point, not the current one, and that
                            // point becomes the origin for later offsets.
                            panTransformStarted(mStartPoint);
                            mInitTransformPoint1 = mStartPoint;
                        }
                    } else if (event.getPointerCount() == 2) {
                        mType = GestureType.kFreeTransformGesture;
                        mInitTransformPoint1 = new PointF(event.getX(0), event.getY(0));
                        mInitTransformPoint2 = new PointF(event.getX(1), event.getY(1));
                        mTransformCenter = new PointF((mInitTransformPoint1.x + mInitTransformPoint2.x)/2,
                                (mInitTransformPoint1.y + mInitTransformPoint2.y)/2);
                        freeTransformStarted(mTransformCenter);
                    }
                } else if (mType == GestureType.kPanGesture) {
                    if (event.getPointerCount() == 1) {
                        // Each single-finger move reports the drag at the current point.
                        panTransformChanged(new PointF(event.getX(), event.getY()),new PointF(event.getX() - mInitTransformPoint1.x, event.getY() - mInitTransformPoint1.y));
                    }
                    else {
                        // Any extra finger ends the drag; with exactly two, it turns into a
                        // transform whose baselines are the two current positions.
                        panTransformEnded(new PointF(event.getX(), event.getY()));
                        if (event.getPointerCount() == 2) {
                            mType = GestureType.kFreeTransformGesture;
                            mInitTransformPoint1 = new PointF(event.getX(0), event.getY(0));
                            mInitTransformPoint2 = new PointF(event.getX(1), event.getY(1));
                            mTransformCenter = new PointF((mInitTransformPoint1.x + mInitTransformPoint2.x) / 2,
                                    (mInitTransformPoint1.y + mInitTransformPoint2.y) / 2);
                            freeTransformStarted(mTransformCenter);
                        }
                    }
                } else if (mType == GestureType.kFreeTransformGesture) {
                    if (event.getPointerCount() == 2) {
                        PointF newTouch1 = new PointF(event.getX(0), event.getY(0));
                        PointF newTouch2 = new PointF(event.getX(1), event.getY(1));
                        // Rotation is the signed angle from the starting finger vector to the
                        // current one, and scale is the ratio of current to starting finger
                        // spacing: fingers that started 100 px apart and are now 150 px apart give
                        // 1.5.
                        PointF v1 = new PointF(mInitTransformPoint2.x - mInitTransformPoint1.x, mInitTransformPoint2.y - mInitTransformPoint1.y);
                        PointF v2 = new PointF(newTouch2.x - newTouch1.x, newTouch2.y - newTouch1.y);
                        float angle = angleBetween(v1, v2);
                        float scale = distanceBetween(newTouch2, newTouch1) / distanceBetween(mInitTransformPoint2, mInitTransformPoint1);
                        // The center stays at the starting midpoint for the whole transform.
                        freeTransformChanged(mTransformCenter, scale, angle);
                    }
                }
                ATAJNIInterface.shared().nAppendTouchMove(count, ids, xs, ys);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mType == GestureType.kFreeTransformGesture)
                {
                    // The lifting finger is still counted in this event, so a count of 2 means one
                    // finger remains; the final scale and angle are reported and the state resets,
                    // so the remaining finger alone starts nothing new.
                    if (event.getPointerCount() == 2) {
                        PointF newTouch1 = new PointF(event.getX(0), event.getY(0));
                        PointF newTouch2 = new PointF(event.getX(1), event.getY(1));
                        PointF v1 = new PointF(mInitTransformPoint2.x - mInitTransformPoint1.x, mInitTransformPoint2.y - mInitTransformPoint1.y);
                        PointF v2 = new PointF(newTouch2.x - newTouch1.x, newTouch2.y - newTouch1.y);
                        float angle = angleBetween(v1, v2);
                        float scale = distanceBetween(newTouch2, newTouch1) / distanceBetween(mInitTransformPoint2, mInitTransformPoint1);
                        freeTransformEnded(mTransformCenter, scale, angle);
                        mType = GestureType.kNone;
                    }
                }
                ATAJNIInterface.shared().nAppendTouchMove(count, ids, xs, ys);
                break;
        }

        return true;
    }

    /**
     * Euclidean distance, in the units of the points given.
     */
    public static float distanceBetween(PointF p1, PointF p2)
    {
        return (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y)* (p1.y - p2.y));
    }

    /**
     * Z component of the 2D cross product: the sine part of the angle between the vectors, whose
     * sign gives the turn direction.
     */
    public static float cross(float x1, float y1, float x2, float y2)
    {
        return x1 * y2 - x2 * y1;
    }


    public static float dot(float x1, float y1, float x2, float y2)
    {
        return x1 * x2 + y2 * y1;
    }

    /**
     * atan2 of the cross and dot products yields the signed angle in radians, from -π to π; e.g.
     * v1 = (1, 0) and v2 = (0, 1) give atan2(1, 0) = π/2.
     */
    public static float angleBetween(PointF v1, PointF v2)
    {
        return (float) Math.atan2(cross(v1.x, v1.y, v2.x, v2.y), dot(v1.x, v1.y, v2.x, v2.y));
    }


    /**
     * Gesture callbacks receive view pixels and scale them to content space before calling the
     * engine.
     */
    private void singleTapDetected(PointF p) {
        ATAJNIInterface.shared().nAppendTap(p.x * mContentScale, p.y * mContentScale);
    }

    private void longPressDetected(PointF p) {
        ATAJNIInterface.shared().nAppendLongPress(p.x * mContentScale, p.y * mContentScale);
    }

    private void panTransformStarted(PointF p) {
        ATAJNIInterface.shared().nAppendDragBegin(p.x * mContentScale, p.y * mContentScale);
    }

    private void panTransformChanged(PointF p, PointF t) {
        ATAJNIInterface.shared().nAppendDragMove(p.x * mContentScale, p.y * mContentScale);
    }

    private void panTransformEnded(PointF p) {
        ATAJNIInterface.shared().nAppendDragEnd(p.x * mContentScale, p.y * mContentScale);
    }

    private void freeTransformStarted(PointF p) {
        // Begins report the neutral values, scale 1 and angle 0, as baselines for the changes that
        // follow.
        ATAJNIInterface.shared().nAppendScaleBegin(p.x * mContentScale, p.y * mContentScale, 1);
        ATAJNIInterface.shared().nAppendRotateBegin(p.x * mContentScale, p.y * mContentScale, 0);
    }

    private void freeTransformChanged(PointF p, float s, float r) {
        // Changes send rotation before scale, while the end reports scale before rotation.
        ATAJNIInterface.shared().nAppendRotateChange(p.x * mContentScale, p.y * mContentScale, r);
        ATAJNIInterface.shared().nAppendScaleChange(p.x * mContentScale, p.y * mContentScale, s);
    }

    private void freeTransformEnded(PointF p, float s, float r) {
        ATAJNIInterface.shared().nAppendScaleEnd(p.x * mContentScale, p.y * mContentScale, s);
        ATAJNIInterface.shared().nAppendRotateEnd(p.x * mContentScale, p.y * mContentScale, r);
    }

    class CheckForLongPress implements Runnable {
        public void run() {
            // Runs on the view's thread after the delay and promotes only a press still waiting as
            // a tap candidate, so a press that became a drag or transform is left alone.
            if (mType == GestureType.kSingleTap) {
                mType = GestureType.kLongPress;
                longPressDetected(mStartPoint);
            }
        }
    }
}
